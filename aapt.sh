#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unzips each AAR that maven-dependency-plugin copied,
# puts its classes on the class path, has Debian's aapt make R for the app and every AAR package
# plus the resource apk, and points Robolectric at that apk through test_config.properties.
# Arguments: the AAR folder, target/classes, target/test-classes, the R source root, target.
set -e
aars=$1 classes=$2 tests=$3 r=$4 target=$5
mkdir -p "$r" "$classes" "$tests/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    com.galdavo.photoframes.imageprojectorsimulator > "$tests/com/android/tools/test_config.properties"
