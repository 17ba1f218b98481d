#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their jars on the class path,
# and compiles app + library resources with Debian's aapt (v1) against framework-res (API 29).
# Usage: android-res.sh <basedir> <build-dir> <app-package>
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/aapt" "$T/aapt-extra"
mkdir -p "$T/aar" "$T/generated-sources/aapt" "$T/aapt-extra/res/values" "$T/classes" "$T/test-classes"

unpack() {  # $1 = aar file, $2 = class output dir
  local n; n=$(basename "$1" .aar); local d="$T/aar/$n"
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$2"; done
  return 0
}
LIB_RES=(); PKGS=()
for f in "$T"/aar-files/main/*.aar; do
  unpack "$f" "$T/classes"
  d="$T/aar/$(basename "$f" .aar)"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  has_res=; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=1
  [ -n "$has_res" ] && LIB_RES+=("$d/res")
  # an R class is needed for every library with resources or whose code uses <pkg>.R
  if [ -n "$has_res" ] || { [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\\$" >/dev/null; }; then PKGS+=("$pkg"); fi
done
# AARs that only the tests need (androidx.test:monitor, espresso-idling-resource, ...)
for f in "$T"/aar-files/test/*.aar; do
  [ -f "$T/aar-files/main/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done

# 1) framework-res is API 29: drop library resource dirs qualified for API 30+ (e.g. values-v31).
find "$T/aar" -mindepth 3 -maxdepth 3 -path '*/res/*' -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
# 2) aapt2-only syntax in compiled AAR values -> aapt1 syntax.
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
# 3) aapt1 cannot resolve forward @id/ references inside one layout: pre-declare every id the libraries use.
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "${LIB_RES[@]}" | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aapt-extra/res/values/lib_ids.xml"

S_ARGS=(-S "$BASE/src/main/res")
for r in "${LIB_RES[@]}"; do S_ARGS+=(-S "$r"); done
S_ARGS+=(-S "$T/aapt-extra/res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd:)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${S_ARGS[@]}" \
  -I "$FW" --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/aapt" -F "$T/app.ap_"
{ set +x; } 2>/dev/null
# copy-dependencies never prunes: drop the copies so a version change can't leave a stale AAR behind
rm -rf "$T/aar-files"
