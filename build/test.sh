#!/usr/bin/env bash
# Builds and tests in a private folder, beside other builds of the same tree: every main source
# that compiles now comes in, and every test that compiles against them (the excludes are computed
# afresh into a private pom; pom.xml stays as it is), then Maven runs with the given arguments
# (default: test).
#   NAME=me bash build/test.sh -Dtest=SomeTest
cd "$(dirname "$0")/.."
name=${NAME:-$USER$$}
dir=/tmp/reader-build-$name
pom=.pom-$name.xml
mvn -q -B -Dstyle.color=never -Dbuild.dir="$dir" generate-sources dependency:build-classpath \
  -Dmdep.outputFile="$dir/cp.txt" || exit 1
python3 build/excludes.py --tests --build-dir "$dir" --pom-out "$pom" 2>/dev/null || exit 1
# with only -D options (or none) the goal is test
goal=test
for a in "$@"; do case "$a" in -*) ;; *) goal=;; esac; done
mvn -B -Dstyle.color=never -f "$pom" -Dbuild.dir="$dir" $goal "$@"
rc=$?
rm -f "$pom"
exit $rc
