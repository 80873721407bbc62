#!/usr/bin/env python3
"""Finds the main sources that compile together (dropping, round by round, each file javac names
in an error) and writes the rest into the compiler <excludes> of the pom.
  build/excludes.py [--build-dir DIR] [--pom-out FILE]
DIR (default target) must hold cp.txt (mvn dependency:build-classpath), aar-classes and
generated-sources/r (mvn generate-sources); FILE (default pom.xml) is where the pom is written."""
import argparse, os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
ap = argparse.ArgumentParser()
ap.add_argument('--build-dir', default='target')
ap.add_argument('--pom-out', default='pom.xml')
args = ap.parse_args()
roots = ['src/main/java', 'stubs/java']
files = sorted(os.path.join(d, f) for r in roots if os.path.isdir(r)
               for d, _, fs in os.walk(r) for f in fs if f.endswith('.java'))
rdir = os.path.join(args.build_dir, 'generated-sources/r')
rfiles = [os.path.join(d, f) for d, _, fs in os.walk(rdir) for f in fs if f.endswith('.java')]
cp = open(os.path.join(args.build_dir, 'cp.txt')).read().strip() + ':' + os.path.join(args.build_dir, 'aar-classes')
good = set(files)
while True:
    with tempfile.TemporaryDirectory() as out:
        p = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                            '-cp', cp, '-d', out] + sorted(good) + rfiles, capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', p.stdout + p.stderr, re.M)} & good
    if not bad:
        break
    good -= bad
    print(f'{len(good)} compile, dropped {len(bad)}', file=sys.stderr)
excluded = sorted(f.split('/', 3)[3] if f.startswith('src/') else f.split('/', 2)[2] for f in set(files) - good)
pom = open('pom.xml').read()
# Maven reads '$$' in plugin settings as '$', so each '$' is written as the wildcard '?'
body = ''.join(f'            <exclude>{e.replace("$", "?")}</exclude>\n' for e in excluded)
pom = re.sub(r'<excludes>.*?</excludes>', '<excludes>\n' + body + '          </excludes>', pom, flags=re.S)
open(args.pom_out, 'w').write(pom)
print(f'{len(good)} files compile; {len(excluded)} excluded')
