#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for.

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: classes.jar and libs/*.jar
   into target/classes (main) or target/test-classes (test), res/ into target/aar-res (with two mends that
   Debian's aapt needs: <id name=".."/> becomes <item type="id" name=".."/>, and the API-31 attr android:lStar
   is dropped), assets into the merged assets.
2. Merges the app manifest with the libraries' (components, meta-data and permissions; ${applicationId}
   filled in, tools: attributes dropped).
3. Runs aapt over the app's and the libraries' resources: the libraries' R classes (the app's own R.java is
   committed and kept) and the resource package that Robolectric loads.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
APP_ID = 'com.jalvomex.editor.slideshow.songs.record.album'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
A = '{http://schemas.android.com/apk/res/android}'
T = '{http://schemas.android.com/tools}'
ET.register_namespace('android', A[1:-1])
ET.register_namespace('tools', T[1:-1])


def unpack(kind, classes_dir, state):
    libs = []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', kind, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        res_dir = os.path.join(TARGET, 'aar-res', name)
        with zipfile.ZipFile(aar) as z:
            if name not in state:
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        with zipfile.ZipFile(z.open(entry)) as jar:
                            for member in jar.namelist():
                                if not member.endswith('/') and not member.startswith('META-INF/versions/'):
                                    jar.extract(member, classes_dir)
                shutil.rmtree(res_dir, ignore_errors=True)
                for entry in z.namelist():
                    if entry.startswith(('res/', 'assets/')) and not entry.endswith('/') or entry == 'AndroidManifest.xml':
                        z.extract(entry, res_dir)
                mend_res(os.path.join(res_dir, 'res'))
                state.add(name)
        manifest = os.path.join(res_dir, 'AndroidManifest.xml')
        package = ET.parse(manifest).getroot().get('package') if os.path.exists(manifest) else None
        libs.append((name, res_dir, package))
    return libs


def mend_res(res):
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr\s+name="android:lStar"\s*/>', '', new)
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def merge_manifests(libs, out):
    app = ET.parse(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
    root = app.getroot()
    application = root.find('application')
    seen = {(e.tag, e.get(A + 'name')): e for e in list(root) + list(application)}
    for _, res_dir, _ in libs:
        path = os.path.join(res_dir, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        with open(path, encoding='utf-8') as f:
            lib = ET.fromstring(f.read().replace('${applicationId}', APP_ID))
        children = [(root, e) for e in lib if e.tag in ('uses-permission', 'permission')]
        lib_app = lib.find('application')
        if lib_app is not None:
            children += [(application, e) for e in lib_app]
        for parent, e in children:
            key = (e.tag, e.get(A + 'name'))
            if e.get(T + 'node') == 'remove':
                continue
            if key in seen:
                # same component in two manifests (e.g. Firebase's ComponentDiscoveryService): merge its meta-data
                have = {c.get(A + 'name') for c in seen[key]}
                seen[key].extend(c for c in e if c.get(A + 'name') not in have)
                continue
            seen[key] = e
            parent.append(e)
    for e in root.iter():
        for k in [k for k in e.attrib if k.startswith(T)]:
            del e.attrib[k]
    app.write(out, encoding='utf-8', xml_declaration=True)


def aapt(manifest, res_dirs, assets, packages, gen, apk):
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', manifest,
           '-I', FRAMEWORK, '-J', gen, '-F', apk, '-A', assets, '--extra-packages', ':'.join(packages)]
    for d in res_dirs:
        cmd += ['-S', d]
    for _ in range(20):
        p = subprocess.run(cmd, capture_output=True, text=True)
        if p.returncode == 0:
            return
        # the Debian framework is older than the libraries: drop manifest attributes it does not know
        unknown = set(re.findall(r"No resource identifier found for attribute '(\w+)'", p.stderr))
        if not unknown or 'AndroidManifest' not in p.stderr:
            sys.exit('aapt failed:\n' + p.stderr)
        tree = ET.parse(manifest)
        for e in tree.getroot().iter():
            for k in [k for k in e.attrib if k[len(A):] in unknown and k.startswith(A)]:
                del e.attrib[k]
        tree.write(manifest, encoding='utf-8', xml_declaration=True)
    sys.exit('aapt failed')


def main():
    os.makedirs(os.path.join(TARGET, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(TARGET, 'test-classes'), exist_ok=True)
    stamp = os.path.join(TARGET, 'aar-res', 'unpacked.txt')
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    state = set(open(stamp).read().split()) if os.path.exists(stamp) else set()
    libs = unpack('main', os.path.join(TARGET, 'classes'), state)
    libs += unpack('test', os.path.join(TARGET, 'test-classes'), state)
    with open(stamp, 'w') as f:
        f.write('\n'.join(sorted(state)))

    android = os.path.join(TARGET, 'android')
    os.makedirs(android, exist_ok=True)
    assets = os.path.join(android, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    for _, res_dir, _ in libs:
        if os.path.isdir(os.path.join(res_dir, 'assets')):
            shutil.copytree(os.path.join(res_dir, 'assets'), assets, dirs_exist_ok=True)
    app_assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(app_assets):
        shutil.copytree(app_assets, assets, dirs_exist_ok=True)
    os.makedirs(assets, exist_ok=True)

    manifest = os.path.join(android, 'AndroidManifest.xml')
    merge_manifests(libs, manifest)
    res_dirs = [os.path.join(ROOT, 'src', 'main', 'res')]
    res_dirs += [os.path.join(d, 'res') for _, d, _ in libs if os.path.isdir(os.path.join(d, 'res'))]
    # and the engine binding's own R (hl.productor.aveditor.R: BitmapLoader's drawables stand in the app's res)
    packages = sorted({p for _, _, p in libs if p and p != APP_ID} | {'hl.productor.aveditor'})
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    apk = os.path.join(android, 'resources.ap_')
    aapt(manifest, res_dirs, assets, packages, gen, apk)
    # Robolectric lists an asset folder's subfolders only from the zip's directory entries (a phone reads them from
    # the paths), and aapt writes none: add them
    with zipfile.ZipFile(apk, 'a') as z:
        names = [n for n in z.namelist() if n.startswith('assets/')]
        for d in sorted({n[:i + 1] for n in names for i in range(len(n)) if n[i] == '/'} - set(names)):
            z.writestr(d, '')
    # the app's R.java is committed with its ids (public.xml keeps them); don't compile a second one
    os.remove(os.path.join(gen, *APP_ID.split('.'), 'R.java'))

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
                f'android_merged_assets={assets}\nandroid_custom_package={APP_ID}\n')


main()
