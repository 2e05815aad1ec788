#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes in target/classes, makes R and target/res.ap_ with Debian's aapt,
# and makes the feed stand-in's certificate, trust store and hosts file.
set -e
cd target
mkdir -p aar classes generated-sources/r
resources=()
packages=()
for archive in aars/*.aar; do
    dir=aar/$(basename "$archive" .aar)
    [ -d "$dir" ] || unzip -qo "$archive" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F res.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The feed stand-in (stubs/feed) serves storage.example on this machine with this key pair.
if [ ! -f feed.p12 ]; then
    keytool -genkeypair -keystore feed.p12 -storetype PKCS12 -storepass changeit -alias feed -keyalg RSA \
        -keysize 2048 -validity 3650 -dname CN=storage.example -ext SAN=dns:storage.example -noprompt
    keytool -exportcert -keystore feed.p12 -storepass changeit -alias feed -file feed.cer
    keytool -importcert -keystore feed-trust.p12 -storetype PKCS12 -storepass changeit -alias feed -file feed.cer -noprompt
fi
echo "127.0.0.1 storage.example localhost" > hosts
