#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs' classes onto the class paths, makes R with
# Debian's aapt from src/main/res and the AARs' resources, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=() pkgs=()
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar); local d=$T/aar-unpacked/$name
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  true
}
for aar in $T/aars/main/*.aar; do
  unpack "$aar" $T/classes
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}"):com.priletec.ads
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelvenia.color.paint.cn
PROPS
