#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar, makes R and target/resources.ap_ with Debian's aapt2, builds the native signing
# library libuogamebox for this machine, and writes the files that point the tests and the start at
# the backend stand-in (hosts file, key store, trust store) and Robolectric at the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.sylevik.zcgame.wzzc
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/res" "$T/generated-sources/r" "$T/native"

# 1. AARs: classes into target/classes, resources compiled once each
extra=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/res/lib-$name.zip"
    fi
    touch "$dir/.done"
  fi
  if [ -s "$dir/R.txt" ]; then
    extra+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. App resources over the libraries' ones, R.java and the resource package
rm -f "$T/res/app.zip"
aapt2 compile --dir src/main/res -o "$T/res/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml "$T"/res/lib-*.zip -R "$T/res/app.zip" \
  --auto-add-overlay --java "$T/generated-sources/r" --custom-package $PKG "${extra[@]}" \
  --min-sdk-version 21 --target-sdk-version 29 -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS

# 3. Native signing library for this machine
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" src/main/c/uogamebox.c -o "$T/native/libuogamebox.so"

# 4. The backend stand-in's names on this machine, its key and the trust store that accepts it
IP=${1:-127.0.0.1}
printf '%s api.example\n%s sdk.example\n127.0.0.1 localhost\n' "$IP" "$IP" > "$T/hosts"
if [ ! -f "$T/backend.p12" ]; then
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:sdk.example,dns:localhost,ip:127.0.0.1 \
    -keystore "$T/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias backend -keystore "$T/backend.p12" -storepass changeit -file "$T/backend.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias backend -file "$T/backend.crt" -keystore "$T/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
