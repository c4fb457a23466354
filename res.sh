#!/bin/bash
# Unpacks the AARs' classes onto the class path, fixes what Debian's aapt can't read in their resources, and links everything.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/res
S=""
for f in $T/aar/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n
  rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' 2>/dev/null || true)
  if [ -d $d/res ]; then
    rm -rf $T/res/$n; cp -r $d/res $T/res/$n
    rm -rf $T/res/$n/*-v31 $T/res/$n/*-v33 $T/res/$n/*-v34
    find $T/res/$n -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g; s/<id name=/<item type="id" name=/g; s|<dimen name="([a-z0-9_]+)">([0-9.]+%)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
    S="$S -S $T/res/$n"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
for f in $T/aar-test/*.aar; do mkdir -p $T/test-classes; unzip -p $f classes.jar > $T/t.jar; (cd $T/test-classes && unzip -qo ../t.jar -x "META-INF/*" 2>/dev/null || true); done
# aapt 1 knows the attributes of API 29 only: the foreground service type (API 34) is left out of its copy.
sed 's/ android:foregroundServiceType="[^"]*"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M $T/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ --extra-packages ${P#:}
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=io.github.talnovo.clipsync
P
