#!/usr/bin/env bash
# Android steps that Maven has no plugin for, run in generate-sources:
# unpacks the AARs' classes onto the class paths (main into target/classes, test-only into
# target/test-classes), their res/ into target/aar-res and assets/ into target/aar-assets;
# relocates the Kotlin compiler plugins for the plain compiler and the date picker's
# support-library names onto androidx; runs Debian's aapt for R and the resources apk Robolectric
# reads.
# Usage: prepare.sh <main AARs, ':'-separated> <test AARs, ':'-separated>
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-res $t/aar-assets $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/aar-res $t/aar-assets $t/generated-sources/r
packages=moe.seldato.common.view.breadcrumbs
res_args=()
unpack() {  # $1 = aar, $2 = classes dir, $3 = set for test-only AARs
    local tmp; tmp=$(mktemp -d)
    unzip -qo "$1" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        # Test-only AARs (androidx.test) carry Kotlin module files newer than kotlinc 1.7 reads.
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' ${3:+'META-INF/*.kotlin_module'}
    done
    echo "$tmp"
}
IFS=: read -ra main_aars <<< "${1:-}"
IFS=: read -ra test_aars <<< "${2:-}"
n=0
for aar in "${main_aars[@]}"; do
    tmp=$(unpack "$aar" $t/classes)
    if [ -d "$tmp/res" ]; then
        n=$((n + 1)); mv "$tmp/res" $t/aar-res/$n; res_args+=(-S $t/aar-res/$n)
    fi
    [ -d "$tmp/assets" ] && cp -r "$tmp/assets/." $t/aar-assets/
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)"
    rm -rf "$tmp"
done
for aar in "${test_aars[@]}"; do
    case ":${1:-}:" in *":$aar:"*) continue;; esac
    rm -rf "$(unpack "$aar" $t/test-classes test)"
done
python3 build/relocate.py kotlin-plugins $t/kotlin-plugins/android-extensions.jar $t/kotlin-plugins/parcelize.jar
python3 build/relocate.py androidx $t/classes/com/wdullaer
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
    --extra-packages "$packages" -J $t/generated-sources/r -A $t/aar-assets -F $t/resources.apk
