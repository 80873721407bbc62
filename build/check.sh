#!/usr/bin/env bash
# Compiles every main source (src/main/java, stubs/java, R) into a private folder, ignoring the
# pom's excludes, and prints the errors of the files whose paths contain one of the given words
# (all errors without words). Safe to run beside other checks: it touches no shared output.
#   bash build/check.sh [--summary] [path-part ...]
cd "$(dirname "$0")/.."
summary=0; [ "${1:-}" = --summary ] && { summary=1; shift; }
[ -f target/cp.txt ] || mvn -q -B -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
[ -d target/aar-classes ] || mvn -q -B -Dstyle.color=never generate-sources >/dev/null
work=$(mktemp -d /tmp/check.XXXXXX)
R_DIR=$work/r AP_FILE=$work/res.ap_ bash build/unpack-aars.sh > "$work/aapt.log" 2>&1 || { cat "$work/aapt.log"; echo "AAPT FAILED"; }
find src/main/java stubs/java "$work/r" -name '*.java' > "$work/files"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -source 17 -target 17 \
  -cp "$(cat target/cp.txt):target/aar-classes" -d "$work/out" @"$work/files" > "$work/log" 2>&1
python3 - "$work/log" "$summary" "$@" <<'PY'
import re, sys, collections
log, summary, words = sys.argv[1], sys.argv[2] == '1', sys.argv[3:]
blocks, cur = [], None
for line in open(log, encoding='utf-8', errors='replace'):
    if re.match(r'^\S.*\.java:\d+: (error|warning)', line):
        cur = [line]; blocks.append(cur)
    elif cur is not None and not re.match(r'^\d+ (errors?|warnings?)$', line.strip()):
        cur.append(line)
errs = [b for b in blocks if ': error' in b[0]]
sel = [b for b in errs if not words or any(w in b[0].split(':')[0] for w in words)]
if summary:
    c = collections.Counter(b[0].split(':')[0] for b in sel)
    for f, n in sorted(c.items()): print(n, f)
else:
    for b in sel: sys.stdout.write(''.join(b))
print(f'{len(sel)} errors in {len(set(b[0].split(":")[0] for b in sel))} files (of {len(errs)} errors in the whole tree)')
PY
rm -rf "$work"
