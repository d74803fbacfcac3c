# Maven puts no AAR on a class path: this puts their classes in target/classes, links their resources
# (Debian's aapt2) into target/res.apk with an R class for every package, and points Robolectric there.
set -e
cd target
res= pkgs=
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  # Debian's framework is Android 10's, without the android:lStar that androidx.core names.
  sed -i '/"android:lStar"/d' $d/res/values/values.xml 2>/dev/null || true
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip && res="$res -R $d.zip"
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt2 link --auto-add-overlay --manifest ../src/main/AndroidManifest.xml $res --java r -o res.apk \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:}
javac -nowarn -d classes $(find r -name R.java)
mkdir -p classes/com/android/tools
echo "android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/res.apk" > classes/com/android/tools/test_config.properties
