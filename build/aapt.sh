#!/usr/bin/env bash
# Links src/main/res with the AARs' resources by Debian's aapt: R classes for the app and each library package
# (--extra-packages) into $T/generated-sources/r, the compiled resources into $T/resources.ap_, and
# Robolectric's test_config.properties (which finds the resources and the manifest) into $T/test-classes.
# Usage: aapt.sh <app/target>
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
A=$ROOT/android-libs/target/aar
W=$T/aar-res
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# the app's R, and the R classes that the code imports under the lib's and the gnss UI's packages
pkgs=(de.eltarix.lib.core app.gnss)
sargs=(-S "$ROOT/src/main/res")
for d in "$A"/*/; do
  name=$(basename "$d")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -s "$d/R.txt" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ]; then
    # Mechanical patches that Debian's aapt needs: <id name=""/> shorthand, constraintlayout's
    # re-declared android: attrs, forward @id references in layouts.
    cp -r "$d/res" "$W/$name"
    find "$W/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"/>#<attr name="\1"/>#g' {} +
    find "$W/$name" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    # API 31 splash-screen attributes are unknown to the API 29 framework-res.apk
    grep -rlq 'android:windowSplashScreen' "$W/$name" && rm -rf "$W/$name"/values-v31
    sargs+=(-S "$W/$name")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$ROOT/src/main/assets" "${sargs[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=de.eltarix.gpsconnector
PROPS
