#!/usr/bin/env bash
# Does what the Android Gradle plugin would: puts the AARs' classes on the class path, makes R and the
# resource APK with Debian's aapt, and tells Robolectric where the manifest, resources and assets are.
# Also makes the recipe server stand-in's TLS key and certificate for api.cookshow.example with keytool.
# Usage: android.sh BUILD_DIR (run from the project folder by Maven).
set -euo pipefail
B=$1
P=$(pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
S=()
PKGS=()
for aar in "$B"/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$B/classes"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        S+=(-S "$d/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" "${S[@]}" \
    -A "$P/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$B/generated-sources/r" -F "$B/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"}
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$P/src/main/assets
android_custom_package=ru.cynetro.tvfood
PROPS
[ -f "$B/test-classes/api-cookshow.p12" ] || keytool -genkeypair -keystore "$B/test-classes/api-cookshow.p12" \
    -storetype PKCS12 -storepass stub-tls -alias api -keyalg EC -validity 3650 \
    -dname CN=api.cookshow.example -ext SAN=dns:api.cookshow.example
