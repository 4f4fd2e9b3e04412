#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes, runs Debian's aapt over the app's resources and theirs (writing the
# R sources and target/resources.ap_), and tells Robolectric where the manifest and resources are.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "../../../$a")
  (cd $t/classes && jar xf "../../$d/classes.jar" && for l in ../../$d/libs/*.jar; do [ -f "$l" ] && jar xf "$l"; done; rm -rf META-INF)
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
find $t/generated-sources/r -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ellabex.com.firebanalberta\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
