#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) in an Android module:
#  1. copies src/main/java and src/test/java into target/src-main and src-test, less the parts that don't compile yet
#     (the module's exclusion list);
#  2. compiles src/main/res with the AARs' res through Debian's aapt (API 29 framework-res) into target/resources.apk
#     and R.java sources: the manifest package's R, the AARs' R and the R of own packages without a committed R;
#     Each product flavor's src/FLAVOR/res overlays them into target/resources-FLAVOR.apk;
#  3. writes Robolectric's test_config.properties, which points it at that APK (YueProductRunner at a flavor's).
# Usage: build-app.sh MODULE_DIR MANIFEST_PACKAGE OWN_EXTRA_PACKAGES(colon separated, may be empty) "EXCLUDED PATHS"
set -euo pipefail
BASE=$(cd "$1" && pwd); PKG=$2; OWN=$3; EXCLUDED=${4:-}
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
W=$T/res-work

# 1. sources
for d in main test; do
  rm -rf "$T/src-$d"; mkdir -p "$T/src-$d"
  [ -d "$BASE/src/$d/java" ] && cp -a "$BASE/src/$d/java/." "$T/src-$d/"
  (cd "$T/src-$d" && for p in $EXCLUDED; do rm -rf $p; done)
done

# 2. resources
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W/aars" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
extra=()
[ -n "$OWN" ] && extra+=($(echo "$OWN" | tr ':' ' '))
sargs=()
[ -d "$BASE/src/main/res" ] && sargs+=(-S "$BASE/src/main/res")
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=$W/aars/$(basename "$aar" .aar)
  unzip -oq "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true   # rc 11 when no res/
  [ -d "$d/res" ] || continue
  extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  # framework-res.apk is API 29: drop -v30+ qualified dirs (they name @android:color/system_* and the like)
  find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # aapt1 rejects forward @id/x references inside a layout (material): make them @+id/x
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  # aapt1 rejects fractions in <dimen>: use <item type="dimen">
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
  # aapt1 knows no <id name="x"/>, and no android:lStar (API 31)
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  { grep -rl 'lStar' "$d/res" || true; } | xargs -r sed -i -E 's# android:lStar="[^"]*"##g; s#<attr name="android:lStar"[[:space:]]*/>##g; /<item name="android:lStar">/d'
  # aapt1 rejects a format on android: attrs inside declare-styleable
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E '/<attr [^>]*name="android:/s# format="[^"]*"##' {} +
  # aapt2-only <macro>: inline @macro/x references (nested up to 3 levels), drop the definitions
  if grep -rqs '<macro name=' "$d/res"; then
    grep -rh '<macro name=' "$d/res" | sed -n -E 's#^[[:space:]]*<macro name="([^"]+)">([^<]*)</macro>.*#s~@macro/\1([^A-Za-z0-9_]|$)~\2\\1~g#p' > "$d/macros.sed"
    for _ in 1 2 3; do { grep -rl '@macro/' "$d/res" || true; } | xargs -r sed -i -E -f "$d/macros.sed"; done
    find "$d/res" -name '*.xml' -exec sed -i '/<macro name=/d' {} +
  fi
  sargs+=(-S "$d/res")
done
aargs=()
[ -d "$BASE/src/main/assets" ] && aargs+=(-A "$BASE/src/main/assets")
mkdir -p "$W/merged"; cp "$BASE/src/main/AndroidManifest.xml" "$W/merged/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$W/merged/AndroidManifest.xml" "${sargs[@]}" "${aargs[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.apk" \
  ${extra:+--extra-packages "$(IFS=:; echo "${extra[*]}")"}
# core reads R.styleable.ColorStateListItem_android_lStar, gone with the dropped attr: alias it to the app-namespace
# lStar index (same meaning, read only on SDK >= 31)
find "$T/generated-sources/r" -name R.java -exec sed -i -E 's#^([[:space:]]*public static final int ColorStateListItem)_lStar( ?= ?)([0-9]+);#&\n\1_android_lStar\2\3;#' {} +
# the product flavors' resources: src/FLAVOR/res (001_com: neighborhood) overlays the same resources into
# target/resources-FLAVOR.apk; it only changes values, so the R above holds for it too
for f in "$BASE"/src/*/res; do
  flavor=$(basename "$(dirname "$f")")
  [ "$flavor" = main ] && continue
  aapt package -f --auto-add-overlay -M "$W/merged/AndroidManifest.xml" -S "$f" "${sargs[@]}" "${aargs[@]}" \
    -I "$FW" -F "$T/resources-$flavor.apk"
done

# 3. Robolectric reads the package, the Application and the activities from the manifest in this APK
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.apk
android_merged_manifest=$W/merged/AndroidManifest.xml
android_custom_package=$PKG
P
