#!/bin/sh
# Unpacks the AARs that Maven copied to $1/aar: their classes go to $1/classes, and Debian's aapt
# compiles the app's resources with theirs into R ($1/generated-sources/r) and $1/app.ap_.
set -e
target="$1"
framework="$2"
cd "$target"
mkdir -p classes generated-sources/r
res_args=""
packages=""
for aar in aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 reads <id name="x"/> in a values file as an error.
        find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_args="$res_args -S $dir/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
done
# The app's res comes first, so it wins over the libraries'.
aapt package -f -m --auto-add-overlay -I "$framework" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $res_args \
    --extra-packages "$packages" -J generated-sources/r -F app.ap_
