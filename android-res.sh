#!/bin/bash
# Runs in generate-sources, after dependency:copy-dependencies put every AAR (direct + transitive) in target/aars/
# 1) unpacks each AAR to target/aar/<name>/ and copies its classes.jar (+ libs/*.jar) contents into
#    target/classes, which is on the compile and the test class path
# 2) runs aapt over app + AAR resources -> R.java for the app and every library package, and target/resources.ap_
set -euo pipefail
cd "$(dirname "$0")/target"
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf aar && mkdir -p aar classes generated-sources/r
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$OLDPWD/$1"); fi; }  # unzip is faster than a JVM per jar
res=(); pkgs=()
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar); mkdir -p "$d"; x "$a" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt1 rejects a format on an android: attr inside declare-styleable (aapt2 accepts it)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -f classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I "$FRAMEWORK" -J generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F resources.ap_
