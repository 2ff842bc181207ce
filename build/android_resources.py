#!/usr/bin/env python3
"""The Android build step for plain Maven, run in generate-sources (there is no Android SDK or
Gradle here; Debian's aapt makes R).

- Unpacks each AAR that Maven copied to target/aars (target/test-aars for the tests' own) and
  puts its classes into target/classes (target/test-classes), so javac and surefire see them.
- Copies each AAR's resources, rewritten where aapt 1 and the API 29 framework can't read them.
- Merges the AARs' manifests into the app's: target/AndroidManifest.xml.
- Runs aapt once for the app and every library package: R classes in
  target/generated-sources/r and the resource package target/app-resources.ap_.

Usage: android_resources.py <project dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
TOOLS = 'http://schemas.android.com/tools'
for prefix, uri in (('android', ANDROID), ('tools', TOOLS), ('app', 'http://schemas.android.com/apk/res-auto'),
                    ('aapt', 'http://schemas.android.com/aapt')):
    ET.register_namespace(prefix, uri)
A = '{%s}' % ANDROID

project = os.path.abspath(sys.argv[1])
target = os.path.join(project, 'target')
unpacked = os.path.join(target, 'aar')
rewritten = os.path.join(target, 'aar-res')


def aars(folder):
    return sorted(name for name in os.listdir(folder) if name.endswith('.aar')) if os.path.isdir(folder) else []


def unpack(folder, names, classes):
    """Unzips each named AAR in folder and its jars' classes into classes; returns the unpacked dirs."""
    dirs = []
    for name in names:
        out = os.path.join(unpacked, name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            aar.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('module-info.class') or entry.startswith('META-INF/versions/'):
                        continue
                    z.extract(entry, classes)
        dirs.append(out)
    return dirs


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True,
                          check=True).stdout
    return set(re.findall(r'android:attr/(\w+):', dump))


def qualifiers(folder):
    return folder.split('-')[1:]


def language(folder):
    q = qualifiers(folder)
    return bool(q) and (q[0].startswith('b+') or re.fullmatch(r'[a-z]{2,3}', q[0]) is not None)


def too_new(folder):
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) >= 30 for q in qualifiers(folder))


PLACEHOLDER_VALUE = {'color': '#ff000000', 'dimen': '0dp', 'bool': 'false', 'integer': '0', 'string': '',
                     'fraction': '0%', 'drawable': '#00000000'}


def expand_macros(text, macros):
    return re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)


def rewrite_values(root, known, macros, dropped_styleable_attrs):
    for parent in root.iter():
        for child in list(parent):
            tag = child.tag
            name = child.get('name', '')
            if tag == 'macro':
                parent.remove(child)
            elif tag == 'id':
                child.tag = 'item'
                child.set('type', 'id')
            elif tag == 'dimen' and (child.text or '').strip().endswith('%'):
                child.tag = 'item'
                child.set('type', 'dimen')
            elif tag == 'item' and name.startswith('android:') and name[8:] not in known:
                parent.remove(child)
            elif tag == 'declare-styleable':
                seen = set()
                for attr in list(child):
                    aname = attr.get('name', '')
                    unknown = aname.startswith('android:') and aname[8:] not in known
                    if aname in seen or unknown:
                        child.remove(attr)
                        if unknown:
                            dropped_styleable_attrs.add((name, aname[8:]))
                        continue
                    seen.add(aname)
                    if aname.startswith('android:'):
                        attr.attrib.pop('format', None)
                        for sub in list(attr):
                            attr.remove(sub)
    for el in root.iter():
        if el.text and '@macro/' in el.text:
            el.text = expand_macros(el.text, macros)


def rewrite_file(root, known, macros):
    for el in root.iter():
        for key in list(el.attrib):
            if key.startswith(A) and key[len(A):] not in known:
                del el.attrib[key]
            elif key.startswith('{%s}' % TOOLS):
                del el.attrib[key]
            elif '@macro/' in el.attrib[key]:
                el.attrib[key] = expand_macros(el.attrib[key], macros)


def rewrite_res(src, dst, known, dropped_styleable_attrs):
    """Copies one library's res folder into dst in a form that aapt 1 with API 29 reads."""
    folders = [f for f in sorted(os.listdir(src)) if not language(f)]
    macros = {}
    for f in folders:
        if f.startswith('values'):
            for x in os.listdir(os.path.join(src, f)):
                for m in ET.parse(os.path.join(src, f, x)).getroot().iter('macro'):
                    macros[m.get('name')] = (m.text or '').strip()
    defined, only_new, used_ids, value_ids = set(), {}, set(), set()
    for f in folders:
        for x in sorted(os.listdir(os.path.join(src, f))):
            path = os.path.join(src, f, x)
            kind = f.split('-')[0]
            if kind == 'values':
                entries = []
                for el in ET.parse(path).getroot():
                    etype = el.get('type') if el.tag == 'item' else el.tag
                    if etype in ('declare-styleable', 'eat-comment', 'macro', None):
                        continue
                    etype = 'array' if etype.endswith('-array') else etype
                    entries.append((etype, el.get('name'), el))
            else:
                entries = [(kind, x.split('.')[0], None)]
            for entry in entries:
                if too_new(f):
                    only_new.setdefault(entry[:2], entry[2])
                else:
                    defined.add(entry[:2])
            if too_new(f):
                continue
            os.makedirs(os.path.join(dst, f), exist_ok=True)
            if not x.endswith('.xml'):
                shutil.copy(path, os.path.join(dst, f, x))
                continue
            text = open(path, encoding='utf-8').read()
            used_ids.update(re.findall(r'"@id/([\w.]+)"', text))
            tree = ET.ElementTree(ET.fromstring(text.encode('utf-8')))
            if kind == 'values':
                rewrite_values(tree.getroot(), known, macros, dropped_styleable_attrs)
                value_ids.update(e.get('name') for e in tree.getroot() if e.get('type') == 'id')
            else:
                rewrite_file(tree.getroot(), known, macros)
            tree.write(os.path.join(dst, f, x), encoding='utf-8', xml_declaration=True)
    extra = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    extra += ['<item type="id" name="%s"/>' % i for i in sorted(used_ids - value_ids)]
    for (etype, name), el in sorted(only_new.items()):
        if (etype, name) in defined:
            continue
        if etype == 'style':
            extra.append('<style name="%s" parent=""/>' % name)
        elif el is None:
            folder = os.path.join(dst, etype)
            os.makedirs(folder, exist_ok=True)
            body = ('<selector xmlns:android="%s"><item android:color="#ff000000"/></selector>' % ANDROID
                    if etype == 'color' else '<color xmlns:android="%s" android:color="#00000000"/>' % ANDROID)
            open(os.path.join(folder, name + '.xml'), 'w').write(body)
        else:
            extra.append('<item type="%s" name="%s">%s</item>' % (etype, name, PLACEHOLDER_VALUE.get(etype, '')))
    extra.append('</resources>')
    os.makedirs(os.path.join(dst, 'values'), exist_ok=True)
    open(os.path.join(dst, 'values', 'zz_build_added.xml'), 'w').write('\n'.join(extra))


def merge_element(into, other):
    """Adds to into each child of other that into lacks (by tag and android:name); into wins."""
    for child in other:
        if child.get('{%s}node' % TOOLS) == 'remove':
            continue
        key = (child.tag, child.get(A + 'name'))
        same = [c for c in into if (c.tag, c.get(A + 'name')) == key]
        if same and key[1] is not None:
            merge_element(same[0], child)
        elif not same or child.tag in ('intent-filter',):
            into.append(child)


def merge_manifests(libs, out):
    app = ET.parse(os.path.join(project, 'src', 'main', 'AndroidManifest.xml')).getroot()
    package = app.get('package')
    application = app.find('application')
    for lib in libs:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        text = open(path, encoding='utf-8').read().replace('${applicationId}', package)
        root = ET.fromstring(text.encode('utf-8'))
        lib_package = root.get('package')
        for el in root.iter():
            name = el.get(A + 'name')
            if name and name.startswith('.') and el.tag in ('activity', 'service', 'receiver', 'provider'):
                el.set(A + 'name', lib_package + name)
            for key in [k for k in el.attrib if k.startswith('{%s}' % TOOLS)]:
                del el.attrib[key]
        for child in root:
            if child.tag in ('uses-permission', 'permission'):
                merge_element(app, [child])
            elif child.tag == 'application':
                merge_element(application, child)
    for el in app.iter():
        for key in [k for k in el.attrib if k.startswith('{%s}' % TOOLS)]:
            del el.attrib[key]
    ET.ElementTree(app).write(out, encoding='utf-8', xml_declaration=True)
    return package


def alias_styleables(r_dir, dropped):
    """Library code still reads R.styleable.<S>_android_<attr> for attributes API 29 lacks; each
    such field is pointed at the library's own attribute of that name."""
    for folder, _, files in os.walk(r_dir):
        for f in files:
            path = os.path.join(folder, f)
            text = open(path, encoding='utf-8').read()
            added = []
            for styleable, attr in sorted(dropped):
                own = re.search(r'int %s_%s\s*=\s*(\d+);' % (styleable, attr), text)
                alias = '%s_android_%s' % (styleable, attr)
                if own and not re.search(r'int %s\s*=' % alias, text):
                    added.append('        public static final int %s = %s;\n' % (alias, own.group(1)))
            if added:
                text = re.sub(r'(public static final class styleable \{\n)', lambda m: m.group(1) + ''.join(added),
                              text)
                open(path, 'w', encoding='utf-8').write(text)


def main():
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    shutil.rmtree(unpacked, ignore_errors=True)
    main_aars = aars(os.path.join(target, 'aars'))
    libs = unpack(os.path.join(target, 'aars'), main_aars, classes)
    test_aars = os.path.join(target, 'test-aars')
    unpack(test_aars, [name for name in aars(test_aars) if name not in main_aars], test_classes)

    known = framework_attrs()
    dropped = set()
    shutil.rmtree(rewritten, ignore_errors=True)
    res_dirs, packages = [], []
    for lib in libs:
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(rewritten, os.path.basename(lib))
            rewrite_res(res, dst, known, dropped)
            res_dirs.append(dst)
        r_txt = os.path.join(lib, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(ET.parse(os.path.join(lib, 'AndroidManifest.xml')).getroot().get('package'))
    manifest = os.path.join(target, 'AndroidManifest.xml')
    package = merge_manifests(libs, manifest)

    r_dir = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-S', os.path.join(project, 'src', 'main', 'res')]
    for d in res_dirs:
        command += ['-S', d]
    command += ['-I', FRAMEWORK, '-J', r_dir, '-F', os.path.join(target, 'app-resources.ap_'),
                '--extra-packages', ':'.join(sorted(set(packages) - {package}))]
    subprocess.run(command, check=True)
    alias_styleables(r_dir, dropped)


if __name__ == '__main__':
    main()
