#!/usr/bin/env python3
"""Builds src/main/res with Debian's aapt so that every resource id equals its number in R.java.

R.java is the R the code compiles against. This copies res/ to target/res, adds values/public.xml
for each resource that res/ defines (and an id item for each R.id), runs aapt, and writes the
com/android/tools/test_config.properties through which Robolectric finds the built resources.
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src_res = os.path.join(root, "src/main/res")
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
assets = os.path.join(root, "src/main/assets")
target = os.path.join(root, "target")
res = os.path.join(target, "res")
apk = os.path.join(target, "resources.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

# R.java: type -> name -> id
ids = {}
kind = None
for line in open(os.path.join(root, "src/main/java/com/obrovel/mzwd/R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x7f[0-9a-f]{6});", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "attr": "attr", "bool": "bool", "integer": "integer", "drawable": "drawable"}

shutil.rmtree(res, ignore_errors=True)
shutil.copytree(src_res, res)

defined = set()
names = {}  # R name -> resource name as defined (styles may use dots)
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        for el in ET.parse(path).getroot().iter():
            t = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
            if t and el.get("name"):
                defined.add((t, el.get("name").replace(".", "_")))
                if t == "style":
                    names[el.get("name").replace(".", "_")] = el.get("name")

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for name in sorted(ids.get("id", {})):
    lines.append('  <item type="id" name="%s"/>' % name)
missing = []
for t in sorted(ids):
    for name, num in sorted(ids[t].items()):
        if t == "id" or (t, name) in defined:
            lines.append('  <public type="%s" name="%s" id="%s"/>' % (t, names.get(name, name) if t == "style" else name, num))
for t, name in sorted(defined):
    if name not in ids.get(t, {}):
        missing.append("%s/%s" % (t, name))
lines.append("</resources>")
if missing:
    sys.exit("resources not in R.java: " + ", ".join(missing))
os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values", "zz_public.xml"), "w", encoding="utf-8") as out:
    out.write("\n".join(lines) + "\n")

subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", res, "-I", FRAMEWORK, "-F", apk], check=True)

config = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\n"
              "android_resource_apk=%s\nandroid_custom_package=com.obrovel.mzwd\n"
              % (manifest, res, assets, apk))
