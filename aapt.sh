#!/usr/bin/env bash
# Run by Maven in generate-sources: Debian's aapt makes R and the resource apk from src/main/res
# and each unpacked AAR's res, the AARs' classes go to target/classes so that kotlinc, javac and
# the tests see them, and Robolectric is told where the manifest and resources are.
set -e
a=target/aars
for aar in $a/*.aar; do
    mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "../$(basename "$aar")")
done
# aapt takes no short <id name="x"/> form
sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' $a/*/res/values/values.xml
mkdir -p target/classes target/r target/test-classes/com/android/tools
for jar in $a/*/classes.jar $a/*/libs/*.jar; do
    [ -f "$jar" ] && (cd target/classes && jar xf "../../$jar")
done
packages=$(for d in $a/*; do
    [ -s "$d/R.txt" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"
done | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/resources.apk \
    -S src/main/res $(printf -- '-S %s ' $a/*/res) -A src/main/assets --extra-packages "$packages"
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.apk
android_custom_package=io.github.ralretec.byedpi
EOF
