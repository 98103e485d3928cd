#!/usr/bin/env bash
# Build step (Maven's generate-sources): aapt makes both R classes and, per variant, resources.ap_,
# a manifest and Robolectric's test_config; it also unpacks androidx.test:monitor's classes.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$PWD/002_obtenix/src/main/AndroidManifest.xml
mkdir -p "$T/generated-sources/r" "$T/aar"
[ -f "$T/aar/monitor.aar" ] && unzip -p "$T/aar/monitor.aar" classes.jar > "$T/aar/monitor.jar"
for variant in phone staff home care amhg; do
  out=$T/$variant
  mkdir -p "$out/config/com/android/tools"
  pkg=com.yyzzt.$variant; [ "$variant" = staff ] && pkg=com.yyzzt.phone
  [ "$variant" = care ] || [ "$variant" = amhg ] && pkg=com.yyzzt.home
  sed "s/package=\"com.yyzzt.phone\"/package=\"$pkg\"/" "$MANIFEST" > "$out/AndroidManifest.xml"
  rename=(); [ "$pkg" != com.yyzzt.phone ] && rename=(--rename-manifest-package "$pkg")
  rdir=(); [ "$variant" = phone ] && rdir=(-J "$T/generated-sources/r")
  aapt package -f -m --auto-add-overlay --extra-packages com.yyzzt "${rdir[@]}" -M "$MANIFEST" \
    -S 002_obtenix/src/$variant/res -S 002_obtenix/src/main/res -S 001_com/src/main/res \
    -A 001_com/src/main/assets -I $FW -F "$out/resources.ap_" "${rename[@]}"
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.ap_" "$out/AndroidManifest.xml" \
    > "$out/config/com/android/tools/test_config.properties"
done
