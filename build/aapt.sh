#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and
# makes R (app, lock-pattern library and every library package) and the resource
# APK that Robolectric reads.
# Usage: aapt.sh AAR_DIR R_DIR CLASSES_DIR RESOURCES_APK
set -e
aars=$1; rdir=$2; classes=$3; apk=$4
mkdir -p "$rdir" "$classes"
res_args=(); pkgs=group.pals.android.lib.ui.lockpattern
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && unzip -qo "$jar" -x 'META-INF/*')
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J "$rdir" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
