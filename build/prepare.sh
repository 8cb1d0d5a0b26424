#!/usr/bin/env bash
# Android part of the build: unpacks the AARs onto the class paths, makes R with aapt and
# BuildConfig, builds the native stand-ins and tells Robolectric where the app is.
# Args: <build dir> <version name>
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1 version=$2
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$out/test-classes" "$gen" "$out/aar/x"

unpack() { # <aar> <classes dir>
  local name dir
  name=$(basename "$1" .aar) dir=$out/aar/x/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; fi
    done
  fi
  echo "$dir"
}

res_args=() packages=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
for aar in "$out"/aar/main/*.aar; do
  dir=$(unpack "$aar" "$out/classes")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$out"/aar/test/*.aar; do
  [ -f "$out/aar/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes" >/dev/null
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_" || [ -n "${LENIENT:-}" ]

mkdir -p "$gen/com/pelverex/vuzecamera"
cat > "$gen/com/pelverex/vuzecamera/BuildConfig.java" <<JAVA
package com.pelverex.vuzecamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelverex.vuzecamera";
  public static final String VERSION_NAME = "$version";
}
JAVA

if [ -x "$base/stubs/native/build.sh" ]; then
  "$base/stubs/native/build.sh" "$out/native"
fi

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.pelverex.vuzecamera
PROPS
