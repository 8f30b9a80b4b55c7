#!/usr/bin/env bash
# Build step (Maven's generate-sources, after copy-dependencies put the AARs in target/aar):
# puts each AAR's classes where javac and the tests find them, builds the resources with
# Debian's aapt into target/resources.ap_ with an R class for each library package, and
# tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  [ ! -f "$dir/classes.jar" ] || (cd classes && jar xf "../$dir/classes.jar")
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="x"/> in values
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -J generated-sources/r \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# the committed src/main/java/com/lanvadex/R.java is the app's R
rm generated-sources/r/com/lanvadex/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
