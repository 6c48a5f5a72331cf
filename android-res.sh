#!/usr/bin/env bash
# Part of the build (run by Maven in 'initialize'):
# 1. copies src/main/java to target/java-built, leaving out the files listed in not-yet-built.txt;
# 2. unpacks the AARs that Maven copied to target/aar, makes their resources readable by Debian's aapt
#    (framework API 29), and links the app's resources with them into target/resources.ap_ and R sources.
set -eu
cd "$(dirname "$0")"
shopt -s globstar nullglob
rm -rf target/java-built && mkdir -p target && cp -r src/main/java target/java-built
# BUILD_ALL=1 (for development) compiles every file but those marked '# stays out'.
while read -r line; do
  [ "${BUILD_ALL:-}" = 1 ] && [[ $line != *'# stays out'* ]] && continue
  pattern=${line%%#*}; pattern=${pattern%"${pattern##*[![:space:]]}"}
  [ -n "$pattern" ] || continue
  for f in target/java-built/$pattern; do rm -rf "$f"; done
done < not-yet-built.txt
out=target/generated-sources/r
rm -rf "$out" && mkdir -p "$out"
res=() pkgs=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' -e '/name="android:lStar"/d' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="\1" type="dimen">\2</item>|g' {} +
  rm -rf "$dir"/res/*-v3[0-9]*  # the framework aapt links against is API 29
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -E 's|"@id/|"@+id/|g' {} +
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F target/resources.ap_
find "$out" -name R.java -exec sed -i -E \
  's/(public static (final )?int ColorStateListItem_lStar ?= ?(0x[0-9a-f]+|[0-9]+);)/\1 public static int ColorStateListItem_android_lStar=\3;/' {} +
