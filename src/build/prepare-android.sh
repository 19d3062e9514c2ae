#!/usr/bin/env bash
# Run by exec-maven-plugin in phase generate-sources (after dependency:copy-dependencies put
# every AAR dependency, version stripped, into target/aars/).
#  1. unpacks each AAR's classes.jar into target/classes, so javac and surefire see it
#     (Maven never puts an AAR on a class path);
#  2. runs aapt over the app's res + every AAR's res/: R.java for the app and for each
#     library that has resources, and target/resources.ap_ (binary resources + assets)
#     that Robolectric loads through com/android/tools/test_config.properties.
# Usage: prepare-android.sh <basedir> <framework-res.apk>
set -euo pipefail
cd "$1"
FRAMEWORK_RES="$2"
T=target
mkdir -p "$T/classes" "$T/generated-sources/r"
res_args=() extra=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d="$T/aars/$n"
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "../$n.aar" classes.jar res AndroidManifest.xml)
  if [ -f "$d/classes.jar" ]; then
    (cd "$T/classes" && jar xf "../aars/$n/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    res_args+=(-S "$d/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra_arg=()
[ ${#extra[@]} -gt 0 ] && extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK_RES" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" "${extra_arg[@]}"
# The manifest declares the C2D_MESSAGE permission, so aapt also writes a Manifest.java; the
# first commit's src/main/java/com/ixrinex/cookmaster/Manifest.java already names it.
rm -f "$T/generated-sources/r/com/ixrinex/cookmaster/Manifest.java"
