#!/usr/bin/env python3
"""Finds the main sources that compile together (dropping, round by round, each file javac names
in an error) and writes the rest into the pom's compiler <excludes>. Run after build/check.sh has
made target/cp.txt and target/aar-classes, and after `mvn generate-sources` wrote R."""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
roots = ['src/main/java', 'stubs/java']
files = sorted(os.path.join(d, f) for r in roots if os.path.isdir(r)
               for d, _, fs in os.walk(r) for f in fs if f.endswith('.java'))
rfiles = [os.path.join(d, f) for d, _, fs in os.walk('target/generated-sources/r') for f in fs]
cp = open('target/cp.txt').read().strip() + ':target/aar-classes'
good = set(files)
while True:
    with tempfile.TemporaryDirectory() as out:
        p = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                            '-cp', cp, '-d', out] + sorted(good) + rfiles, capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', p.stdout + p.stderr, re.M)}
    bad &= good
    if not bad:
        break
    good -= bad
    print(f'{len(good)} compile, dropped {len(bad)}', file=sys.stderr)
excluded = sorted(f.split('/', 3)[3] if f.startswith('src/') else f.split('/', 2)[2] for f in set(files) - good)
pom = open('pom.xml').read()
# Maven reads '$$' in plugin settings as '$', so each '$' is written as the wildcard '?'
body = ''.join(f'            <exclude>{e.replace("$", "?")}</exclude>\n' for e in excluded)
pom = re.sub(r'<excludes>.*?</excludes>', '<excludes>\n' + body + '          </excludes>', pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(good)} files compile; {len(excluded)} excluded')
