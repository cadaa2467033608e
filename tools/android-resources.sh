#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go on the class paths (the
# androidx.test ones, which Robolectric brings, on the test class path), and one aapt run makes
# R for the app and for each AAR that carries resources, and the resource package Robolectric reads.
set -euo pipefail
framework_res=$1
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar/$name.aar")
    case $name in
        androidx.*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            abs=$(realpath "$jar")
            (cd "$classes" && jar xf "$abs")
        fi
    done
    if [ "$classes" = "$target/classes" ] && [ -f "$dir/AndroidManifest.xml" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
