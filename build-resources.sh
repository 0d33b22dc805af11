#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support library AARs that Maven copied to $1/aars,
# puts their classes on the class path (androidx.test's on the test class path only), and links
# the app's res with theirs by Debian's aapt into R.java and the resource apk Robolectric reads.
set -euo pipefail
out=$1
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes" "$out/test-classes"
res=(-S src/main/res)
pkgs=()
for aar in $(cd "$out/aars" && find . -name '*.aar' | sort); do
    dir=$out/aar/${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$out/aars/$aar")
        case "$aar" in
            ./androidx/test/*) dest=$out/test-classes ;;
            *) dest=$out/classes ;;
        esac
        if [ -f "$dir/classes.jar" ]; then (cd "$dest" && jar xf "$dir/classes.jar"); fi
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
