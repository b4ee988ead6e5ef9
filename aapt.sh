#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class paths, links all resources with Debian's aapt and writes the
# file by which Robolectric finds the manifest and the linked resources.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/test-classes/com/android/tools

unpack() { # $1: folder under target/aars, $2: where the classes go
  for a in $t/aars/$1/*.aar; do
    d=$t/aar/$(basename $a .aar)
    mkdir -p $d && unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f $j ]; then unzip -qo $j -d $2; fi
    done
  done
}
unpack test $t/test-classes
rm -rf $t/aar
unpack main $t/classes

res=() pkgs=()
for d in $t/aar/*; do
  if [ -d $d/res ]; then
    # Debian's aapt reads neither <id name=…/> nor a format on an android: attr in a styleable,
    # and refuses forward references to ids.
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S $d/res)
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ "$p" = androidx.cardview ] || pkgs+=($p)
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" -A src/main/assets -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# The app ships its own R, whose ids public.xml keeps; aapt writes none for androidx.cardview.
rm $t/generated-sources/r/com/torbevia/pricechecker/R.java

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.torbevia.pricechecker\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
