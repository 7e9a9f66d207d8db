#!/usr/bin/env bash
# Android's part of the Maven build: unpacks the AARs that Maven copied to target/aar-libs, puts each unpacked AAR's classes on the class path (the
# test-only androidx.test ones on the test class path), compiles the app's res/ with the AARs'
# through aapt into R classes and target/resources.ap_, points Robolectric at them, and builds the
# native stand-ins under stubs/native into target/native.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
main=$base/src/main
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/native"

# com.rensatia.android.typeface.R carries the game font views' Typefaceable styleable (res/values/attrs_game.xml).
res=(); pkgs=(com.rensatia.android.typeface)
for file in "$target"/aar-libs/*.aar; do
    aar=${file%.aar}/
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"

    case $(basename "$aar") in
        *.monitor-*|*.espresso-*) dest=$target/test-classes ;;
        *) dest=$target/classes ;;
    esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        res+=(-S "$aar"res)
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$main/AndroidManifest.xml" \
    -S "$main/res" "${res[@]}" -A "$main/assets" \
    ${extra:+--extra-packages "$extra"} -I "$framework" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$main/assets
android_custom_package=com.rensatia.android.dextr
PROPS

for c in "$base"/stubs/native/*.c; do
    [ -f "$c" ] || continue
    java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$target/native/lib$(basename "$c" .c).so" "$c"
done

# The dictionary server stand-in's key pair (stubs/server) and the trust store that the tests and
# the start command give Java as javax.net.ssl.trustStore, so that the app's HTTPS client trusts it.
server=$target/server
if [ ! -f "$server/truststore.p12" ]; then
    mkdir -p "$server"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -validity 3650 -storetype PKCS12 \
        -keystore "$server/server.p12" -storepass dextr-server 2>/dev/null
    keytool -exportcert -alias server -keystore "$server/server.p12" -storepass dextr-server \
        -file "$server/server.crt" >/dev/null
    keytool -importcert -noprompt -alias server -file "$server/server.crt" -storetype PKCS12 \
        -keystore "$server/truststore.p12" -storepass dextr-server >/dev/null
fi
