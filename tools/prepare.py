#!/usr/bin/env python3
"""generate-sources step: stages the sources, unpacks the AARs, filters their resources for aapt v1,
merges the manifest, runs aapt and writes the R classes (the app's packages and each library's)."""
import fnmatch
import glob
import os
import re
import shutil
import subprocess
import zipfile

T = "target"
ANDROID = f"{T}/android"
RGEN = f"{T}/generated-sources/r"
APP_PACKAGE = "com.belrerel.chat"
APP_R_PACKAGES = ["com.chat.base", "com.chat.uikit", "com.chat.login", "com.chat.security", "com.chat.advanced",
                  "com.chat.pinned.message"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MAX_API = 29


def stage_sources():
    excluded = [l.strip() for l in open(f"{T}/excluded.txt") if l.strip()]
    dst = f"{T}/src"
    shutil.rmtree(dst, ignore_errors=True)
    for path in glob.glob("src/main/java/**/*", recursive=True):
        if not path.endswith((".kt", ".java")):
            continue
        skip = False
        for pat in excluded:  # the last matching line decides; "!" brings a path back in
            if fnmatch.fnmatch(path, pat.lstrip("!")):
                skip = not pat.startswith("!")
        if skip:
            continue
        out = os.path.join(dst, os.path.relpath(path, "src/main/java"))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        os.link(path, out) if os.stat(path).st_dev == os.stat(T).st_dev else shutil.copy(path, out)


def unpack(kind, classes_dir):
    out = []
    for aar in sorted(glob.glob(f"{T}/aars/{kind}/*.aar")):
        name = os.path.basename(aar)[:-4]
        d = f"{T}/aars/x/{name}"
        if not os.path.isdir(d):
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
        for jar in [f"{d}/classes.jar"] + glob.glob(f"{d}/libs/*.jar"):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if not n.endswith("/") and not n.startswith("META-INF/versions/"):
                            z.extract(n, classes_dir)
        out.append(d)
    return out


def api_of(dirname):
    m = re.search(r"-v(\d+)$", dirname)
    return int(m.group(1)) if m else 0


def filter_res(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    macros = {}
    for f in glob.glob(f"{src}/values*/*.xml"):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for sub in os.listdir(src):
        if api_of(sub) > MAX_API:
            continue
        for f in glob.glob(f"{src}/{sub}/*"):
            out = f"{dst}/{sub}/{os.path.basename(f)}"
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copy(f, out)
                continue
            s = open(f, encoding="utf-8").read()
            for _ in range(3):
                s = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
            if sub.startswith("values"):
                s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
                s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', s)
                s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
                s = re.sub(r'(<attr [^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"', r"\1", s)
                s = re.sub(r'(<attr [^>]*?)format="[^"]*"([^>]*name="android:[^"]+")', r"\1\2", s)
            else:
                s = s.replace('"@id/', '"@+id/')
            open(out, "w", encoding="utf-8").write(s)


def merge_manifest(libs):
    app = open("src/main/AndroidManifest.xml", encoding="utf-8").read()
    extra = []
    for d in libs:
        mf = f"{d}/AndroidManifest.xml"
        if not os.path.exists(mf):
            continue
        s = open(mf, encoding="utf-8").read()
        s = re.sub(r"<!--.*?-->", "", s, flags=re.S)
        for m in re.finditer(r"<activity\b(?:[^>]*?/>|.*?</activity>)", s, flags=re.S):
            a = m.group(0)
            name = re.search(r'android:name="([^"]+)"', a).group(1)
            if name not in app and "${" not in a:
                extra.append(a)
    app = app.replace("</application>", "\n".join(extra) + "\n</application>")
    # The framework aapt v1 reads is API 29's, which has no microphone service type (API 30).
    app = app.replace('foregroundServiceType="mediaPlayback|microphone"', 'foregroundServiceType="mediaPlayback"')
    os.makedirs(ANDROID, exist_ok=True)
    open(f"{ANDROID}/AndroidManifest.xml", "w", encoding="utf-8").write(app)


def lib_package(d):
    mf = f"{d}/AndroidManifest.xml"
    if not os.path.exists(mf):
        return None
    m = re.search(r'package="([^"]+)"', open(mf, encoding="utf-8").read())
    return m.group(1) if m else None


def write_r(package, symbols, values):
    lines = [f"package {package};", "", "public final class R {"]
    by_type = {}
    for typ, name in symbols:
        if (typ, name) in values:
            by_type.setdefault(typ, []).append((name, values[(typ, name)]))
    for typ in sorted(by_type):
        lines.append(f"  public static final class {typ} {{")
        for name, (jtype, val) in sorted(by_type[typ]):
            lines.append(f"    public static {jtype} {name} = {val};")
        lines.append("  }")
    lines.append("}")
    out = f"{RGEN}/{package.replace('.', '/')}/R.java"
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w").write("\n".join(lines) + "\n")


def read_rtxt(path):
    vals = {}
    for line in open(path):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            jtype, typ, name, val = parts
            vals[(typ, name)] = (jtype, val.replace("{", "new int[]{") if jtype == "int[]" else val)
    return vals


def main():
    stage_sources()
    os.makedirs(f"{T}/classes", exist_ok=True)
    os.makedirs(f"{T}/test-classes", exist_ok=True)
    libs = unpack("main", f"{T}/classes") + unpack("test", f"{T}/test-classes")
    res_args = ["-S", "src/main/res"]
    for d in libs:
        if os.path.isdir(f"{d}/res") and os.listdir(f"{d}/res"):
            out = f"{T}/aars/res/{os.path.basename(d)}"
            filter_res(f"{d}/res", out)
            res_args += ["-S", out]
    merge_manifest(libs)
    assets = f"{ANDROID}/assets"
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets)
    for src in ["src/main/assets"] + [f"{d}/assets" for d in libs]:
        if os.path.isdir(src):
            shutil.copytree(src, assets, dirs_exist_ok=True)
    shutil.rmtree(RGEN, ignore_errors=True)
    os.makedirs(RGEN)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", f"{ANDROID}/AndroidManifest.xml",
                    *res_args, "-I", FRAMEWORK, "-A", assets, "-J", RGEN, "-F", f"{ANDROID}/res.apk",
                    "--output-text-symbols", ANDROID], check=True)
    app_r = open(f"{RGEN}/{APP_PACKAGE.replace('.', '/')}/R.java").read()
    for p in APP_R_PACKAGES:
        out = f"{RGEN}/{p.replace('.', '/')}/R.java"
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, "w").write(app_r.replace(f"package {APP_PACKAGE};", f"package {p};", 1))
    values = read_rtxt(f"{ANDROID}/R.txt")
    symbols = {}
    for d in libs:
        p = lib_package(d)
        if p and p not in APP_R_PACKAGES + [APP_PACKAGE] and os.path.exists(f"{d}/R.txt"):
            symbols.setdefault(p, {}).update(read_rtxt(f"{d}/R.txt"))
    for p, syms in symbols.items():
        write_r(p, list(syms), values)


if __name__ == "__main__":
    main()
