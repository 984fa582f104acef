#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (Maven puts no AAR on a class path), links the app's
# resources with theirs through Debian's aapt, writes the libraries' R classes, and checks the ids that aapt
# gave against the hand-written com/example/R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x $t/aar/res $t/generated-sources/aapt
mkdir -p $t/aar/x $t/aar/res $t/classes $t/test-classes $t/generated-sources/aapt
packages=()
res_dirs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar/x/$name
  unzip -qo "$aar" -d "$x"
  if [ -f "$t/aar/main/$name.aar" ]; then dest=$t/classes; else dest=$t/test-classes; fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  [ "$dest" = $t/classes ] || continue
  if [ -s "$x/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$x/res" ]; then
    # aapt1 reads neither aapt2's <id name="x"/> nor framework attributes newer than its API 29 (lStar).
    cp -r "$x/res" "$t/aar/res/$name"
    find "$t/aar/res/$name" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res_dirs+=(-S "$t/aar/res/$name")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/aapt \
  --extra-packages "$extra" --output-text-symbols $t/aar -F $t/resources.ap_
# com/example/R.java is the app's own R: aapt's copy is dropped once its ids are seen to agree.
rm $t/generated-sources/aapt/com/example/R.java
grep -oE 'class [a-z]+|int [A-Za-z_0-9]+ = [0-9]+' src/main/java/com/example/R.java | while read -r kw a _ b; do
  if [ "$kw" = class ]; then type=$a; continue; fi
  got=$(awk -v t="$type" -v n="$a" '$2 == t && $3 == n { print $4 }' $t/aar/R.txt)
  [ -z "$got" ] && continue
  if [ "$((got))" != "$b" ]; then echo "aapt gave $type/$a $got, R.java has $b" >&2; exit 1; fi
done
