#!/bin/bash
# Run by exec-maven-plugin in generate-sources:  android-res.sh <basedir> <build-dir>
# Expects *.aar copied by maven-dependency-plugin (copy-dependencies, includeTypes aar) into
# <build-dir>/aar (compile/runtime scope) and <build-dir>/aar-test (test scope, e.g. robolectric's androidx.test:monitor).
#  1. explodes each x.aar into x/ and unzips its classes.jar (+ libs/*.jar) into target/classes
#     (test AARs: into target/test-classes)
#  2. builds target/assets (src/main/assets + a zip of each src/main/webapps/<app>/ + md5.json)
#  3. runs Debian aapt over src/main/res + every AAR res/ dir: R.java for the app namespace com.rentedex.cmp
#     (the manifest package is the applicationId) and
#     every AAR package (--extra-packages) into target/generated-sources/r, resources apk target/resources.ap_
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

explode() { # explode every $1/*.aar into $1/<name>/ and print those dirs
  for a in "$1"/*.aar; do
    if [ -f "$a" ]; then rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; echo "${a%.aar}"; fi
  done
}
unjar() { # $1 = aar dir, $2 = destination
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

# assets: src/main/assets as it is, plus one zip per preset web app folder under src/main/webapps
rm -rf "$target/assets"; mkdir -p "$target/assets"
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$target/assets/"; fi
# (the cmp app gets Cordova's own cordova.js from the npm package at js/cordova/android/, as the
# Cordova CLI copies it into an app); md5.json maps each preset's appId to {filename, name, md5}
# of its zip, for CMPCheckUpdateManager
rm -rf "$target/webapps"; mkdir -p "$target/webapps"; md5s=()
for d in "$base"/src/main/webapps/*/; do
  if [ -d "$d" ]; then
    n=$(basename "$d"); cp -r "$d" "$target/webapps/$n"
    if [ "$n" = cmp ]; then
      tar -xzf "$target/npm/cordova-android-7.1.4.tgz" -O package/bin/templates/project/assets/www/cordova.js \
        > "$target/webapps/cmp/js/cordova/android/cordova.js"
    fi
    find "$target/webapps/$n" -exec touch -d 2000-01-01T00:00:00Z {} +   # same files => same zip, same md5
    jar --create --no-manifest --file "$target/assets/$n.zip" -C "$target/webapps/$n" .
    id=$(sed -n 's/.*"appId"[[:space:]]*:[[:space:]]*"\([^"]*\)".*/\1/p' "$d/manifest.json" | head -1)
    md5s+=("\"$id\":{\"filename\":\"$n.zip\",\"name\":\"$n\",\"md5\":\"$(md5sum "$target/assets/$n.zip" | cut -d' ' -f1)\"}")
  fi
done
(IFS=,; echo "{${md5s[*]}}") > "$target/assets/md5.json"

pkgs=(); res=(-S "$base/src/main/res")
while IFS= read -r d; do
  unjar "$d" "$target/classes"
  pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done < <(explode "$target/aar")
while IFS= read -r d; do unjar "$d" "$target/test-classes"; done < <(explode "$target/aar-test")

extra=$(printf '%s\n' "${pkgs[@]}" com.almetix.iappoffice me.nereo.multi_image_selector | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$target/assets" \
  -I "$fw" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package com.rentedex.cmp \
  --extra-packages "$extra"
# the app keeps its own com.rentedex.cmp.Manifest (first commit): drop aapt's copy
rm -f "$target/generated-sources/r/com/rentedex/cmp/Manifest.java"
