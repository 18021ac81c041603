#!/usr/bin/env bash
# Run by Maven (generate-sources) with the folder for generated files. Unpacks the AARs that
# dependency:copy-dependencies copied: the main ones' classes into target/classes, the test-only
# ones' into test-aar-classes; rewrites the synthetics compiler plugin for the plain compiler;
# runs Debian's aapt over the app's and the AARs' resources to make R and the resource file
# that Robolectric loads, named in test_config.properties.
set -euo pipefail
gen=$1
root=$(pwd)
rm -rf "$gen/aar" "$gen/r" "$gen/test-aar-classes"
mkdir -p "$gen/aar" "$gen/r" "$gen/test-aar-classes" target/classes "$gen/test-resources/com/android/tools"
res=()
pkgs=()
for aar in "$gen"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$gen/aar/$name"
  unzip -qo "$aar" -d "$dir"
  out="$gen/test-aar-classes"
  if [ -f "$gen/aars/main/$name.aar" ]; then
    out=target/classes
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
done
if [ ! -f "$gen/android-extensions-relocated.jar" ]; then
  java build/Relocate.java "$gen/android-extensions.jar" "$gen/android-extensions-relocated.jar"
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$gen/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=tr.talrolor.idc\n' \
  "$root/src/main/AndroidManifest.xml" "$gen/resources.ap_" > "$gen/test-resources/com/android/tools/test_config.properties"
