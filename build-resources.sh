# Run by the pom (maven-antrun-plugin) with AARS (the resolved AAR files) and FRAMEWORK_RES set:
# unpacks each AAR, links all resources with Debian's aapt into R.java and target/resources.ap_,
# and writes the file through which Robolectric finds them.
set -e
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
res=""
packages="shanyan"
for aar in $AARS; do
    dir="target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res -S stubs/res $res --extra-packages "$packages" \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.qiniu.qlogin
END
