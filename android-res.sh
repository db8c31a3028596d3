#!/bin/sh
# Unpacks the AARs' classes into target/classes (test AARs into target/test-classes), turns src/main/aidl into
# Java with Debian's aidl, and links the app's, the AARs' and the pull-to-refresh apklib's resources with aapt.
set -e
mkdir -p target/classes target/test-classes target/generated-sources/r target/generated-sources/aidl target/aar/res
rm -rf target/ptr && unzip -qo target/aar/apklib/library.apklib -d target/ptr
res="-S target/ptr/res"; pk=":com.handmark.pulltorefresh.library"
for a in target/aar/main/*.aar; do
  n=$(basename "$a" .aar)
  unzip -p "$a" classes.jar > target/aar/x.jar && unzip -qo target/aar/x.jar -d target/classes
  if unzip -l "$a" 'res/*' | grep -q 'res/.*/.'; then
    unzip -qo "$a" 'res/*' AndroidManifest.xml -d "target/aar/res/$n"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar/res/$n/AndroidManifest.xml")"
    res="$res -S target/aar/res/$n/res"
  fi
done
for a in target/aar/test/*.aar; do
  unzip -p "$a" classes.jar > target/aar/x.jar && unzip -qo target/aar/x.jar -d target/test-classes
done
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do aidl -Isrc/main/aidl -otarget/generated-sources/aidl "$f"; done
fi
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "${pk#:}" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
