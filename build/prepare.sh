#!/usr/bin/env bash
# Prepares the Android parts of the build (called by Maven in generate-sources):
# unpacks the AARs, puts their classes in target/classes, links the resources with
# aapt (making R), and copies src/main/java less build/excluded.txt to target/java.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
gen="$t/generated-sources/r"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/assets" "$gen"

# drop what earlier compiles left in target/classes, so that a class no longer in the build can't be found there
if [ -f "$t/aar-files.txt" ]; then
  (cd "$t/classes" && find . -type f | sort | comm -23 - "$t/aar-files.txt" | xargs -r rm -f)
fi

# AARs: unpack once, fix what aapt v1 rejects, unpack their jars into target/classes
pkgs=""
resdirs=()
for aar in "$t"/aars/*/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/versions/*' >/dev/null || true
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/assets/"
  fi
  p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs="$pkgs:$p"
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done

(cd "$t/classes" && find . -type f | sort) > "$t/aar-files.txt"

# the app's own sources, less the files not yet in the build
rm -rf "$t/java"
mkdir -p "$t/java"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$t/all-sources.txt"
sed -E -e 's/[[:space:]]*#.*//' -e '/^[[:space:]]*$/d' -e 's#^src/main/java/##' "${EXCLUDED_LIST:-$base/build/excluded.txt}" | sort -u > "$t/excluded-sorted.txt"
comm -23 "$t/all-sources.txt" "$t/excluded-sorted.txt" > "$t/included.txt"
tar -C "$base/src/main/java" -cf - -T "$t/included.txt" | tar -C "$t/java" -xf -

# pdf.js (npm's pdfjs-dist) for the PDF viewer page in assets/pdfjs/web
pdfjs=3.11.174
if [ ! -f "$t/pdfjs-dist-$pdfjs.tgz" ]; then
  (cd "$t" && npm pack --silent "pdfjs-dist@$pdfjs" >/dev/null)
fi
mkdir -p "$t/assets/pdfjs"
tar -C "$t/assets/pdfjs" --strip-components=1 -xzf "$t/pdfjs-dist-$pdfjs.tgz" \
  package/build/pdf.min.js package/build/pdf.worker.min.js package/web/pdf_viewer.js package/web/pdf_viewer.css

# resources and R
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$t/assets/"
res=()
[ -d "$base/src/main/res" ] && res=(-S "$base/src/main/res")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" -J "$gen" -F "$t/resources.ap_" -A "$t/assets" \
  --extra-packages "com.belbemex.core:uk.ac.velnetia.epilepsynets.msbandsensinglibrary$pkgs" \
  "${res[@]}" "${resdirs[@]}" >/dev/null
