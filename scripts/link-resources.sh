#!/bin/bash
# Puts every AAR's classes on the class path (target/classes) and links the app's and the AARs'
# resources with aapt2 against the framework, writing R for the app and each library package.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/flat $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
packages="app.uk.co.incase.mckeowns"
links=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    case $name in
      ahbottomnavigation|swipy)
        java -cp "$T/jetifier/*" scripts/Jetify.java "$aar" "$T/aars/$name-androidx.aar"
        aar="$T/aars/$name-androidx.aar" ;;
    esac
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ ! -f "$dir/.classes-done" ] || [ ! -d $T/classes/META-INF ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
    done
    touch "$dir/.classes-done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    links+=(-R $T/flat/$name.zip)
    packages="$packages:$pkg"
  fi
done
rm -f $T/flat/app.zip
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o $T/flat/app.zip
  links+=(-R $T/flat/app.zip)
fi
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml "${links[@]}" --auto-add-overlay \
  --java $T/generated-sources/r --extra-packages "$packages" -o $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.evrinor.incase
PROPS
