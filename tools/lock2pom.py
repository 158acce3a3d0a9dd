#!/usr/bin/env python3
"""Writes the dependencies of tools/deps.lock into pom.xml between the lock markers."""
import re

deps = []
for line in open("tools/deps.lock"):
    parts = line.strip().split(":")
    if len(parts) < 4 or parts[3] == "pom":
        continue
    g, a, v, t = parts[:4]
    scope = f"<scope>{parts[4]}</scope>" if len(parts) > 4 else ""
    typ = "" if t == "jar" else f"<type>{t}</type>"
    deps.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{scope}"
                "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
pom = open("pom.xml").read()
pom = re.sub(r"(<!-- lock:begin -->\n).*?(\s*<!-- lock:end -->)", lambda m: m.group(1) + "\n".join(deps) + m.group(2),
             pom, flags=re.S)
open("pom.xml", "w").write(pom)
