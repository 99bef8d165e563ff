#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR libraries that the dependency plugin copied to
target/aars, puts their classes on the class path (target/classes, test AARs in target/test-classes), rewrites their
res/ into a form that Debian's aapt reads, and runs aapt once to make every R class and target/resources.ap_.
It also writes the file through which Robolectric finds the manifest and the resources."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src/main/res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# R packages that the app's code imports besides its own
OWN_PACKAGES = ["com.base.framework", "com.base.corner"]
TEST_AARS = ("monitor-",)
SKIPPED_QUALIFIERS = re.compile(r"-v3[0-5]\b")


def newest(paths):
    return max((os.path.getmtime(p) for p in paths if os.path.exists(p)), default=0)


def inputs():
    files = [os.path.abspath(__file__), os.path.join(ROOT, "pom.xml"), MANIFEST]
    for top in (APP_RES, os.path.join(ROOT, "src/main/assets")):
        for d, _, names in os.walk(top):
            files += [os.path.join(d, n) for n in names]
            files.append(d)
    return files + glob.glob(os.path.join(T, "aars", "*.aar"))


def unpack_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith("/") or n == "module-info.class" or n.startswith("META-INF/versions/"):
                continue
            if n.startswith("META-INF/") and not n.endswith(".kotlin_module") and "/services/" not in n:
                continue
            z.extract(n, dest)


def rewrite_values(text, macros):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro\s+name=\"[^\"]+\">[^<]*</macro>\s*", "", text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')

    def styleable(m):
        body, seen = re.sub(r"<!--.*?-->", "", m.group(2), flags=re.S), set()
        out = []
        for a in re.finditer(r"<attr\b[^>]*?(/>|>.*?</attr>)", body, re.S):
            tag = a.group(0)
            name = re.search(r'name="([^"]+)"', tag).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith("android:"):
                tag = re.sub(r'\s+format="[^"]*"', "", tag)
            out.append(tag)
        return m.group(1) + "\n".join(out) + "</declare-styleable>"

    text = re.sub(r"(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>", styleable, text, flags=re.S)
    return apply_macros(text, macros)


def apply_macros(text, macros):
    return re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros.get(m.group(1), m.group(0)), text)


def copy_res(src, dest, macros):
    for folder in sorted(os.listdir(src)):
        if SKIPPED_QUALIFIERS.search(folder):
            continue
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            out = os.path.join(dest, folder, f)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            if folder.startswith("values"):
                text = rewrite_values(text, macros)
            else:
                text = apply_macros(text, macros)
                text = re.sub(r"android:lStar=\"[^\"]*\"", "", text)
                if folder.startswith("layout"):
                    text = re.sub(r'"@id/', '"@+id/', text)
            open(out, "w", encoding="utf-8").write(text)


def main():
    stamp = os.path.join(T, "resources.stamp")
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest(inputs()):
        return
    shutil.rmtree(os.path.join(T, "aar"), ignore_errors=True)
    shutil.rmtree(os.path.join(T, "generated-sources", "r"), ignore_errors=True)
    res_dirs, packages, macros = [], list(OWN_PACKAGES), {}
    aars = sorted(glob.glob(os.path.join(T, "aars", "*.aar")))
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        classes = os.path.join(T, "test-classes" if name.startswith(TEST_AARS) else "classes")
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                unpack_classes(jar, classes)
        for values in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
            for m in re.finditer(r"<macro\s+name=\"([^\"]+)\">([^<]*)</macro>", open(values, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", name)
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if package not in packages:
            packages.append(package)
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            dest = os.path.join(T, "aar-res", name)
            shutil.rmtree(dest, ignore_errors=True)
            copy_res(os.path.join(out, "res"), dest, macros)
            res_dirs.append(dest)
    gen = os.path.join(T, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", APP_RES]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(packages), "-J", gen,
            "-F", os.path.join(T, "resources.ap_")]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit(r.returncode)
    config = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.rentevio.app\n"
                % (MANIFEST, os.path.join(T, "resources.ap_")))
    open(stamp, "w").close()


if __name__ == "__main__":
    main()
