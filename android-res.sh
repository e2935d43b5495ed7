#!/usr/bin/env bash
# Unpacks the support library AARs onto the class paths and makes R and the resource apk with aapt.
set -e
framework=$1
cd target
res=()
packages=com.valvania.clipboardmaster
for kind in aar aar-test; do
  [ "$kind" = aar ] && classes=classes || classes=test-classes
  mkdir -p "$classes"
  for archive in $(find "$kind" -name '*.aar' 2>/dev/null); do
    dir=${archive%.aar}
    mkdir -p "$dir" && unzip -qo "$archive" -d "$dir"
    for jar in $(find "$dir" -name classes.jar -o -path "$dir/libs/*.jar"); do
      unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$kind" = aar ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$packages" -I "$framework" -J generated-sources/r -F app-res.apk
