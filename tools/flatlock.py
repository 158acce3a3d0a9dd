#!/usr/bin/env python3
"""Writes a flat dependency lock (group:artifact:version:type[:scope], one a line) from root coordinates.

Walks the POMs in the local Maven repository (fetching missing ones with Maven), takes the highest
version of each artifact (as Gradle does), and applies the dependencyManagement constraints that the
androidx POMs publish as version alignment.
usage: flatlock.py OUT MAIN_ROOTS_FILE [TEST_ROOTS_FILE]
"""
import os
import re
import subprocess
import sys
import tempfile
import xml.etree.ElementTree as ET

REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in gavs)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>"
                    f"<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
        subprocess.run(["mvn", "-q", "-B", "-fae", "dependency:resolve"], cwd=d,
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        for g, a, v in gavs:
            if not os.path.exists(pom_path(g, a, v)):
                subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom",
                                "-Dtransitive=false"], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def txt(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


CACHE = {}


def load(g, a, v):
    key = (g, a, v)
    if key in CACHE:
        return CACHE[key]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch([key])
    if not os.path.exists(p):
        print("not served:", ":".join(key), file=sys.stderr)
        CACHE[key] = {"props": {}, "mgmt": {}, "own_mgmt": {}, "packaging": "missing", "deps": []}
        return CACHE[key]
    root = ET.parse(p).getroot()
    if not root.tag.startswith(NS):
        for el in root.iter():
            if not el.tag.startswith(NS):
                el.tag = NS + el.tag
    props, mgmt = {}, {}
    parent = root.find(NS + "parent")
    if parent is not None:
        pg, pa, pv = txt(parent, "groupId"), txt(parent, "artifactId"), txt(parent, "version")
        pp = load(pg, pa, pv)
        props.update(pp["props"])
        mgmt.update(pp["mgmt"])
    props.update({"project.version": v, "project.groupId": g, "pom.version": v, "version": v,
                  "project.parent.version": txt(parent, "version") if parent is not None else v})
    pr = root.find(NS + "properties")
    if pr is not None:
        for c in pr:
            props[c.tag[len(NS):]] = (c.text or "").strip()

    def interp(s):
        for _ in range(5):
            if not s or "${" not in s:
                break
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    def deps(container):
        out = []
        if container is None:
            return out
        ds = container.find(NS + "dependencies")
        if ds is None:
            return out
        for d in ds.findall(NS + "dependency"):
            out.append({k: interp(txt(d, k)) for k in ("groupId", "artifactId", "version", "scope", "type", "optional")})
        return out

    for d in deps(root.find(NS + "dependencyManagement")):
        if d["scope"] == "import" and d["version"]:
            mgmt.update(load(d["groupId"], d["artifactId"], d["version"])["mgmt"])
        elif d["version"]:
            mgmt[(d["groupId"], d["artifactId"])] = d["version"]
    own_mgmt = {(d["groupId"], d["artifactId"]): d["version"] for d in deps(root.find(NS + "dependencyManagement"))
                if d["version"] and d["scope"] != "import"}
    res = {"props": props, "mgmt": mgmt, "own_mgmt": own_mgmt, "packaging": interp(txt(root, "packaging")) or "jar",
           "deps": []}
    for d in deps(root):
        if d["scope"] in ("test", "provided", "system", "import") or d["optional"] == "true":
            continue
        ver = d["version"] or mgmt.get((d["groupId"], d["artifactId"]))
        if not ver:
            continue
        ver = ver.strip("[]()").split(",")[0].strip()
        res["deps"].append((d["groupId"], d["artifactId"], ver, d["type"]))
    CACHE[key] = res
    return res


def vkey(v):
    m = re.match(r"v?([\d.]+)(.*)", v)
    nums = [int(x) for x in m.group(1).strip(".").split(".") if x] if m else []
    rest = m.group(2) if m else v
    return nums, (0, rest) if rest else (1, "")


def resolve(roots):
    chosen = {}
    changed = True
    while changed:
        changed = False
        queue = list(roots)
        seen = set()
        while queue:
            batch = list(dict.fromkeys(queue))
            fetch(batch)
            nxt = []
            for g, a, v in batch:
                cur = chosen.get((g, a))
                if cur is None or vkey(v) > vkey(cur):
                    chosen[(g, a)] = v
                    changed = True
                v = chosen[(g, a)]
                if (g, a, v) in seen:
                    continue
                seen.add((g, a, v))
                for dg, da, dv, _ in load(g, a, v)["deps"]:
                    nxt.append((dg, da, dv))
            queue = nxt
        for (g, a), v in list(chosen.items()):
            for (mg, ma), mv in load(g, a, v)["own_mgmt"].items():
                if (mg, ma) in chosen and vkey(mv) > vkey(chosen[(mg, ma)]):
                    chosen[(mg, ma)] = mv
                    changed = True
        roots = [(g, a, v) for (g, a), v in chosen.items()]
    return chosen


def read_roots(path):
    return [tuple(l.strip().split(":")[:3]) for l in open(path) if l.strip() and not l.startswith("#")]


def main():
    out, main_roots = sys.argv[1], read_roots(sys.argv[2])
    test_roots = read_roots(sys.argv[3]) if len(sys.argv) > 3 else []
    m = resolve(main_roots)
    t = resolve(main_roots + test_roots) if test_roots else m
    lines = []
    for (g, a), v in sorted(t.items()):
        if (g, a) in m:
            v = m[(g, a)]
        pk = load(g, a, v)["packaging"]
        if pk == "missing":
            continue
        typ = "aar" if pk == "aar" else ("pom" if pk == "pom" else "jar")
        lines.append(f"{g}:{a}:{v}:{typ}" + ("" if (g, a) in m else ":test"))
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")


if __name__ == "__main__":
    main()
