#!/usr/bin/env bash
# Build step that Maven runs before compiling: unpacks the AARs that it copied to target/aar,
# puts their classes on the class paths, and makes R and the resource package with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
unpack() { # $1: folder of AARs, $2: classes folder
  mkdir -p "$2"
  for a in "$t/aar/$1"/*.aar; do
    [ "$1" = test ] && [ -e "$t/aar/main/${a##*/}" ] && continue
    d=${a%.aar}
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
  done
}
unpack main "$t/classes"
unpack test "$t/test-classes"

res=(-S src/main/res) packages=im.actor.club:im.actor.cloud
for d in "$t"/aar/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$packages" -F "$t/resources.ap_"
# What Robolectric reads to find the manifest and the resources.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=im.actor.sdk
END
