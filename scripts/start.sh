#!/usr/bin/env bash
# The start command (README, "Start"): scripts/start.sh [COMMANDS-FILE]. Builds the app, starts the
# backend stand-in on a free loopback port and boots the app under Robolectric
# (com.wu.main.start.StartLauncher), which plays the user's commands from the file or standard input.
# BUILD_DIR = the build directory (default target); MIC_WAV = the microphone's WAV (default: a tone).
set -euo pipefail
input=${1:+$(realpath "$1")}
cd "$(dirname "$0")/.."
build=$(realpath -m "${BUILD_DIR:-target}")
if ! log=$(mvn -B -q -DbuildDir="$build" test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile="$build/start-classpath.txt" < /dev/null 2>&1); then
  echo "$log" >&2
  exit 1
fi
mkdir -p "$build/start" && rm -f "$build/start/"*.png

wav=${MIC_WAV:-$build/start/voice.wav}
[ -f "$wav" ] || python3 -c "
import math, struct, sys, wave
w = wave.open(sys.argv[1], 'wb'); w.setnchannels(1); w.setsampwidth(2); w.setframerate(16000)
w.writeframes(b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * 220 * i / 16000))) for i in range(16000 * 3)))
" "$wav"   # 3 s of a sung A (220 Hz)

portfile=$build/start/backend.port
rm -f "$portfile"
BUILD_DIR="$build" stubs/backend/run.sh 0 "$portfile" > "$build/start/backend.log" 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
for _ in $(seq 200); do [ -s "$portfile" ] && break; sleep 0.1; done
# the captchas and mails that the stand-in sends, as the user would receive them
tail --pid=$backend -n +1 -f "$build/start/backend.log" | grep --line-buffered '^\[captcha\]\|^\[mail\]' >&2 &

status=0
java -Xmx3g -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Djava.library.path="$build/native" \
  -Djiaochang.api="http://127.0.0.1:$(cat "$portfile")" -Djiaochang.signin="http://127.0.0.1:$(cat "$portfile")" -Dwelrelia.mic.wav="$wav" \
  -Dstart.out="$build/start" ${input:+-Dstart.input="$input"} ${JAVA_OPTS:-} \
  -cp "$build/test-classes:$build/classes:$(cat "$build/start-classpath.txt")" \
  org.junit.runner.JUnitCore com.wu.main.start.StartLauncher || status=$?
exit $status
