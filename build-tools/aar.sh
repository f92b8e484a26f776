#!/usr/bin/env bash
# Does the part of an Android build that Maven lacks: unpacks every AAR that Maven copied to
# target/aar-files into target/aar, puts their classes on the class path (target/classes), links src/main/res with the AARs' res/ by
# Debian's aapt into R.java for the app and each library package plus a resource apk, and writes
# the config Robolectric reads to find them.
set -euo pipefail
fw=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
for a in $t/aar-files/*.aar; do
  n=$(basename "$a" .aar)
  [ -d $t/aar/$n ] || { mkdir -p $t/aar/$n && unzip -qo "$a" -d $t/aar/$n; }
done
pkgs=()
for d in $t/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && unzip -qo "../../$j"); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=in.velletec.app.mclientpro
CFG
