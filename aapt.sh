#!/usr/bin/env bash
# Compiles src/main/res and the libraries' res/ with aapt: R.java for the app and each library package,
# and the resource apk that Robolectric loads (its path goes into test_config.properties).
set -e
cd "$(dirname "$0")"
out=target; gen=$out/generated-sources/r; mkdir -p $gen $out/test-classes/com/android/tools $out/classes
res=(-S src/main/res); pkgs=()
for a in $out/aar/*.aar; do   # each AAR: its classes onto the class path, its res/ into aapt
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  [ -f "$d/classes.jar" ] && (cd $out/classes && jar xf "$OLDPWD/$d/classes.jar")
done
for d in $out/aar/*/; do   # androidx res would clash with the support library's: their classes need none
  case $d in $out/aar/androidx.*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res") && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $gen -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages $extra} -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.app
P
