#!/usr/bin/env bash
# The start command (README, "Start"): scripts/start.sh [COMMANDS-FILE]. Builds the app, starts the
# backend stand-in on a free loopback port and boots the app under Robolectric
# (com.wu.main.start.StartLauncher), which plays the user's commands from the file or standard input.
# BUILD_DIR = the build directory (default target); MIC_WAV = the microphone's WAV (default: a tone);
# PICTURES = a folder of pictures, the phone's camera pictures (default: a few generated ones).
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

pictures=${PICTURES:-$build/start/pictures}
[ -d "$pictures" ] || python3 -c "
import os, struct, sys, zlib
def png(name, w, h, rgb):   # a solid picture
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    rows = (b'\\0' + bytes(rgb) * w) * h
    open(os.path.join(sys.argv[1], name), 'wb').write(b'\\x89PNG\\r\\n\\x1a\\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
os.makedirs(sys.argv[1])
for i, (w, h, rgb) in enumerate([(1280, 960, (220, 60, 60)), (720, 1280, (60, 160, 80)), (800, 800, (60, 90, 200)),
                                 (1920, 1080, (240, 170, 40)), (480, 640, (140, 70, 180))]):
    png('IMG_%04d.png' % (i + 1), w, h, rgb)
    os.utime(os.path.join(sys.argv[1], 'IMG_%04d.png' % (i + 1)), (1700000000 + 3600 * i,) * 2)   # taken an hour apart
" "$pictures"   # landscape red, portrait green, square blue, wide amber, small purple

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
  -Djiaochang.api="http://127.0.0.1:$(cat "$portfile")" -Dwelrelia.mic.wav="$wav" \
  -Dstart.out="$build/start" -Dstart.pictures="$(realpath "$pictures")" ${input:+-Dstart.input="$input"} ${JAVA_OPTS:-} \
  -cp "$build/test-classes:$build/classes:$(cat "$build/start-classpath.txt")" \
  org.junit.runner.JUnitCore com.wu.main.start.StartLauncher || status=$?
exit $status
