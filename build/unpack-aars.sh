#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes.jar goes into target/aar-classes
# (copied into target/classes), its res/ joins the aapt run that writes R (for com.alretec.reader
# and each library package) and target/resources.ap_ (the resource table Robolectric loads).
# R_DIR and AP_FILE may point the aapt output elsewhere (build/check.sh does).
set -euo pipefail
cd "$(dirname "$0")/.."
aar_dir=target/aar
r_dir=${R_DIR:-target/generated-sources/r}
ap_file=${AP_FILE:-target/resources.ap_}
mkdir -p target/classes target/aar-classes "$r_dir"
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
      (cd target/aar-classes && jar xf "../../$out/classes.jar" && rm -rf META-INF)
    fi
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
[ -z "${R_DIR:-}" ] && cp -r target/aar-classes/. target/classes/
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$r_dir" -F "$ap_file" \
  --custom-package com.alretec.reader ${extra:+--extra-packages "$extra"}
