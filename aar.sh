#!/bin/sh
# Maven takes no AAR: this unpacks their classes and links their resources and R.
set -e
mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
cd target
res= pkgs=
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  # Debian's framework, Android 10, lacks android:lStar.
  sed -i '/"android:lStar"/d' $d/res/values/values.xml 2>/dev/null || true
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip && res="$res -R $d.zip"
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt2 link --auto-add-overlay --manifest ../src/main/AndroidManifest.xml $res --java r -o res.apk \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:}
javac -d classes $(find r -name R.java)
