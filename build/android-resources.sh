#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aar on the class path, and makes
# R (this package and every AAR package with resources) and the packed resources with aapt,
# with the test_config.properties through which Robolectric reads them.
set -e
base=$1; t=$base/target; x=$t/aar/unpacked
rm -rf "$x"; mkdir -p "$x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$t"/aar/*.aar; do
  d=$x/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt v1 does not know the <id name=".."/> tag
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$t/resources.ap_" \
  "$base/src/main/AndroidManifest.xml" com.zaldalio.uniplugin.ifmmodule > "$t/test-classes/com/android/tools/test_config.properties"
