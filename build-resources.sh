#!/bin/sh
# Run by Maven in target/: AAR classes into classes/; aapt makes each R and app.apk for Robolectric.
set -e
mkdir -p aars gen classes
packages=
res=
for a in dependency/*.aar; do
    d=aars/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
    packages=$packages:$(sed -n 's/.*package="\([A-Za-z0-9._]*\)".*/\1/p' "$d/AndroidManifest.xml")
    # The support libraries' res clashes with androidx's.
    case $a in dependency/com.android.support.*) ;; *) [ ! -d "$d/res" ] || res="$res -S $d/res" ;; esac
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -J gen -F app.apk
javac -nowarn -d classes $(find gen -name R.java)
