#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here (run by antrun in generate-sources):
# unpacks each AAR's classes into target/classes, builds the resources with Debian's aapt
# (every library package gets its R; the checked-in R.java stays the app's, checked against aapt),
# and writes the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
X=$T/aar-x
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 takes neither <id name=".."/> in values nor an attribute newer than its framework.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$GEN" -F "$T/resources.ap_"
app_r=$GEN/com/JALDATO/showsourcing/R.java
python3 - "$app_r" src/main/java/com/JALDATO/showsourcing/R.java <<'PY'
import re, sys
def ids(path):
    out, kind = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m: kind = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m: out[kind + '.' + m.group(1)] = int(m.group(2), 0)
    return out
built, kept = ids(sys.argv[1]), ids(sys.argv[2])
wrong = [k for k in kept if built.get(k) != kept[k]]
if wrong:
    sys.exit('R.java and the resources disagree on: ' + ', '.join(wrong))
PY
rm "$app_r"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.JALDATO.showsourcing
PROPS
