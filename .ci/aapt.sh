#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class path) and runs Debian's aapt
# over the app's res and theirs, writing R (<build dir>/generated-sources/r) and <build dir>/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar $T/test-aars/*.aar; do
	n=$(basename "$a" .aar); d=$T/aar/$n
	case "$a" in $T/test-aars/*) [ -f $T/aars/$n.aar ] && continue; out=$T/test-aar-classes ;; *) out=$T/classes ;; esac
	if [ ! -d $d ]; then mkdir -p $d; (cd $d && jar xf "$a"); fi
	[ -f $d/classes.jar ] && (cd $out && jar xf "$d/classes.jar")
	[ $out = $T/classes ] || continue
	[ -d $d/res ] && res+=(-S $d/res)
	if [ -s $d/R.txt ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
rm -rf $T/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -M src/main/AndroidManifest.xml \
	-S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_
# src/main/java holds the app's own Manifest.java.
rm -f $T/generated-sources/r/com/beltetec/Manifest.java
