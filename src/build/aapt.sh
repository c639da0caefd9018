#!/usr/bin/env bash
# Compiles src/main/res with the AARs' resources into the resource apk Robolectric reads, writes the
# libraries' R classes, and checks that every app resource keeps the id the given R.java names.
# Run by Maven (generate-sources) from the project root; $1 is the framework apk aapt links against.
set -euo pipefail
FRAMEWORK="$1"
T=target
rm -rf "$T/aars" "$T/generated-sources/aapt" "$T/robolectric"
mkdir -p "$T/aars" "$T/generated-sources/aapt" "$T/robolectric"

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../aar-files/$name.aar")
  if [ -d "$dir/res" ]; then
    # aapt 1 does not know aapt2's <id name="x"/> inside <resources>.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" -A src/main/assets \
  -J "$T/generated-sources/aapt" --custom-package "${packages[0]}" --extra-packages "$extra" \
  -F "$T/robolectric/resources.ap_"

# Every resource of the app that exists must carry the id src/main/java/com/jh/health2/R.java gives it.
dump=$(aapt dump resources "$T/robolectric/resources.ap_")
status=0
while read -r type name id; do
  if grep -q "resource 0x[0-9a-f]* com.jh.health2:$type/$name:" <<<"$dump"; then
    grep -q "resource $id com.jh.health2:$type/$name:" <<<"$dump" || { echo "aapt.sh: $type/$name is not $id"; status=1; }
  fi
done < <(awk '/static final class/ {t=$5} /public static int/ {gsub(/;/,""); if (t=="style") gsub(/_/,".",$4); print t, $4, $6}' \
          src/main/java/com/jh/health2/R.java)
exit $status
