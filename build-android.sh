#!/bin/bash
# Puts the AARs' classes on the classpath, makes R for the app and the AARs with aapt, compiles the AIDL files.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/generated-sources/aidl $T/aar-x
res=() pkgs=(cocos2dxapp.bradaza.bw.com.cocos2dx)
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d $T/classes -x "META-INF/*" 2>/dev/null || [ $? -eq 1 ]; }
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
IFS=: ; extra="${pkgs[*]}" ; unset IFS
# The iQiyi platform plugin stand-in: an APK packaged from stubs/plugin, put into the generated assets.
mkdir -p $T/generated-assets
aapt package -f -M stubs/plugin/AndroidManifest.xml -I $FW -F $T/generated-assets/com.selnorio.sdk.apk
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -A $T/generated-assets -I $FW -F $T/resources.ap_
if [ -d src/main/aidl ]; then
  for f in $(find src/main/aidl -name '*.aidl'); do aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"; done
fi
