#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that target/aar-files holds, puts their
# classes into target/classes, and has aapt make R for the app and for every AAR with resources.
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r
mkdir -p "$out" target/classes
res=()
pkgs=()
for aar in target/aar-files/*.aar; do
    dir=target/aars/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "../../$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out" -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
