#!/usr/bin/env bash
# Unpacks the AARs' classes into the class folder and makes R for the app and every AAR package with Debian's aapt.
# Usage: aapt.sh <build folder>  (run by Maven in generate-sources)
set -euo pipefail
t=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"
res=(-S "$root/src/main/res")
pkgs=()
for a in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$a" .aar)"
    if [ ! -f "$d/.done" ]; then
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
        touch "$d/.done"
    fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/app.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=gr.evtabex.android
END
echo "$(cat "$t/jars.txt"):$t/classes" > "$t/classpath.txt"
