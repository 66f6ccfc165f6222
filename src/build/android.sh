#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the support library AARs onto the class path and makes R and
# target/resources.ap_ with Debian's aapt from the manifest, src/main/res, src/main/assets and the AARs' resources.
set -eu
cd "$(dirname "$0")/../.."
t=target
rm -rf "$t/aar-unpacked" && mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aar/*.aar "$t"/test-aar/*.aar; do
    [ -f "$aar" ] || continue
    d="$t/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    case "$aar" in */test-aar/*) out="$t/test-aar-classes" ;; *) out="$t/classes" ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ "$out" = "$t/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
