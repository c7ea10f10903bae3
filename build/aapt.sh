#!/usr/bin/env bash
# Builds the app's resource table with Debian's aapt and generates the R classes that are not given
# (cn.gov.nlc.ndlib.R, com.bratevel.nlcreader.R). Every resource that a given R class names and that
# src/main/res holds is pinned to the given id through a public.xml written here (given ids never change).
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
GIVEN="src/main/java/com/bratevel/mobileforcamera/reader/R.java src/main/java/com/bratevel/share_library/R.java
 src/main/java/com/bratevel/pull_library/R.java src/main/java/com/bratevel/rqcode_library/R.java
 src/main/java/com/bratevel/decodelib/R.java"
rm -rf "$T/res" "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
cp -r src/main/res "$T/res"
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

# Pass 1: which resources does res/ define? (type/name as aapt sees them)
aapt package -f -M src/main/AndroidManifest.xml -S "$T/res" -I "$FRAMEWORK" -F "$T/probe.ap_"
aapt dump resources "$T/probe.ap_" | sed -n 's/^ *spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > "$T/defined.txt"

# The given ids, as "type field id" (field = resource name with dots as underscores).
awk '/static final class/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
     /static final int [A-Za-z0-9_]+ *= *(0x)?[0-9a-fA-F]+;/ {
       line = $0; sub(/.*static final int /, "", line); gsub(/[ ;]/, "", line)
       split(line, kv, "="); id = kv[2]
       if (id !~ /^0x/) id = sprintf("0x%08x", id)
       if (type != "styleable") print type, kv[1], id }' $GIVEN | sort -u > "$T/given.txt"

# An id counts as defined for public.xml only when a values file declares it: declare the given ids that
# layouts make with @+id/ alone.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  cat "$T"/res/values*/*.xml | grep -o 'type="id" name="[^"]*"' | sed 's/.*name="//; s/"//' | sort -u > "$T/declared-ids.txt" || true
  awk 'FILENAME ~ /declared/ { d[$1] = 1; next } FILENAME ~ /given/ { if ($1 == "id") g[$2] = 1; next }
       $1 == "id" && ($2 in g) && !($2 in d) { printf "  <item type=\"id\" name=\"%s\"/>\n", $2 }' \
      "$T/declared-ids.txt" "$T/given.txt" "$T/defined.txt"
  echo '</resources>'
} > "$T/res/values/given_ids.xml"

# Pass 2: public.xml for the intersection, then the real package with the R classes.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk 'NR == FNR { g[$1 " " $2] = $3; next }
       { f = $2; gsub(/\./, "_", f); k = $1 " " f
         if (k in g && !(k in done)) { done[k] = 1; printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, g[k] } }' \
      "$T/given.txt" "$T/defined.txt"
  echo '</resources>'
} > "$T/res/values/public.xml"
aapt package -f -m -M src/main/AndroidManifest.xml -S "$T/res" "${ASSETS[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages com.bratevel.nlcreader
