#!/usr/bin/env bash
# Compiles the app's resources together with the res/ folders of all unpacked AARs
# using Debian's aapt (v1), the way an Android build would:
#   * R_DIR/**/R.java : R for the app package and, via --extra-packages, an R with the
#                       same ids for every library package (androidx.appcompat.R, ...)
#   * APK             : binary resources apk that Robolectric loads
#                       (android_resource_apk in test_config.properties)
# Called by exec-maven-plugin in generate-sources (see pom.xml); no manual step.
# AAR_DIR holds one folder per unpacked AAR (AndroidManifest.xml, R.txt, res/, assets/).
#
# usage: aapt-resources.sh BASEDIR AAR_DIR R_DIR APK
set -euo pipefail
shopt -s nullglob
export LC_ALL=C   # stable glob order

basedir=$1
aar_dir=$2
r_dir=$3
apk=$4

aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets

command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

args=(package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -S "$app_res")
[ -d "$app_assets" ] && args+=(-A "$app_assets")

# R packages that the app's code imports besides its own (the resources are the app's)
packages=(miui miuix.preference miuix.provision miui.cloud.system)
# The app's res/ comes first, so it overrides any library value (aapt: first match wins).
for lib in "$aar_dir"/*/; do
  lib=${lib%/}
  [ -f "$lib/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n1)
  if [ -d "$lib/res" ]; then
    # aapt v1 does not know aapt2's short form <id name="x"/>; rewrite it to <item type="id" .../>.
    # It also refuses a format on a framework attribute (<attr format=".." name="android:x"/>).
    find "$lib/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g;
                 s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g;
                 s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    args+=(-S "$lib/res")
  fi
  [ -d "$lib/assets" ] && args+=(-A "$lib/assets")
  # Library code reads its own R class (e.g. androidx.preference.R.layout.x): generate one
  # for every library that has or references resources (non-empty R.txt).
  if [ -n "$pkg" ] && { [ -d "$lib/res" ] || [ -s "$lib/R.txt" ]; }; then
    packages+=("$pkg")
  fi
done

if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

mkdir -p "$r_dir" "$(dirname "$apk")"
tmp_r=$(mktemp -d)
trap 'rm -rf "$tmp_r"' EXIT
"$aapt" "${args[@]}" -J "$tmp_r" -F "$apk"

# Replace R.java files only when their content changed, so that an unchanged build does
# not make javac/kotlinc recompile everything.
(cd "$tmp_r" && find . -name '*.java') | while IFS= read -r f; do
  if ! cmp -s "$tmp_r/$f" "$r_dir/$f"; then
    mkdir -p "$(dirname "$r_dir/$f")"
    cp "$tmp_r/$f" "$r_dir/$f"
  fi
done
(cd "$r_dir" && find . -name '*.java') | while IFS= read -r f; do
  [ -f "$tmp_r/$f" ] || rm -f "$r_dir/$f"
done
echo "aapt: $(find "$r_dir" -name R.java | wc -l) R.java files (app + ${#packages[@]} library packages), $apk"
