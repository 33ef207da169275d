#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aars/{main,test}: their classes go to
# target/classes (test-only ones to target/test-classes), their resources join the app's in one
# aapt run, which writes the R classes and target/resources.ap_ (read by Robolectric).
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target
unpacked=$out/aars/unpacked
mkdir -p "$unpacked" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res_args=()
packages="com.netease.nim.uikit:com.qiyukf.unicorn.ysfkit:com.velnetor.normallib"

unpack() { # aar file, classes dir, take resources
    local aar=$1 classes=$2 take_res=$3 name dir pkg jar
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$take_res" = yes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # old aapt rejects <id name="x"/> inside values files
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
    return 0
}

for aar in "$out"/aars/main/*.aar; do
    [ -e "$aar" ] && unpack "$aar" "$out/classes" yes
done
for aar in "$out"/aars/test/*.aar; do
    [ -e "$aar" ] || continue
    [ -e "$out/aars/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes" no
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework_res" --extra-packages "$packages" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
