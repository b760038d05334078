#!/usr/bin/env python3
"""Build step (Maven's generate-sources): unpacks the AARs that maven-dependency-plugin copied,
puts their classes on the class path (target/classes), and has Debian's aapt 1 make R for the app,
its SDK and each library package, and the resource apk that Robolectric loads.
aapt 1 reads the libraries' resources in a copy mended for it (mend() below).
Usage: python3 build/resources.py <folder of the copied AARs> <target folder>"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
aars, target = (os.path.abspath(a) for a in sys.argv[1:3])
root = os.getcwd()
work = os.path.join(target, 'aar-res')
classes = os.path.join(target, 'classes')
shutil.rmtree(work, ignore_errors=True)
os.makedirs(classes, exist_ok=True)

NEW_FOLDER = re.compile(r'-v(\d+)$')
ATTR_FORMAT = re.compile(r'(<attr\b[^>]*?)\s+format="[^"]*"([^>]*\bname="android:[^"]*")')
ATTR_FORMAT_AFTER = re.compile(r'(<attr\b[^>]*\bname="android:[^"]*"[^>]*?)\s+format="[^"]*"')
ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*/>')
LSTAR = re.compile(r'<attr name="android:lStar"\s*/>')
NEW_ID = re.compile(r'@\+id/([A-Za-z0-9_]+)')


def mend(text):
    text = ID_TAG.sub(r'<item type="id" name="\1"/>', text)
    text = LSTAR.sub('<attr name="android_lStar" format="float"/>', text)
    text = ATTR_FORMAT.sub(r'\1\2', text)
    return ATTR_FORMAT_AFTER.sub(r'\1', text)


packages, res_dirs, ids = [], [], set()
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(work, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        aar.extractall(out)
    jars = ['classes.jar']
    if os.path.isdir(os.path.join(out, 'libs')):
        jars += ['libs/' + j for j in sorted(os.listdir(os.path.join(out, 'libs'))) if j.endswith('.jar')]
    for jar in jars:
        path = os.path.join(out, jar)
        if os.path.exists(path):
            with zipfile.ZipFile(path) as z:
                z.extractall(classes, [m for m in z.namelist() if not m.startswith('META-INF/')])
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    if package not in packages:
        packages.append(package)
    for folder in os.listdir(res):
        level = NEW_FOLDER.search(folder)
        if level and int(level.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
            continue
        for file in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, file)
            if not file.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            ids.update(NEW_ID.findall(text))
            if folder.startswith('values'):
                open(path, 'w', encoding='utf-8').write(mend(text))
    res_dirs.append(res)

# every @+id/ of the libraries declared once, so that forward @id/ references resolve
id_res = os.path.join(work, 'ids', 'res', 'values')
os.makedirs(id_res)
with open(os.path.join(id_res, 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    f.write('</resources>\n')

r_dir = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-S', os.path.join(root, 'src', 'main', 'res')]
for res in res_dirs + [os.path.dirname(id_res)]:
    command += ['-S', res]
command += ['-I', FRAMEWORK, '-J', r_dir, '-F', apk,
            '--extra-packages', ':'.join(packages + ['com.renvelia.sdk_android'])]
subprocess.run(command, check=True)

# Robolectric reads the binary resources through this file on the test class path
config = os.path.join(target, 'test-config', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.renvelia.android\n'
            % (apk, manifest))
