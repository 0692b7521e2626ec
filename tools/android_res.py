#!/usr/bin/env python3
"""Prepares the Android libraries and resources for the Maven build.

Unpacks each AAR that maven-dependency-plugin copied into <target>/aar, puts its classes
(classes.jar and libs/*.jar) into <target>/classes so that they are on the compile and test
class path (those of the test AARs in <target>/aar-test into <target>/test-classes), copies its res/ with the rewrites that aapt v1 needs (folders for APIs above 29 left out), links src/main/res with
the libraries' res against Debian's framework-res.apk into R classes and a resources apk,
and writes the test_config.properties through which Robolectric finds them.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def rewrite_values(text):
    text = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def fix_styleable(m):
        body, seen, out = m.group(2), set(), []
        for attr in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', body, re.S):
            a = attr.group(0)
            name = re.search(r'name="([^"]+)"', a).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith('android:'):
                a = '<attr name="%s"/>' % name
            out.append(a)
        return m.group(1) + '\n'.join(out) + m.group(3)

    return re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', fix_styleable, text, flags=re.S)


def copy_res(src, dst):
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        # A folder for a newer API than the framework that aapt links against can't be linked.
        version = re.search(r'-v(\d+)$', rel)
        if version and int(version.group(1)) > 29:
            continue
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            s, d = os.path.join(root, f), os.path.join(dst, rel, f)
            if f.endswith('.xml'):
                text = open(s, encoding='utf-8').read()
                if rel.split(os.sep)[0].split('-')[0] == 'values':
                    text = rewrite_values(text)
                else:
                    text = text.replace('"@id/', '"@+id/')
                open(d, 'w', encoding='utf-8').write(text)
            else:
                shutil.copyfile(s, d)


def extract_classes(z, out):
    for entry in z.namelist():
        if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
            with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                for member in jar.namelist():
                    # Kotlin finds a library's top-level functions through its .kotlin_module.
                    if (member.endswith('.class') and not member.startswith('META-INF/')) \
                            or member.endswith('.kotlin_module'):
                        jar.extract(member, out)


def main(basedir, target):
    aar_dir, res_out = os.path.join(target, 'aar'), os.path.join(target, 'aar-res')
    classes = os.path.join(target, 'classes')
    gen = os.path.join(target, 'generated-sources', 'r')
    for d in (res_out, gen):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            extract_classes(z, classes)
            has_res = any(e.startswith('res/') and not e.endswith('/') for e in z.namelist())
            if has_res:
                tmp = os.path.join(target, 'aar-tmp', name)
                shutil.rmtree(tmp, ignore_errors=True)
                z.extractall(tmp, [e for e in z.namelist() if e.startswith('res/') or e == 'AndroidManifest.xml'])
                copy_res(os.path.join(tmp, 'res'), os.path.join(res_out, name))
                res_dirs.append(os.path.join(res_out, name))
                manifest = open(os.path.join(tmp, 'AndroidManifest.xml'), encoding='utf-8').read()
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    for aar in sorted(glob.glob(os.path.join(target, 'aar-test', '*.aar'))):
        with zipfile.ZipFile(aar) as z:
            extract_classes(z, os.path.join(target, 'test-classes'))
    manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-S', os.path.join(basedir, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(basedir, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk, '--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=com.example.smartdriver\n' % (apk, manifest, assets))


if __name__ == '__main__':
    main(os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2]))
