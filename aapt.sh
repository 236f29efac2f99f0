#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied to target/aars: their classes go to
# target/classes, on every class path. Then makes R.java and the resource package from src/main/res
# and the AARs' res/ folders; Debian's aapt links against Debian's framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p "$gen" target/classes
args=(-S src/main/res)
packages=()
for file in target/aars/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && mkdir "$aar"
    (cd "$aar" && jar xf "../$(basename "$file")")
    [ -f "$aar/classes.jar" ] && (cd target/classes && jar xf "../../$aar/classes.jar")
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F target/resources.ap_
