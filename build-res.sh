#!/usr/bin/env bash
# Compiles src/main/res and the manifest with Debian's aapt into target/resources.ap_, the resource
# package Robolectric loads. Each resource gets the id that R.java names: a values/public.xml is
# written from R.java for the resources that exist, in a copy of res under target/.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/res && mkdir -p target && cp -r src/main/res target/res
python3 - <<'PY'
import os, re
r = {}
cls = None
for line in open('src/main/java/com/velteza/c2g929/R.java'):
    m = re.search(r'static final class (\w+)', line)
    if m: cls = m.group(1)
    m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and cls != 'styleable': r[(cls, m.group(1))] = m.group(2)
found = set()
kinds = {'string': 'string', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
         'plurals': 'plurals', 'bool': 'bool', 'integer': 'integer', 'color': 'color',
         'dimen': 'dimen', 'style': 'style', 'attr': 'attr'}
for d in os.listdir('target/res'):
    t = d.split('-')[0]
    for f in os.listdir(os.path.join('target/res', d)):
        text = open(os.path.join('target/res', d, f), encoding='utf-8', errors='replace').read()
        for i in re.findall(r'@\+id/(\w+)', text): found.add(('id', i))
        if t == 'values':
            for k, n in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                if k in kinds: found.add((kinds[k], n))
            for n in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text): found.add(('id', n))
        else:
            found.add((t, f.split('.')[0]))
# This aapt checks public ids before it registers the layouts' @+id ones, so declare them too.
declared = set()
for f in os.listdir('target/res/values'):
    declared |= set(re.findall(r'<item\s+type="id"\s+name="(\w+)"', open(os.path.join('target/res/values', f)).read()))
with open('target/res/values/public_ids.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(found):
        if t == 'id' and n not in declared:
            out.write('  <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
with open('target/res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(found):
        if (t, n.replace('.', '_')) in r:
            out.write('  <public type="%s" name="%s" id="%s"/>\n' % (t, n, r[(t, n.replace('.', '_'))]))
    out.write('</resources>\n')
PY
aapt package -f -M src/main/AndroidManifest.xml -S target/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
