#!/usr/bin/env bash
# Starts the app on this machine: builds it, opens the launcher under Robolectric as the system
# would, and saves a screenshot of the screen it shows as <build dir>/launcher.png; then goes
# through the install wizard as a new user, downloading the English dictionary (Debian's wamerican)
# from the dictionary server stand-in (stubs/server) on the port of R.string.downdict_server_url,
# starts the keyboard (DextrIME) for a plain text editor and saves it as <build dir>/keyboard.png.
# Usage: bash build/start.sh [build dir, default target]
set -euo pipefail
cd "$(dirname "$0")/.."
build=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
[ -f /usr/share/dict/american-english ] || need+=(wamerican)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi
mvn -B -q -Dbuild.dir="$build" -DskipTests test-compile
mvn -B -q -Dbuild.dir="$build" surefire:test -Dtest='LauncherStart,KeyboardStart' -Dscreenshot="$build/launcher.png" \
    -Dkeyboard.screenshot="$build/keyboard.png" -Ddictionary.en=/usr/share/dict/american-english
echo "Screenshots: $build/launcher.png $build/keyboard.png"
