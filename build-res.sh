#!/bin/bash
# Unpacks the AAR dependencies onto the class path and compiles the app's resources with aapt.
set -e
T=target; A=$T/aars; G=$T/generated-sources/r
mkdir -p $T/classes $G $T/test-classes/com/android/tools
pkgs=""; res=""
for aar in $A/*.aar; do
  d=${aar%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && { unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' || true; }
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && { res="$res -S $d/res"; pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; }
done
aapt package -f --auto-add-overlay -m -J $G -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.beldario.appid1679
P
