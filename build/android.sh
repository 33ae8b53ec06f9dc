#!/usr/bin/env bash
# Android part of the build, run by Maven (generate-sources) after the AARs are unpacked into
# target/aars: puts their classes.jar together on the class path (target/aar-classes.jar), makes the
# R classes and the resource apk with Debian's aapt, and points Robolectric at the manifest and apk.
# Maven puts no AAR on a class path; their classes go to target/classes, which is on every one.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

python3 - <<'PY'
import pathlib, re, shutil, zipfile
out = pathlib.Path('target/aar')
shutil.rmtree(out, ignore_errors=True)
for aar in pathlib.Path('target/aars').glob('*.aar'):
    with zipfile.ZipFile(aar) as z:
        z.extractall(out / aar.stem, [n for n in z.namelist()
                                      if n in ('classes.jar', 'AndroidManifest.xml') or n.startswith('res/')])
    jar = out / aar.stem / 'classes.jar'
    if jar.exists():
        with zipfile.ZipFile(jar) as z:
            z.extractall('target/classes', [n for n in z.namelist() if not n.startswith('META-INF/')
                                            or n.endswith('.kotlin_module')])  # Kotlin finds top-level functions by it
# Debian's aapt is aapt 1: it writes an id as <item type="id">, not <id>
for values in out.glob('*/res/values*/*.xml'):
    values.write_text(re.sub(r'<id\b', '<item type="id"', values.read_text()))
# the test class path: androidx.test:monitor (an AAR that Robolectric brings)
for aar in pathlib.Path('target/aars-test').glob('*.aar'):
    with zipfile.ZipFile(aar) as z:
        jar = pathlib.Path('target/aars-test', aar.stem, 'classes.jar')
        z.extract('classes.jar', jar.parent)
    with zipfile.ZipFile(jar) as z:
        z.extractall('target/test-classes', [n for n in z.namelist() if not n.startswith('META-INF/')])
PY

# the app's R packages (the ones its code imports R from), then each AAR's package
packages=com.vi.db:com.mc.gates.ad_api:com.mc.gates.ad_turbo:com.garreza.image6.app:com.libPay.WeChat
res=(-S src/main/res)
for dir in $T/aar/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
# The hand-written R tables' ids are the ones code reads at run time (e.g. appcompat's
# abc_vector_test): pin them (public.xml) for the resources that exist here.
python3 - "${res[@]}" <<'PY'
import pathlib, re, sys
defined = set()
for res in map(pathlib.Path, sys.argv[2::2]):
    for d in res.iterdir():
        kind = d.name.split('-')[0]
        for f in d.iterdir():
            if kind != 'values':
                defined.add((kind, f.name.split('.')[0]))
            else:
                defined.update(re.findall(r'<(\w+) name="(\w+)"', f.read_text()))
pins = {}
for f in pathlib.Path('src/main/java').rglob('R$*.java'):
    kind = f.stem.split('$', 1)[1]
    for name, value in re.findall(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', f.read_text()):
        # the one table whose drawables say type 0x08 disagrees with all the others (0x07)
        if (kind, name) in defined and not (kind == 'drawable' and int(value, 0) >> 16 != 0x7f07):
            pins[kind, name] = int(value, 0)
out = pathlib.Path('target/public-res/values')
out.mkdir(parents=True, exist_ok=True)
(out / 'public.xml').write_text('<resources>\n' + ''.join(
    '    <public type="%s" name="%s" id="0x%08x" />\n' % (k + (v,)) for k, v in sorted(pins.items())) + '</resources>\n')
PY
res+=(-S $T/public-res)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    "${res[@]}" --extra-packages "$packages" -I $FRAMEWORK -F $T/resources.ap_

# The tree holds some R tables by hand (top-level R$x classes); they keep their values, so the
# generated R leaves those nested classes out.
python3 - <<'PY'
import pathlib, re
for f in pathlib.Path('src/main/java').rglob('R$*.java'):
    r = pathlib.Path('target/generated-sources/r') / f.parent.relative_to('src/main/java') / 'R.java'
    if r.exists():
        kind = f.stem.split('$', 1)[1]
        text = r.read_text()
        text = re.sub(r'\n    public static final class %s \{.*?\n    \}\n' % kind, '\n', text, flags=re.S)
        r.write_text(text)
PY

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/resources.ap_
android_custom_package=com.welletec.faceplus
PROPS
