#!/bin/sh
# Puts the AARs that Maven copied to target/aar on the class path, compiles all resources into R
# with aapt, and tells Robolectric where the manifest and the compiled resources lie.
set -e
cd target
rm -rf aars gen && mkdir -p aars gen assets classes test-classes/com/android/tools
res="" packages=""
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d classes
    done
    [ ! -d "$dir/res" ] || res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages "${packages#:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_merged_assets=$(pwd)/assets
android_custom_package=com.sydenex.hcqy.aligames
END
