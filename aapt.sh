#!/bin/bash
# Build step that Maven runs (no Gradle or SDK here).
# "classes" (libs module): unpacks every AAR's classes into libs/target/classes.
# "res" (app): makes R and the resource apk with Debian's aapt, and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
A=libs/target/aar
if [ "$1" = classes ]; then
  for f in $A/*.aar; do
    rm -rf $A/x && unzip -qo $f classes.jar 'libs/*.jar' -d $A/x 2>/dev/null || true
    for j in $A/x/classes.jar $A/x/libs/*.jar; do [ -f $j ] && unzip -qo $j -x 'META-INF/*' -d libs/target/classes 2>/dev/null; done
  done
  exit 0
fi
R=target/res && rm -rf $R && mkdir -p $R/gen target/test-classes/com/android/tools
S= P=
for f in $A/*.aar; do
  n=$(basename $f .aar)
  case $n in com.android.support.*) continue;; esac # their res clashes with androidx's; classes only
  unzip -qo $f "res/*" AndroidManifest.xml -d $R/$n 2>/dev/null || true
  [ -d $R/$n/res ] || continue
  # aapt1 refuses lifecycle's short <id/> tags and constraintlayout's formats on android: attrs
  find $R/$n/res -name '*.xml' -path '*values*' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  S="$S -S $R/$n/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $R/$n/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $R/gen --extra-packages ${P#:} -F target/res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalvoza.xiaozishe\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/target/res.apk > target/test-classes/com/android/tools/test_config.properties
