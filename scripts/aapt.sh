#!/bin/bash
# Unpacks the AARs that Maven copied (each into its own folder), puts their classes.jar (and libs/)
# on the class path by extracting them into the class output folders, then compiles src/main/res
# with the AARs' res/ through aapt: the R classes (the app's, com.selredex.gamecenter's and each
# AAR's package) and the resources file that Robolectric reads.
# usage: aapt.sh <aars> <test aars> <classes> <test classes> <R output dir> <resources apk> <framework-res.apk>
set -e
cd "$(dirname "$0")/.."
aars="$1"; test_aars="$2"; classes="$3"; test_classes="$4"; gen="$5"; out="$6"; framework="$7"

unpack() { # <folder of .aar files> <class output folder>
    [ -d "$1" ] || return 0
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        dir="${aar%.aar}"
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
        done
    done
    return 0
}
unpack "$aars" "$classes"
unpack "$test_aars" "$test_classes"

args=(); packages="com.selredex.gamecenter"
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
    -I "$framework" -J "$gen" -F "$out"
