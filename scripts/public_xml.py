#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that the given res dirs define and that
the first commit's R files (src/main/rids: com/wu/main/R.java, com/dravoza/R.java) name keeps the id they give.
aapt refuses a public entry with no resource, so only defined resources get one.
Usage: public_xml.py -S dir [-S dir ...]"""
import glob, os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
OUT = os.path.join(ROOT, "src/main/res/values/public.xml")
R_FILES = [os.path.join(ROOT, "src/main/rids/com/wu/main/R.java"), os.path.join(ROOT, "src/main/rids/com/dravoza/R.java")]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "bool": "bool", "integer": "integer", "array": "array", "string-array": "array",
              "integer-array": "array", "plurals": "plurals", "drawable": "drawable", "fraction": "fraction"}


def first_ids():
    ids = {}
    for f in R_FILES:
        cls = None
        for line in open(f, encoding="utf-8"):
            m = re.search(r"class (\w+)\s*\{", line)
            if m and m.group(1) != "R":
                cls = m.group(1)
                continue
            m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
            if m and cls and cls != "styleable":
                ids[(cls, m.group(1))] = int(m.group(2), 0)
    return ids


def defined(res_dirs):
    names = {}  # (type, R field name) -> name as written in XML

    def add(t, n):
        names.setdefault((t, re.sub(r"[.:-]", "_", n)), n)

    for res in res_dirs:
        for sub in sorted(os.listdir(res)):
            t = sub.split("-")[0]
            for f in sorted(glob.glob(os.path.join(res, sub, "*"))):
                base = os.path.basename(f)
                if t == "values":
                    if base == "public.xml":
                        continue
                    for el in ET.parse(f).getroot().iter():
                        n = el.get("name")
                        if el.tag == "item" and el.get("type") and n:
                            add(el.get("type"), n)
                        elif el.tag in VALUE_TAGS and n and not (el.tag == "attr" and n.startswith("android:")):
                            add(VALUE_TAGS[el.tag], n)
                    continue
                add(t, base.split(".")[0])
                if base.endswith(".xml"):
                    for m in re.finditer(r'"@\+id/([\w.]+)"', open(f, encoding="utf-8").read()):
                        add("id", m.group(1))
    return names


def main():
    dirs = [a for i, a in enumerate(sys.argv[1:]) if sys.argv[i] == "-S"]
    ids, names = first_ids(), defined(dirs)
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             "<!-- Made by scripts/public_xml.py at each build: the first commit's ids for the resources defined. -->",
             "<resources>"]
    for (t, field), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if (t, field) in names:
            if t == "id":  # an id that only a layout's @+id gives is defined here too
                lines.append('    <item type="id" name="%s" />' % names[(t, field)])
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, names[(t, field)], value))
    lines.append("</resources>")
    text = "\n".join(lines) + "\n"
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    if not os.path.exists(OUT) or open(OUT, encoding="utf-8").read() != text:
        tmp = "%s.%d.tmp" % (OUT, os.getpid())
        open(tmp, "w", encoding="utf-8").write(text)
        os.replace(tmp, OUT)


if __name__ == "__main__":
    main()
