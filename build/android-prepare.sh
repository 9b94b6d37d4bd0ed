#!/usr/bin/env bash
# Runs in generate-sources: puts the classes of the AAR dependencies on the class path
# (the support library in target/classes, Robolectric's androidx.test in target/test-classes)
# and makes R.java and the compiled resources (target/resources.ap_) with aapt, from the app's
# resources and those of the AARs, which get an R of their own package too.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/../target"
mkdir -p classes test-classes generated-sources/r aar-res
res_dirs=(-S ../src/main/res)
packages=()
for aar in aars/*.aar; do
    dest=classes
    case "$(basename "$aar")" in androidx.test*) dest=test-classes ;; esac
    tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$OLDPWD/$aar" classes.jar AndroidManifest.xml res)
    if [ -f "$tmp/classes.jar" ]; then (cd "$dest" && jar xf "$tmp/classes.jar"); fi
    if [ "$dest" = classes ] && [ -n "$(ls -A "$tmp/res" 2>/dev/null)" ]; then
        name=aar-res/$(basename "$aar" .aar)
        rm -rf "$name" && mv "$tmp/res" "$name"
        res_dirs+=(-S "$name")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml")")
    fi
    rm -rf "$tmp"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml "${res_dirs[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$framework_res" -F resources.ap_
