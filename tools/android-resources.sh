#!/bin/sh
# Unpacks the support library AARs, builds the asset databases and runs aapt over the app's and
# the AARs' resources, so that R classes are generated and Robolectric gets the resource table.
# Usage: android-resources.sh <basedir> <build dir> <framework-res.apk>
set -e
base="$1"
out="$2"
framework="$3"

res_args=""
packages="org.brivelor.lib"

jar_classes() { # jar_classes <jar> <classes dir>; unzip exits 11 when no META-INF entry was there to skip
    unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
}

unpack() { # unpack <aar> <classes dir>
    name=$(basename "$1" .aar)
    dir="$out/aar-unpacked/$name"
    rm -rf "$dir"
    mkdir -p "$dir" "$2"
    unzip -q -o "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        jar_classes "$dir/classes.jar" "$2"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args="$res_args -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
    return 0
}

for aar in "$out"/aar/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$out/classes"
done
for aar in "$out"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    [ -f "$out/aar/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar)
    mkdir -p "$out/aar-unpacked/$name" "$out/test-classes"
    unzip -q -o "$aar" -d "$out/aar-unpacked/$name"
    [ -f "$out/aar-unpacked/$name/classes.jar" ] && jar_classes "$out/aar-unpacked/$name/classes.jar" "$out/test-classes"
done

assets="$out/assets"
rm -rf "$assets"
mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
for sql in "$base"/src/main/sql/*.sql; do
    [ -f "$sql" ] || continue
    db="$assets/$(basename "$sql" .sql).db"
    rm -f "$db"
    sqlite3 "$db" < "$sql"
done

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $res_args \
    -I "$framework" \
    -A "$assets" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" \
    --extra-packages "$packages"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
PROPS
