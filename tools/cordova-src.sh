#!/bin/bash
# Unpacks Cordova's Java sources (org/apache/cordova/**) and cordova.js from the npm package cordova-android.
# Args: <build dir> <cordova-android version>.
set -euo pipefail
OUT=$1; VER=$2; DEST=$OUT/cordova-android
if [ -f "$DEST/.version" ] && [ "$(cat "$DEST/.version")" = "$VER" ]; then exit 0; fi
command -v npm >/dev/null || { echo "cordova-src.sh: npm is needed (apt-get install -y npm)" >&2; exit 1; }
rm -rf "$DEST"; mkdir -p "$DEST"
TGZ=$(cd "$DEST" && npm pack --silent "cordova-android@$VER" | tail -1)
tar -xzf "$DEST/$TGZ" -C "$DEST" package/framework/src package/LICENSE package/NOTICE \
    package/bin/templates/project/assets/www/cordova.js
rm -f "$DEST/$TGZ"
echo "$VER" > "$DEST/.version"
