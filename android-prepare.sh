#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin has copied the androidx AARs/jars into target/androidx/.
#   android-prepare.sh <package> <java.home> <minSdk> <targetSdk>
# Needs (Debian): aapt android-framework-res unzip
set -euo pipefail
PKG=$1; JAVA_BIN=$2/bin; MIN_SDK=$3; TARGET_SDK=$4
B=$(pwd); T=$B/target; A=$T/android
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FW" ] ||
  { echo "android-prepare: run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
rm -rf "$A"; mkdir -p "$A/aar" "$A/rsrc" "$T/classes" "$T/test-classes/com/android/tools"

# 1. Unpack: every jar and every AAR's classes.jar (+ libs/*.jar) goes into target/classes,
#    which is on both the compile and the test class path. AAR res/R.txt/manifest kept in target/android/aar/.
for f in "$T"/androidx/*; do
  n=$(basename "$f"); n=${n%.*}
  case "$f" in
    *.jar) unzip -qo "$f" -d "$T/classes" ;;
    *.aar) unzip -qo "$f" -d "$A/aar/$n"
           for j in "$A/aar/$n/classes.jar" "$A/aar/$n"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done ;;
  esac
done
rm -rf "$T/classes/META-INF/versions" "$T/classes/module-info.class"

# 2. Library resources: aapt v1 does not know aapt2's <id name="x"/> shorthand.
S=()
for d in "$A"/aar/*/res; do if [ -n "$(ls -A "$d")" ]; then S+=(-S "$d"); fi; done
{ grep -rl '<id ' "$A"/aar/*/res || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'

# 3. "Merged" manifest: fill AGP placeholders and the package attribute AGP takes from `namespace`.
sed -e "s/\${applicationId}/$PKG/g" src/main/AndroidManifest.xml > "$A/AndroidManifest.xml"
grep -q '<manifest[^>]*package=' "$A/AndroidManifest.xml" || sed -i "0,/<manifest /s//<manifest package=\"$PKG\" /" "$A/AndroidManifest.xml"

# 4. Resource APK: app res first (it wins), then library res. res/values/public.xml pins the ids of the
#    committed R.java; library resources fill the gaps. No -J: aapt writes no second app R class.
#    framework-res.apk is API 29: android: attributes it lacks (dataExtractionRules, lStar-era theme items...)
#    are dropped from the copies aapt reads, and logged.
cp -r src/main/res "$A/app-res"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
for try in 1 2 3 4; do
  aapt package -f --auto-add-overlay -M "$A/AndroidManifest.xml" -S "$A/app-res" "${S[@]}" "${ASSETS[@]}" -I "$FW" \
    --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" -F "$A/resources.ap_" 2> "$A/aapt.log" && break
  new=$(grep -oE "attribute '[A-Za-z]+' in package 'android'|attr 'android:[A-Za-z]+'" "$A/aapt.log" |
        sed -E "s/^attr 'android:/attribute '/" | cut -d"'" -f2 | sort -u || true)
  if [ -z "$new" ] || [ $try = 4 ]; then cat "$A/aapt.log" >&2; exit 1; fi
  for a in $new; do
    echo "android-prepare: framework-res (API 29) lacks android:$a - dropped from aapt input"
    { grep -rlE "android:$a\b" "$A/AndroidManifest.xml" "$A/app-res" "$A"/aar/*/res || true; } |
      xargs -r sed -i -E "s/\s*android:$a=\"[^\"]*\"//g; s#<item name=\"android:$a\"[^>]*>[^<]*</item>##g"
  done
done
# table of ids: "<type> <name with . and - as _> <0xid>"
aapt dump resources "$A/resources.ap_" | awk '$1=="spec" && $2=="resource" {
  split($4, p, ":"); split(p[2], tn, "/"); n=tn[2]; gsub(/[.-]/, "_", n); print tn[1], n, $3 }' > "$A/ids.txt"

# 5. The ids that res/values/public.xml pins must agree between the committed app R.java and the table.
RJ=src/main/java/${PKG//.//}/R.java
sed -nE 's/.*<public type="([a-z]+)" name="([^"]+)".*/\1 \2/p' src/main/res/values/public.xml | tr '.-' '__' > "$A/pinned.txt"
awk 'FILENAME ~ /pinned.txt$/ { pin[$1" "$2]=1; next }
  FILENAME ~ /ids.txt$/ { id[$1" "$2]=$3; next }
  /class [A-Za-z_]+/ { match($0, /class [A-Za-z_]+/); cls=substr($0, RSTART+6, RLENGTH-6) }
  /static (final )?int [A-Za-z0-9_]+ *= *0x/ { match($0, /int [A-Za-z0-9_]+/); f=substr($0, RSTART+4, RLENGTH-4)
    match($0, /0x[0-9a-fA-F]+/); v=tolower(substr($0, RSTART, RLENGTH))
    if ((cls" "f) in pin && id[cls" "f] != v) { printf "android-prepare: R.%s.%s = %s but resources.ap_ has %s\n", cls, f, v, (id[cls" "f] ? id[cls" "f] : "nothing") > "/dev/stderr"; bad=1 } }
  END { exit bad }' "$A/pinned.txt" "$A/ids.txt" "$RJ"

# 6. Library R classes (AARs ship only R.txt with 0x0 placeholders): real ids from the table,
#    styleable arrays rebuilt from attr ids and re-sorted (obtainStyledAttributes needs ascending ids).
for d in "$A"/aar/*; do
  [ -s "$d/R.txt" ] || continue
  lp=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  mkdir -p "$A/rsrc/${lp//.//}"
  awk -v pkg="$lp" '
    function hex(s,   i, c, v) { v=0; s=tolower(s); sub(/^0x/, "", s)
      for (i=1; i<=length(s); i++) { c=index("0123456789abcdef", substr(s,i,1))-1; v=v*16+c } return v }
    function look(t, n) { if ((t" "n) in id) return hex(id[t" "n]); miss++; return 2130706432 + 65535*256 + miss }
    FNR==NR { id[$1" "$2]=$3; next }
    $1=="int[]" { s=$3; ns++; sn[ns]=s; line=$0; sub(/^[^{]*\{/, "", line); sub(/\}.*/, "", line); gsub(/ /, "", line)
                  na[s]=(line=="") ? 0 : split(line, tmp, ","); for (i=1; i<=na[s]; i++) raw[s,i-1]=hex(tmp[i]); next }
    $1=="int" && $2=="styleable" {
                  # the styleable this index belongs to: longest declared styleable that is a prefix
                  best=""; for (k=1; k<=ns; k++) if (index($3, sn[k]"_")==1 && length(sn[k])>length(best)) best=sn[k]
                  an[best,$4]=substr($3, length(best)+2); next }
    $1=="int" { if (!($2 in seen)) { seen[$2]=1; nt++; tl[nt]=$2 } c=++cnt[$2]; fld[$2,c]=$3; next }
    END {
      printf "package %s;\n\n/** Generated by android-prepare.sh from the AAR R.txt and resources.ap_. */\npublic final class R {\n  private R() {}\n", pkg
      for (t=1; t<=nt; t++) { ty=tl[t]; printf "  public static final class %s {\n", ty
        for (c=1; c<=cnt[ty]; c++) printf "    public static int %s = 0x%08x;\n", fld[ty,c], look(ty, fld[ty,c])
        printf "  }\n" }
      if (ns) { printf "  public static final class styleable {\n"
        for (k=1; k<=ns; k++) { s=sn[k]; m=na[s]
          for (i=0; i<m; i++) { a=an[s,i]; v=raw[s,i]; ord[i]=i
            if (v==0 || v>=2130706432) v=look("attr", a); val[i]=v }
          for (i=1; i<m; i++) { x=ord[i]; j=i-1; while (j>=0 && val[ord[j]]>val[x]) { ord[j+1]=ord[j]; j-- } ord[j+1]=x }
          printf "    public static int[] %s = {", s
          for (i=0; i<m; i++) printf "%s0x%08x", (i ? ", " : " "), val[ord[i]]
          printf " };\n"
          for (i=0; i<m; i++) if (an[s,ord[i]] != "") printf "    public static int %s_%s = %d;\n", s, an[s,ord[i]], i
        }
        printf "  }\n" }
      printf "}\n"
      if (miss) printf "android-prepare: %s: %d R.txt symbols not in resources.ap_ (given unused ids)\n", pkg, miss > "/dev/stderr"
    }' "$A/ids.txt" "$d/R.txt" > "$A/rsrc/${lp//.//}/R.java"
done
"$JAVA_BIN/javac" -nowarn -d "$T/classes" $(find "$A/rsrc" -name R.java)

# 7. Robolectric finds manifest, resource apk and assets through this file on the test class path.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$A/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
EOF
echo "android-prepare: $(ls "$T"/androidx | wc -l) androidx artifacts, $(wc -l < "$A/ids.txt") resources, $(find "$A/rsrc" -name R.java | wc -l) library R classes"
