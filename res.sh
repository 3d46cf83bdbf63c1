#!/bin/bash
# Does for the Maven build what Android's Gradle plugin would: puts each AAR's classes in
# target/classes, and links the app's resources with Capacitor's and each AAR's into target/res.apk,
# which Robolectric loads, making the R classes of Capacitor and the AARs in target/gen.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res) pkgs=com.getcapacitor.android
mkdir -p target/classes target/gen
for file in target/aar/*.aar; do
  aar=${file%.aar}
  unzip -qo $file -d $aar
  unzip -qo $aar/classes.jar -d target/classes
  [ -d $aar/res ] || continue
  # Debian's aapt (Android 10) reads neither <id/> tags nor android:lStar.
  find $aar/res -name 'values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
  res+=(-S $aar/res) pkgs+=:$(grep -o 'package="[^"]*"' $aar/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages $pkgs \
  -I /usr/share/android-framework-res/framework-res.apk -F target/res.apk -m -J target/gen
# The app's own R is src/main/java/com/ralranix/mobile/R.java.
rm -r target/gen/com/ralranix
