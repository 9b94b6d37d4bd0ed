#!/usr/bin/env bash
# Runs in generate-sources: puts the classes of the AAR dependencies on the class path
# (the support library in target/classes, Robolectric's androidx.test in target/test-classes)
# and makes R.java and the compiled resources (target/resources.ap_) with aapt.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/../target"
mkdir -p classes test-classes generated-sources/r
for aar in aars/*.aar; do
    dest=classes
    case "$(basename "$aar")" in androidx.test*) dest=test-classes ;; esac
    tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$OLDPWD/$aar" classes.jar)
    if [ -f "$tmp/classes.jar" ]; then (cd "$dest" && jar xf "$tmp/classes.jar"); fi
    rm -rf "$tmp"
done
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    -I "$framework_res" -F resources.ap_
