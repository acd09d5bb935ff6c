#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR into target/aar/.
# 0. each AAR is unzipped into target/aars/<groupId.artifactId-version>/; 1. aapt (v1) compiles src/main/res + every AAR's res into target/app.ap_ and writes R.java for the
#    app package and for each library package; 2. javac compiles those R classes into target/classes;
# 3. every AAR's classes.jar and libs/*.jar is unzipped into target/classes (compile + test classpath);
# 4. Robolectric's com/android/tools/test_config.properties is written into target/test-classes.
set -euo pipefail
APP_PKG=com.pelvemex.mba.tsoperator
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
pkgs=()
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for f in "$T"/aar/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$T/aars/$n" ] || unzip -qo "$f" -d "$T/aars/$n"
done
for d in "$T"/aars/*/; do
  d=${d%/}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
{ set +x; } 2>/dev/null
# BuildConfig, as Android's build writes it, from the manifest's versionName
VERSION=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
mkdir -p "$T/generated-sources/r/${APP_PKG//.//}"
cat > "$T/generated-sources/r/${APP_PKG//.//}/BuildConfig.java" <<JAVA
package $APP_PKG;
public final class BuildConfig {
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String VERSION_NAME = "$VERSION";
}
JAVA
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/generated-sources/r" -name R.java -o -name BuildConfig.java)
B=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/app.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$APP_PKG
PROPS
