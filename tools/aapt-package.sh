#!/bin/bash
# Packs src/main/res, the AARs' res and src/main/assets with Debian's aapt: writes R.java for the app and the
# AARs whose code reads its own R, the resource apk Robolectric loads, and unzips the AARs' classes.
# Args: <basedir> <build dir>.  target/aars*.txt come from dependency:build-classpath.
set -euo pipefail
BASE=$1; OUT=$2
AAR=$OUT/aar; GEN=$OUT/generated-sources/aapt; APK=$OUT/resources.ap_
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$AAR" "$GEN"; mkdir -p "$AAR" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt-package.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }

for a in $(aars "$OUT/aars.txt"); do   # unzip exit 11 = a pattern matched nothing (e.g. no libs/)
  unzip -qo "$a" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$AAR/$(basename "$a" .aar)" 2>/dev/null || [ $? -eq 11 ]
done
# aapt(1) does not know aapt2's <id name="x"/>; framework-res.apk (API 29) has no android:lStar (API 31).
find "$AAR" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +

RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for d in "$AAR"/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# R classes only for the packages whose R the AAR code references
USED=$(for j in "$AAR"/*/classes.jar "$AAR"/*/libs/*.jar; do if [ -f "$j" ]; then unzip -p "$j"; fi; done |
  grep -aoE '[A-Za-z0-9_/$]+/R\$[a-z]+' | sed 's#/R\$.*##' | tr / . | sort -u)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v '^$' | sort -u | grep -Fxf <(echo "$USED") | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" -J "$GEN" -F "$APK" --custom-package com.zenlabex.jp.sbrowser4android \
  ${EXTRA:+--extra-packages "$EXTRA"}
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the app:lStar index
find "$GEN" -name R.java -exec sed -i -E \
  's#^([[:space:]]*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +

# AAR code -> target/classes: on the compile and the test classpath
for j in "$AAR"/*/classes.jar "$AAR"/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$OUT/classes"
done
# test-only AARs (androidx.test:monitor, needed by Robolectric) -> target/test-classes
for a in $(aars "$OUT/aars-test.txt"); do
  grep -qF "$a" "$OUT/aars.txt" && continue
  unzip -p "$a" classes.jar > "$OUT/t.jar" && unzip -qo "$OUT/t.jar" -d "$OUT/test-classes"
done; rm -f "$OUT/t.jar"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=com.zenlabex.jp.sbrowser4android
PROPS
