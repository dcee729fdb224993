#!/usr/bin/env bash
# Compiles every file with no exclusion and no error cap (the all-files profile) and prints the errors.
# usage: tools/all-errors.sh [build dir] [path part ...]   e.g. tools/all-errors.sh /tmp/b1 app/util/ ads2/
#   no path part: error count per file; with path parts: the errors of the files whose path contains one of them.
cd "$(dirname "$0")/.."
dir=${1:-target}; shift || true
log=$dir.all-errors.log
mvn -B -Pall-files compile -Dbuild.dir="$dir" > "$log" 2>&1
# aapt's own errors (resources that do not link) come first
grep -E ': error: ' "$log" | sed 's/^.*\[exec\] //' | head -40
if [ $# = 0 ]; then
  grep -oE '/src/main/java/[^:]+\.(java|kt)' "$log" | sed 's#/src/main/java/##' | sort | uniq -c | sort -rn
else
  pat=$(printf '%s\n' "$@" | paste -sd'|')
  grep -E '^\[ERROR\] /.*\.(java|kt)' "$log" | grep -E "$pat" | sed 's#.*/src/main/java/##'
  echo "errors shown: $(grep -E '^\[ERROR\] /.*\.(java|kt)' "$log" | grep -cE "$pat") (whole tree: $(grep -cE '^\[ERROR\] /.*\.(java|kt)' "$log"))"
fi
