#!/usr/bin/env python3
"""Links the app's resources with its AAR libraries for Robolectric (run by Maven at generate-sources).

Unpacks each AAR that Maven copied to target/aar (classes into target/classes, test-only AARs into
target/test-classes), compiles every res folder with aapt2, links them against Debian's
framework-res.apk into target/resources.ap_, writes each library's R class with the linked ids and
points Robolectric at the manifest and the linked resources. The app's own R.java is committed.
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1])
target = os.path.join(base, 'target')
framework = '/usr/share/android-framework-res/framework-res.apk'
# Libraries whose resources other libraries override come first: with -R the last one wins.
LAST = ['appcompat-resources', 'appcompat', 'material']
# MaterialBetterSpinner only needs this one's classes; its resources repeat androidx.core's.
CLASSES_ONLY = ['support-compat']


def aars(scope):
    folder = os.path.join(target, 'aar', scope)
    return sorted(f for f in os.listdir(folder) if f.endswith('.aar')) if os.path.isdir(folder) else []


def artifact(aar):
    return re.sub(r'-[0-9][^-]*(-[^-]*)?\.aar$', '', aar)


def unpack(scope, aar, classes):
    out = os.path.join(target, 'aar-x', aar[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(target, 'aar', scope, aar)) as z:
            z.extractall(out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if n.endswith('.class')])
    return out


def aapt2(*args):
    subprocess.run(['aapt2', *args], check=True)


def main():
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    compiled = os.path.join(target, 'res')
    assets = os.path.join(target, 'assets')
    for d in (classes, test_classes, compiled):
        os.makedirs(d, exist_ok=True)
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)

    main_aars = aars('main')
    for aar in aars('test'):
        if aar not in main_aars:
            unpack('test', aar, test_classes)

    libraries, symbols = [], []
    for aar in sorted(main_aars, key=lambda a: LAST.index(artifact(a)) if artifact(a) in LAST else -1):
        out = unpack('main', aar, classes)
        if artifact(aar) in CLASSES_ONLY:
            continue
        if os.path.isdir(os.path.join(out, 'assets')):
            shutil.copytree(os.path.join(out, 'assets'), assets, dirs_exist_ok=True)
        res = os.path.join(out, 'res')
        flat = os.path.join(compiled, aar[:-4] + '.zip')
        if os.path.isdir(res) and os.listdir(res):
            if not os.path.isfile(flat):
                aapt2('compile', '--dir', res, '-o', flat)
            libraries.append(flat)
        library_r = os.path.join(out, 'R.txt')
        package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
        if os.path.isfile(library_r) and os.path.getsize(library_r):
            symbols.append((package, library_r))

    app_flat = os.path.join(compiled, 'app.zip')
    aapt2('compile', '--dir', os.path.join(base, 'src/main/res'), '-o', app_flat)
    if os.path.isdir(os.path.join(base, 'src/main/assets')):
        shutil.copytree(os.path.join(base, 'src/main/assets'), assets, dirs_exist_ok=True)

    manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    linked = os.path.join(target, 'R.txt')
    args = ['link', '--auto-add-overlay', '--manifest', manifest, '-I', framework]
    for flat in libraries + [app_flat]:
        args += ['-R', flat]
    aapt2(*args, '-A', assets, '--output-text-symbols', linked, '-o', apk)

    write_library_r(linked, symbols)

    config = os.path.join(test_classes, 'com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=yeah.deepsan.dhbvn\n'
                % (manifest, apk))


def write_library_r(linked, symbols):
    """One R class a library package, holding that library's own symbols with the linked ids."""
    ids = {}
    for line in open(linked):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        ids[(typ, name)] = (kind, value)
    root = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(root, ignore_errors=True)
    packages = {}
    for package, library_r in symbols:
        types = packages.setdefault(package, {})
        for line in open(library_r):
            kind, typ, name, _ = line.rstrip('\n').split(' ', 3)
            if (typ, name) in ids:
                kind, value = ids[(typ, name)]
                types.setdefault(typ, {})[name] = '        public static final %s %s = %s;' % (kind, name, value)
    for package, types in packages.items():
        folder = os.path.join(root, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for typ, lines in types.items():
                f.write('    public static final class %s {\n%s\n    }\n' % (typ, '\n'.join(lines.values())))
            f.write('}\n')


main()
