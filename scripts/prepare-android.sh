#!/usr/bin/env bash
# Makes the AARs usable by javac and Robolectric, and compiles the app's resources.
#  - each AAR under target/aar/{main,test} is unzipped; its classes.jar is unpacked into
#    target/classes (main) or target/test-classes (test only, e.g. androidx.test:monitor);
#  - aapt compiles src/main/res with appcompat's res into target/resources.ap_ and writes
#    R.java (constant ids) for the app and for appcompat into target/generated-sources/r.
# Usage: prepare-android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."

for kind in main test; do
  classes=$target/classes
  [ "$kind" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$kind/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
  done
done

appcompat=$(ls -d "$target"/aar/main/appcompat-v7-*/ | head -n 1)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml \
  -I "$framework" \
  -S src/main/res -S "$appcompat/res" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
