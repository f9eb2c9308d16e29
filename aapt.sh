#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after the AARs are copied to target/aars:
# aapt makes R for the app and for each AAR's package, and the resource APK, from src/main/res
# and each AAR's res/; each AAR's classes go into target/classes; Robolectric's
# test_config.properties tells it where the manifest and the resource APK are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=(); pkgs=()
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for file in "$t"/aars/*.aar; do
  aar=${file%.aar}
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  (cd "$t/classes" && jar xf "$aar/classes.jar")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" com.veldedex.cricketwallpapers \
  > "$t/test-classes/com/android/tools/test_config.properties"
