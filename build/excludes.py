#!/usr/bin/env python3
"""Finds the main sources that compile together (dropping, round by round, each file javac names
in an error) and writes the rest into the compiler <excludes> of the pom.
  build/excludes.py [--build-dir DIR] [--pom-out FILE] [--tests]
DIR (default target) must hold cp.txt (mvn dependency:build-classpath), aar-classes and
generated-sources/r (mvn generate-sources); FILE (default pom.xml) is where the pom is written.
With --tests the test sources (src/test/java, stubs/server) that do not compile against that set
go into <testExcludes> too (build/test.sh uses it while other work is under way)."""
import argparse, os, re, shutil, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
ap = argparse.ArgumentParser()
ap.add_argument('--build-dir', default='target')
ap.add_argument('--pom-out', default='pom.xml')
ap.add_argument('--tests', action='store_true')
args = ap.parse_args()
roots = ['src/main/java', 'stubs/java']
files = sorted(os.path.join(d, f) for r in roots if os.path.isdir(r)
               for d, _, fs in os.walk(r) for f in fs if f.endswith('.java'))
rdir = os.path.join(args.build_dir, 'generated-sources/r')
rfiles = [os.path.join(d, f) for d, _, fs in os.walk(rdir) for f in fs if f.endswith('.java')]
cp = open(os.path.join(args.build_dir, 'cp.txt')).read().strip() + ':' + os.path.join(args.build_dir, 'aar-classes')

def compiling(files, fixed, cp, out):
    """The subset of files that compiles together with the fixed files."""
    good = set(files)
    while True:
        shutil.rmtree(out, ignore_errors=True)
        p = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                            '-cp', cp, '-d', out] + sorted(good) + fixed, capture_output=True, text=True)
        bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', p.stdout + p.stderr, re.M)} & good
        if not bad:
            return good
        good -= bad
        print(f'{len(good)} compile, dropped {len(bad)}', file=sys.stderr)

def relative(f):
    return f.split('/', 3)[3] if f.startswith('src/') else f.split('/', 2)[2]

def listing(tag, excluded):
    # Maven reads '$$' in plugin settings as '$', so each '$' is written as the wildcard '?'
    body = ''.join(f'            <exclude>{e.replace("$", "?")}</exclude>\n' for e in excluded)
    return f'<{tag}>\n' + body + f'          </{tag}>'

tmp = tempfile.mkdtemp()
good = compiling(files, rfiles, cp, os.path.join(tmp, 'main'))
excluded = sorted(relative(f) for f in set(files) - good)
pom = open('pom.xml').read()
pom = re.sub(r'<excludes>.*?</excludes>', listing('excludes', excluded), pom, flags=re.S)
if args.tests:
    tests = sorted(os.path.join(d, f) for r in ['src/test/java', 'stubs/server'] if os.path.isdir(r)
                   for d, _, fs in os.walk(r) for f in fs if f.endswith('.java'))
    tgood = compiling(tests, [], cp + ':' + os.path.join(tmp, 'main'), os.path.join(tmp, 'test')) if tests else set()
    texcluded = sorted(relative(f) for f in set(tests) - tgood)
    pom = pom.replace('<testExcludes/>', '<testExcludes></testExcludes>')
    pom = re.sub(r'<testExcludes>.*?</testExcludes>', listing('testExcludes', texcluded), pom, flags=re.S)
    print(f'{len(tgood)} test files compile; {len(texcluded)} excluded')
shutil.rmtree(tmp, ignore_errors=True)
open(args.pom_out, 'w').write(pom)
print(f'{len(good)} files compile; {len(excluded)} excluded')
