#!/usr/bin/env bash
# Run by Maven in `initialize`: stages the first-commit sources not listed in build/pending.txt,
# unpacks the AARs onto the class path and makes R (app and every AAR package) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk

# 1. Staged copy of src/main/java without the pending files.
rm -rf "$T/staged-src"; mkdir -p "$T/staged-src"
(cd src/main/java && find . -type f | sed 's|^\./||' | sort) > "$T/all-sources.txt"
grep -v '^#' build/pending.txt | sed '/^[[:space:]]*$/d' | sort > "$T/pending-sorted.txt" || true
comm -23 "$T/all-sources.txt" "$T/pending-sorted.txt" > "$T/staged-list.txt"
tar -C src/main/java -cf - -T "$T/staged-list.txt" | tar -C "$T/staged-src" -xf -

# 2. Unpack AARs (main ones into target/classes, test-only ones into target/test-classes).
#    target/classes starts empty each time, so no class of a file now pending is left over.
rm -rf "$T/classes" "$T/test-classes"
unpack() { # aar dest
  local aar=$1 dest=$2 name; name=$(basename "$aar" .aar)
  local dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dest/.aar-$name" ]; then
    mkdir -p "$dest"
    unzip -qo "$dir/classes.jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' 'META-INF/versions/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]
    touch "$dest/.aar-$name"
  fi
}
RES_ARGS=(); PKGS=()
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  d="$T/aar/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
for aar in "$T"/aars/all/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  # a test-scope AAR left from an older version of a main library is skipped
  ls "$T"/aars/main/"$(basename "$aar" | sed 's/-[0-9][^-]*\(-[a-z0-9]*\)\?\.aar$//')"-[0-9]*.aar >/dev/null 2>&1 && continue
  unpack "$aar" "$T/test-classes"
done

# 3. R for the app and every AAR package.
mkdir -p "$T/generated-sources/r" src/main/res
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA" >/dev/null

# 4. Robolectric finds the app through this file.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dormevan.app.dance
P
