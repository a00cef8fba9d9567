#!/usr/bin/env bash
# Puts the AAR dependencies' classes on the class path and makes R and the resource apk with Debian's aapt.
# Arguments: project dir, build dir, app package, extra app packages (colon separated).
set -euo pipefail
base=$1; out=$2; pkg=$3; extra=${4:-}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
fw=/usr/share/android-framework-res/framework-res.apk
x=$out/aar-x
rm -rf "$x" "$out/generated-sources/aapt"
mkdir -p "$x" "$out/classes" "$out/test-classes" "$out/generated-sources/aapt"
unpack() { # zip, dir[, entry]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" ${3:-} -d "$2" 2>/dev/null || true
  else (cd "$2" && jar xf "$1" ${3:-}); fi
}
for scope in main test; do
  dest=$out/classes; [ $scope = test ] && dest=$out/test-classes
  for aar in "$out"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$x/$scope/$(basename "$aar" .aar)
    unpack "$aar" "$d"
    [ -f "$d/classes.jar" ] && unpack "$d/classes.jar" "$dest"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unpack "$j" "$dest"; done
  done
done
rm -rf "$out/classes/META-INF" "$out/test-classes/META-INF"
# aapt2-only forms that aapt v1 does not read
if [ -d "$x/main" ]; then
  find "$x/main" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[a-z|]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g'
  find "$x/main" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
fi
res=(-S "$base/src/main/res"); pkgs=()
for d in "$x"/main/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
list=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
[ -n "$extra" ] && list=$list:$extra
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" "${assets[@]}" \
  --extra-packages "$list" -J "$out/generated-sources/aapt" -F "$out/resources.ap_"
# the vvm app's own manifest (a class-path resource) with the same resources, so the same ids
aapt package -f --auto-add-overlay --no-version-vectors --no-crunch -M "$base/src/main/resources/com/telvelix/vvm/AndroidManifest.xml" \
  -I "$fw" "${res[@]}" "${assets[@]}" -F "$out/vvm-resources.ap_"
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
CFG
