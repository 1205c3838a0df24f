#!/usr/bin/env bash
# Build step for Maven (generate-sources): unpacks the AAR dependencies, puts their classes on the
# class path, compiles the resources with Debian's aapt into R.java and the resource apk that
# Robolectric reads, and makes a copy of android-all without android/os/Build* for surefire.
# Arguments: the project folder, the android-all jar, the framework-res.apk to link against.
set -e
base=$1 androidAll=$2 framework=$3
rm -rf aar generated-sources/r && mkdir -p aar classes test-aar-classes generated-sources/r test-classes/com/android/tools
unpack() { # $1: the .aar, $2: where its classes go
    local d=aar/$(basename "$1" .aar)
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        packages="$packages:$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
    return 0
}
res= packages=
for f in aars/*.aar; do unpack "$f" classes; done
for f in test-aars/*.aar; do [ -f "$f" ] && unpack "$f" test-aar-classes; done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -I "$framework" -J generated-sources/r --extra-packages "${packages#:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.draletor.nexus
PROPS
if [ ! -f android-all-nobuild.jar ]; then
    cp "$androidAll" android-all-nobuild.jar
    zip -qd android-all-nobuild.jar 'android/os/Build.class' 'android/os/Build$*.class'
fi
