#!/bin/bash
# Links src/main/res with the resources of the unpacked AARs into <build dir>/resources.ap_ and
# generates R for the app and each library package. Argument: the build folder (default target).
set -e
cd "$(dirname "$0")/.."
T="${1:-$PWD/target}"
S=""; P=""
for a in "$T"/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d" "$T/classes"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${P#:}" -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ir.synofen.manzoom
P
