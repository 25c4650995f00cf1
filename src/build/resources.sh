#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the class paths, makes R and target/resources.ap_ with Debian's aapt, then swaps the
# anim and attr type ids (src/build/ResTypeRemap.java) so that anims sit at 0x7f01xxxx.
# Arguments: project dir, target dir, framework-res.apk, backend base URL.
set -euo pipefail
base=$1 target=$2 framework=$3 backend=$4

unpack() { # $1: folder of .aar files, $2: where their classes go
    [ -d "$1" ] || return 0
    mkdir -p "$target/aar" "$2"
    for aar in "$1"/*.aar; do
        dir="$target/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                # exit 11: nothing left to unpack (a classes.jar with only its manifest)
                if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
            done
        fi
    done
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/test-aar-files" "$target/test-classes"

# The one backend setting, as the base_url string.
mkdir -p "$target/generated-res/values"
cat > "$target/generated-res/values/backend.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <string name="base_url" translatable="false">$backend</string>
</resources>
XML

args=(-S "$base/src/main/res" -S "$target/generated-res")
packages=()
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
java "$base/src/build/ResTypeRemap.java" "$target/resources.ap_" "$target/generated-sources/r"
