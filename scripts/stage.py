#!/usr/bin/env python3
"""Stages the sources that the build compiles: src/main/java and stubs/libs (main), src/test/java and the
test-side stand-ins stubs/engine, stubs/server, stubs/device (test), leaving out the files that
build-excludes.txt names (a path relative to src/main/java, or from the project root for stubs/ and src/test/;
a folder ending in '/', or a glob)."""
import fnmatch
import os
import shutil
import sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, 'target')


def excludes():
    pats = []
    with open(os.path.join(root, 'build-excludes.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                pats.append(line)
    return pats


def excluded(rel, pats):
    for p in pats:
        if p.endswith('/') and rel.startswith(p):
            return True
        if rel == p or fnmatch.fnmatchcase(rel, p):
            return True
    return False


def stage(sources, dest, pats, classes):
    wanted = {}
    for src in sources:
        base = os.path.join(root, src)
        for dirpath, _, files in os.walk(base):
            for name in files:
                if not name.endswith(('.kt', '.java')):
                    continue
                full = os.path.join(dirpath, name)
                rel = os.path.relpath(full, base)
                key = rel if src == 'src/main/java' else src + '/' + rel
                if excluded(key, pats) and not excluded(key, keep):
                    continue
                wanted[rel] = full
    packages = {os.path.dirname(rel) for rel in wanted}
    record = dest + '.packages'
    if os.path.exists(record):
        with open(record, encoding='utf-8') as f:
            packages.update(line.strip() for line in f if line.strip())
    for dirpath, _, files in os.walk(dest):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), dest)
            packages.add(os.path.dirname(rel))
            if rel not in wanted:
                os.remove(os.path.join(dirpath, name))
    # the compilers rewrite every class of these sources: drop the old ones, so that no class of a file that left
    # the build stays behind (the unpacked library classes in the same folders are other packages)
    for package in packages:
        folder = os.path.join(classes, package)
        if os.path.isdir(folder):
            for name in os.listdir(folder):
                if name.endswith('.class'):
                    os.remove(os.path.join(folder, name))
    os.makedirs(dest, exist_ok=True)
    with open(record, 'w', encoding='utf-8') as f:
        f.write('\n'.join(sorted(packages)))
    for rel, full in wanted.items():
        out = os.path.join(dest, rel)
        st = os.stat(full)
        if os.path.exists(out):
            o = os.stat(out)
            if o.st_size == st.st_size and int(o.st_mtime) == int(st.st_mtime):
                continue
        os.makedirs(os.path.dirname(out), exist_ok=True)
        shutil.copy2(full, out)
    print(f'staged {len(wanted)} files in {dest}')


pats = excludes()
# STAGE_INCLUDE names a file of paths (same forms) that are staged even though build-excludes.txt names them
keep = []
if os.environ.get('STAGE_INCLUDE'):
    with open(os.environ['STAGE_INCLUDE'], encoding='utf-8') as f:
        keep = [l.split('#', 1)[0].strip() for l in f if l.split('#', 1)[0].strip()]
stage(['src/main/java', 'stubs/libs'], os.path.join(target, 'staged', 'main'), pats, os.path.join(target, 'classes'))
stage(['src/test/java', 'stubs/engine', 'stubs/server', 'stubs/device'], os.path.join(target, 'staged', 'test'), pats,
      os.path.join(target, 'test-classes'))
