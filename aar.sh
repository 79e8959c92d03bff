#!/bin/bash
# Unpacks the project's AARs onto the class path and builds R and the resources with aapt.
set -e
rm -rf target/aar target/x
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
cd target; mkdir -p x r
for a in aar/*.aar; do
  d=x/${a#aar/}; unzip -qo $a -d $d; mkdir -p $d/res; unzip -qo $d/classes.jar -d classes
  S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"
done
aapt package -f -m --auto-add-overlay -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
javac -nowarn -d classes $(find r -name '*.java')
