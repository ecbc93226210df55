#!/usr/bin/env python3
"""Writes android-libs/pom.xml from tools/deps.txt: every entry typed and with a *:* exclusion (AAR POMs list
AAR deps without a type and pin hard ranges, so the closure is listed flat)."""
import pathlib
root = pathlib.Path(__file__).resolve().parent.parent
rows = []
for line in (root / "tools/deps.txt").read_text().splitlines():
    line = line.strip()
    if not line or line.startswith("#"):
        continue
    g, a, v, t = line.split(":")
    typ = "<type>aar</type>" if t == "aar" else ""
    rows.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}"
                "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
tpl = (root / "tools/android-libs.pom.in").read_text()
(root / "android-libs/pom.xml").write_text(tpl.replace("@DEPENDENCIES@", "\n".join(rows)))
