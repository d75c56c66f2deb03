#!/usr/bin/env python3
"""Writes public.xml pinning every resource that res/ defines to its value in the committed R.java.

aapt 1 numbers resources itself; the committed R.java holds the ids the code was compiled with, so
each defined resource that R.java names is pinned to that id. Usage: pin-ids.py OUT_VALUES_DIR RES_DIR...
"""
import os, re, sys

def r_values(path):
    out, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls != 'styleable':
            out[(cls, m.group(1))] = int(m.group(2), 0)
    return out

FILE_TYPES = {'layout', 'drawable', 'anim', 'raw', 'menu', 'xml', 'color', 'mipmap'}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'style': 'style', 'dimen': 'dimen', 'attr': 'attr',
              'drawable': 'drawable', 'string-array': 'array', 'integer': 'integer', 'bool': 'bool'}

def defined(res_dirs):
    found = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split('-')[0]
            for name in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, name)
                if kind in FILE_TYPES:
                    found.add((kind, name.split('.')[0]))
                if not name.endswith('.xml'):
                    continue
                text = open(path, encoding='utf-8').read()
                found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
                if kind == 'values':
                    for tag, name_ in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                        if tag in VALUE_TAGS:
                            found.add((VALUE_TAGS[tag], name_.replace('.', '_')))
                    found.update(('id', i) for i in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text))
                    found.update(('id', i) for i in re.findall(r'<item\s+name="(\w+)"\s+type="id"', text))
    return found

here = os.path.dirname(os.path.abspath(__file__))
ids = r_values(os.path.join(here, '..', 'src/main/java/com/ralroren/babamaipatient/R.java'))
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for kind, name in sorted(defined(sys.argv[2:])):
    if (kind, name) in ids:
        lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
lines.append('</resources>')
# aapt 1 wants each pinned id defined in values, not only by a layout's @+id
id_lines = ['<resources>'] + ['  <item type="id" name="%s"/>' % n for k, n in sorted(defined(sys.argv[2:]))
                              if k == 'id' and (k, n) in ids] + ['</resources>']
os.makedirs(sys.argv[1], exist_ok=True)
open(os.path.join(sys.argv[1], 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
open(os.path.join(sys.argv[1], 'ids.xml'), 'w', encoding='utf-8').write('\n'.join(id_lines) + '\n')
