#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# compiles the resources of the app and of its libraries with Debian's aapt (R.java for every
# package, and target/resources.ap_), and writes the file through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { for f in "$@"; do d="${f%.*}"; [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }; done; }
unpack $T/aars/main/*.aar $T/aars/test/*.aar $T/apklib/*.apklib
classes() { unzip -qo "$1" -d "$2"; }

res_dirs=()
packages=()
for aar in $T/aars/main/*/; do
  [ -f "$aar/classes.jar" ] && classes "$aar/classes.jar" $T/classes
  for jar in "$aar"libs/*.jar; do [ -f "$jar" ] && classes "$jar" $T/classes; done
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_dirs+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  # me.dm7's R classes are kept in the sources as the first commit gives them.
  case "$pkg" in ""|me.dm7.*) ;; *) packages+=("$pkg") ;; esac
done
for aar in $T/aars/test/*/; do
  [ -d "$T/aars/main/$(basename "$aar")" ] && continue
  [ -f "$aar/classes.jar" ] && classes "$aar/classes.jar" $T/test-classes
done

# viewpagerindicator ships as an apklib (sources and res). Its IcsLinearLayout declares a private
# hasDividerBeforeChildAt, which narrows the protected method of LinearLayout in android-all 35.
VPI=$T/apklib/viewpagerindicator
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  $VPI/src/com/viewpagerindicator/IcsLinearLayout.java
res_dirs+=(-S $VPI/res)
packages+=(com.viewpagerindicator)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

root=$(pwd)
case "$T" in /*) ;; *) T=$root/$T ;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$root/src/main/assets
PROPS
