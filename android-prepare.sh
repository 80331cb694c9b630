#!/bin/bash
# Run by maven-antrun-plugin in generate-sources:  android-prepare.sh BASEDIR BUILDDIR
#  1. unzips each AAR that maven-dependency-plugin copied to target/aar (target/aar-test)
#  2. unzips each AAR's classes.jar and libs/*.jar into target/classes (target/test-classes),
#     which is on the compile and the test class path
#  3. runs aapt (Debian's aapt, v1) on the app's res/ with every AAR's res/ as an overlay, writing
#     R.java for the app and for each library package into target/generated-sources/r and the
#     resource apk target/osl.ap_ that Robolectric loads (see com/android/tools/test_config.properties),
#     with src/main/assets in it; the map module's no.ixsalio.osl.map.R is made from the same resources
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
apk=$out/osl.ap_
gen=$out/generated-sources/r

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-prepare.sh: $tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-prepare.sh: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

# unpack AARS_DIR CLASSES_DIR: each X.aar into X/, its jars' classes into CLASSES_DIR
unpack() {
  local aars=$1 classes=$2 aar dir jar stamp
  mkdir -p "$classes/META-INF/aar"
  for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    stamp=$classes/META-INF/aar/$(basename "$dir")
    if [ -f "$stamp" ] && [ "$stamp" -nt "$aar" ] && [ -d "$dir" ]; then continue; fi
    rm -rf "$dir"
    unzip -qq -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$classes"; fi
    done
    touch "$stamp"
  done
}
unpack "$out/aar" "$out/classes"
unpack "$out/aar-test" "$out/test-classes"

# aapt: the app's res first, then each library's res (for a resource defined twice the first -S wins);
# an R class (--extra-packages) for each library that has resources (non-empty R.txt)
res_args=()
packages=(no.ixsalio.osl.map)
for dir in "$out"/aar/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# up to date? nothing in res/, the manifest or the AARs newer than the apk
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$manifest" "$out"/aar/*.aar -newer "$apk" -print -quit)" ]; then
  exit 0
fi
rm -rf "$gen"
mkdir -p "$gen"
# (animated-vector-drawable and support-vector-drawable share a package)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$apk"
