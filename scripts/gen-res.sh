#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs and the apklib that Maven resolved, keeps the
# first commit's resource ids (public.xml), and runs Debian's aapt to make R and the resource apk
# that Robolectric reads, then builds the native audio engine stand-in. Called by the pom with
# the build directory as its one argument.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
fw=/usr/share/android-framework-res/framework-res.apk
deps=$out/deps
classes=$out/classes
mkdir -p "$classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/unpacked"

res_args=(-S src/main/res)
pkgs=(com.dravoza)
for aar in "$deps"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$out/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  # androidx.test:monitor and what it brings belong to the tests only
  case "$name" in androidx.*) dest=$out/test-classes ;; *) dest=$classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" && rm -rf "$dest/META-INF"
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for apklib in "$deps"/*.apklib; do
  [ -e "$apklib" ] || continue
  dir=$out/unpacked/$(basename "$apklib" .apklib)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$apklib" -d "$dir"; }
  res_args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

python3 scripts/public_xml.py "${res_args[@]}"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res_args[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$fw" -J "$out/generated-sources/r" -F "$out/resources.apk"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$out/resources.apk")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath -m src/main/assets)
android_custom_package=com.wu.main
PROPS

# The native audio engine stand-in (stubs/native), built for this machine onto java.library.path,
# with the empty stlport_shared that the engine classes load first.
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/libaudioengine.so" stubs/native/audioengine.c -lpthread -lm
gcc -shared -fPIC -x c /dev/null -o "$out/native/libstlport_shared.so"
