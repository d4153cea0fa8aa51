#!/bin/sh
# Runs in generate-sources (cwd = project basedir), after maven-dependency-plugin copied all AARs to target/aar.
# 1) unpacks each AAR and puts its classes.jar content into target/classes (compile and test class path)
# 2) makes R.java (app, SDK and library packages) and the binary resource apk with Debian's aapt
set -e
T=$PWD/target
mkdir -p $T/classes $T/generated-sources/r
LIBRES=""
for a in $T/aar/*.aar; do
  d=${a%.aar}
  mkdir -p $d
  (cd $d && jar xf $a classes.jar AndroidManifest.xml res)
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf $d/classes.jar)
  if [ -d $d/res ]; then LIBRES="$LIBRES -S $d/res"; fi
done
rm -f $T/classes/META-INF/MANIFEST.MF
PKGS=$( (echo com.lornelix.eensdk.android; for d in $LIBRES; do [ -d "$d" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' ${d%/res}/AndroidManifest.xml; done) | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $LIBRES \
  --extra-packages $PKGS \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
