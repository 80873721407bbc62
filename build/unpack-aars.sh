#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to <build>/aar: its classes.jar goes into <build>/aar-classes
# (copied into <build>/classes), its res/ joins the aapt run that writes R (for com.alretec.reader
# and each library package) and <build>/resources.ap_ (the resource table Robolectric loads).
# The first argument is the build folder (target by default); R_DIR and AP_FILE may point the aapt
# output elsewhere (build/check.sh does).
set -euo pipefail
cd "$(dirname "$0")/.."
out_dir=${1:-target}
aar_dir=$out_dir/aar
r_dir=${R_DIR:-$out_dir/generated-sources/r}
ap_file=${AP_FILE:-$out_dir/resources.ap_}
mkdir -p "$out_dir/classes" "$out_dir/aar-classes" "$r_dir"
res_args=()
packages=()
for aar in "$aar_dir"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$aar_dir/$name"
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out"; mkdir -p "$out"
    (cd "$out" && jar xf "../$name.aar")
    if [ -f "$out/classes.jar" ]; then
      (cd "$out_dir/aar-classes" && jar xf "$(realpath "$out/classes.jar")" && rm -rf META-INF)
    fi
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
[ -z "${R_DIR:-}" ] && cp -r "$out_dir/aar-classes/." "$out_dir/classes/"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$r_dir" -F "$ap_file" \
  --custom-package com.alretec.reader ${extra:+--extra-packages "$extra"}
