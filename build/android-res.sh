#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin
# has copied the AARs (direct + transitive) into target/aar/{main,test}.
# 1. unpacks each AAR: classes.jar (+ libs/*.jar) -> target/classes (main) or target/test-classes (test-only AARs)
# 2. runs Debian's aapt (v1) over app res + every AAR's res -> R.java for app and libraries + resources.ap_
# 3. writes com/android/tools/test_config.properties for Robolectric onto the test class path
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)       # ${project.basedir}
PKG=$2                          # app package (android_custom_package)
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_R=${4:-}                  # more packages to write R for (colon-separated)
T=$BASEDIR/target
MAIN=$BASEDIR/src/main
GEN=$T/generated-sources/r
X=$T/aar-exploded

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

unz() { # unz ZIP DEST [patterns...]
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then unzip -q -o "$zip" "$@" -d "$dest" 2>/dev/null || [ $? -eq 11 ]  # 11 = no match
  else (cd "$dest" && jar xf "$zip" "$@"); fi
}

rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"
RES_ARGS=(); PKGS=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); d=$X/$name
    unz "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unz "$j" "$dest"
    done
    if [ $scope = main ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 rejects a format= on a framework attr inside declare-styleable
        # ('Attribute "android:alpha" has already been defined', constraintlayout 2.0.x); aapt2 ignores it
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="\1"/g' {} +
        RES_ARGS+=(-S "$d/res")
      fi
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
    fi
  done
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" ${EXTRA_R//:/ } | sort -u | paste -sd: -)
ASSETS=(); [ -d "$MAIN/assets" ] && ASSETS=(-A "$MAIN/assets")
# -S order = precedence: the app's res first, then the libraries' (overlays via --auto-add-overlay)
aapt package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" \
  -S "$MAIN/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package "$PKG" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res: $(ls "$T"/aar/main/*.aar 2>/dev/null | wc -l) main AARs, $(ls "$T"/aar/test/*.aar 2>/dev/null | wc -l) test AARs, R for $PKG + ${#PKGS[@]} library packages"
