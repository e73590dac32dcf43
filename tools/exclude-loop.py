#!/usr/bin/env python3
"""exclude-loop.py - keep build/compile-excludes.txt in step with what compiles, and the README with it.

  tools/exclude-loop.py grow [ROUNDS]  compile (mvn -o compile); every file with an error goes on the list under
                                       its reason; repeat until the build passes
  tools/exclude-loop.py try            take every listed file off the list (but those listed by hand as a repeat, copy
                                       or twin), then grow: what compiles now comes in
  tools/exclude-loop.py readme         rewrite the README's list of excluded files from build/compile-excludes.txt
The list: one Ant pattern a line, each under a '# reason' line (Ant reads that line as a pattern that matches nothing)."""
import collections, os, re, shutil, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
LIST, SEL = 'build/compile-excludes.txt', os.path.abspath('target/selected-src') + '/'
HEAD = '# files left out of the build, each under its reason (Ant patterns relative to src/main/java)\n'

def load():
    excl, reason = {}, ''
    for line in open(LIST).read().splitlines()[1:]:
        if line.startswith('# '): reason = line[2:]
        elif line.strip(): excl[line.strip()] = reason
    return excl

def save(excl):
    with open(LIST, 'w') as f:
        f.write(HEAD + ''.join(f'# {excl[p]}\n{p}\n' for p in sorted(excl)))

def reason_of(path, msgs):
    imports = re.findall(r'^import\s+([\w.$]+)', open('src/main/java/' + path, errors='replace').read(), re.M)
    names = []
    for msg in msgs:
        for pat in (r"Unresolved reference '([^']+)'", r'cannot find symbol : (\S+)', r'package (\S+) does not exist'):
            m = re.search(pat, msg)
            if not m: continue
            n = m.group(1)
            full = [i for i in imports if i == n or i.startswith(n + '.')] or [n]
            names += [x for x in full if x not in names]
    if names:
        return 'needs ' + ', '.join(names[:6]) + (' and more' if len(names) > 6 else '') + ' (not in the build)'
    return msgs[0][:160]

def grow(rounds):
    excl = load()
    for rnd in range(rounds):
        save(excl)
        shutil.rmtree('target/classes', ignore_errors=True)  # no class of a file now left out may linger
        out = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True).stdout
        open('target/exclude-loop.log', 'w').write(out)
        if 'BUILD SUCCESS' in out:
            print('round', rnd, 'build passes;', len(excl), 'listed'); return
        errs, lines = collections.defaultdict(list), out.splitlines()
        for i, l in enumerate(lines):
            m = re.match(r'\[ERROR\] file://' + re.escape(SEL) + r'(\S+?):\d+:\d+ (.*)', l) or \
                re.match(r'\[ERROR\] ' + re.escape(SEL) + r'(\S+?):\[\d+,\d+\] (.*)', l)
            if not m: continue
            msg = m.group(2)
            for j in range(i + 1, min(i + 4, len(lines))):
                s = re.match(r'\s*(?:\[ERROR\]\s*)?symbol:\s+(?:class|variable|method)?\s*(.*)', lines[j])
                if s: msg += ' : ' + s.group(1).strip(); break
            errs[m.group(1)].append(msg)
        if not errs:
            sys.exit('build fails outside the sources: see target/exclude-loop.log')
        for p, msgs in errs.items():
            excl[p] = reason_of(p, msgs)
        print('round', rnd, len(errs), 'files with errors;', len(excl), 'listed', flush=True)
    save(excl)

def readme():
    excl, text = load(), open('README.md').read()
    a, b = '<!-- excludes -->\n', '<!-- /excludes -->\n'
    rows = ''.join(f'- `{p}`: {excl[p]}\n' for p in sorted(excl))
    start, end = text.index(a) + len(a), text.index(b)
    open('README.md', 'w').write(text[:start] + rows + text[end:])

cmd = sys.argv[1] if len(sys.argv) > 1 else 'grow'
KEEP = ('a repeat of', 'a second class', 'a copy of', 'a compiled twin')  # decided by hand: 'try' keeps them
if cmd == 'try':
    save({p: r for p, r in load().items() if r.startswith(KEEP)}); grow(60)
elif cmd == 'grow':
    grow(int(sys.argv[2]) if len(sys.argv) > 2 else 60)
readme() if cmd in ('readme', 'grow', 'try') and os.path.exists('README.md') else None
