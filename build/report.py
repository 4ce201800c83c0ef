#!/usr/bin/env python3
"""Whole-tree error report: compiles every source file of src/main/java and stubs/ at once
(javac with -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW; the Kotlin files with kotlinc) without
failing on errors, and prints the errors per file, a count for each file and a total.

    python3 build/report.py            report, then check build/clean-files.txt: exits 1 when a
                                       listed file has errors again
    python3 build/report.py --update   report, then rewrite build/clean-files.txt (every clean file)
                                       and build/build-files.txt (the clean files that compile on
                                       their own, which the Maven build compiles)

Needs target/classes (R and the AAR classes) and target/classpath.txt: the script runs
`mvn -q -DskipTests compile` first when they are missing. The full javac and kotlinc output goes
to target/report/.
"""
import collections, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
OUT = os.path.join(TARGET, "report")
ROOTS = ("src/main/java", "stubs")
CLEAN = os.path.join(ROOT, "build", "clean-files.txt")
BUILD = os.path.join(ROOT, "build", "build-files.txt")
M2 = os.path.expanduser("~/.m2/repository")


def sources():
    found = []
    for root in ROOTS:
        for d, _, files in os.walk(os.path.join(ROOT, root)):
            found += [os.path.relpath(os.path.join(d, f), ROOT) for f in files if f.endswith((".java", ".kt"))]
    return sorted(found)


def classpath():
    if not os.path.isfile(os.path.join(TARGET, "classpath.txt")):
        subprocess.run(["mvn", "-q", "-B", "-DskipTests", "compile"], cwd=ROOT, check=True)
    with open(os.path.join(TARGET, "classpath.txt")) as f:
        return os.path.join(TARGET, "classes") + os.pathsep + f.read().strip()


def kotlin_compiler():
    """The compiler jars that kotlin-maven-plugin resolved into ~/.m2, at the pom's kotlin.version."""
    version = re.search(r"<kotlin.version>([^<]+)<", open(os.path.join(ROOT, "pom.xml")).read()).group(1)
    pom = os.path.join(M2, "org/jetbrains/kotlin/kotlin-compiler-embeddable", version,
                       f"kotlin-compiler-embeddable-{version}.pom")
    jars = [pom[:-4] + ".jar"]
    for dep in re.findall(r"<dependency>(.*?)</dependency>", open(pom).read(), re.S):
        g, a, v = (re.search(f"<{k}>([^<]+)<", dep).group(1) for k in ("groupId", "artifactId", "version"))
        jars.append(os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.jar"))
    jars.append(os.path.join(M2, "org/jetbrains/annotations/13.0/annotations-13.0.jar"))
    return os.pathsep.join(jars)


def run(cmd, log):
    with open(log, "w") as f:
        subprocess.run(cmd, cwd=ROOT, stdout=f, stderr=subprocess.STDOUT)
    with open(log, encoding="utf-8", errors="replace") as f:
        return f.read()


# javac: "path/X.java:12: error: ...", kotlinc: "path/X.kt:6:21: error: ..."
ERROR = re.compile(r"^(\S+?\.(?:java|kt)):\d+(?::\d+)?: error:", re.M)


def errors_per_file(text):
    return collections.Counter(os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT) for m in ERROR.finditer(text))


def compile_set(files, cp, tag):
    """Compiles the given files together; returns their error counts per file."""
    java = [f for f in files if f.endswith(".java")]
    kt = [f for f in files if f.endswith(".kt")]
    out_classes = os.path.join(OUT, tag + "-classes")
    shutil.rmtree(out_classes, ignore_errors=True)
    os.makedirs(out_classes)
    counts = collections.Counter()
    if kt:
        text = run(["java", "-cp", kotlin_compiler(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
                    "-no-stdlib", "-no-reflect", "-jvm-target", "17", "-cp", cp, "-d", out_classes] + kt + java,
                   os.path.join(OUT, tag + "-kotlinc.txt"))
        counts.update({f: n for f, n in errors_per_file(text).items() if f.endswith(".kt")})
    if java:
        args = os.path.join(OUT, tag + "-sources.txt")
        with open(args, "w") as f:
            f.write("\n".join(java) + "\n")
        text = run(["javac", "-proc:none", "-nowarn", "-encoding", "UTF-8", "--release", "17",
                    "-Xmaxerrs", "100000", "-XDshould-stop.ifError=FLOW",
                    "-cp", out_classes + os.pathsep + cp, "-d", out_classes, "@" + args],
                   os.path.join(OUT, tag + "-javac.txt"))
        counts.update(errors_per_file(text))
    return counts


def read_list(path):
    if not os.path.isfile(path):
        return []
    with open(path) as f:
        return [l.strip() for l in f if l.strip()]


def write_list(path, files, header):
    with open(path, "w") as f:
        f.write(header + "".join(x + "\n" for x in sorted(files)))


def main():
    update = "--update" in sys.argv[1:]
    os.makedirs(OUT, exist_ok=True)
    cp = classpath()
    files = sources()
    counts = compile_set(files, cp, "tree")
    for f in files:
        print(f"{counts[f]:6d}  {f}")
    clean = [f for f in files if counts[f] == 0]
    total = sum(counts[f] for f in files)
    print(f"total: {total} errors in {len(files) - len(clean)} of {len(files)} files; {len(clean)} files clean")

    if update:
        write_list(CLEAN, clean, "")
        # The build set: the clean files less those that fail once the files with errors are left out.
        build = list(clean)
        while build:
            failing = compile_set(build, cp, "build")
            if not failing:
                break
            build = [f for f in build if f not in failing]
        write_list(BUILD, build, "")
        print(f"build/clean-files.txt: {len(clean)} files; build/build-files.txt: {len(build)} files")
        return 0

    regressed = [f for f in read_list(CLEAN) if counts.get(f, 0) or f not in files]
    for f in regressed:
        print(f"REGRESSED: {f} is on build/clean-files.txt but has {counts.get(f, 0)} errors (or is gone)")
    newly = [f for f in clean if f not in read_list(CLEAN)]
    if newly:
        print(f"{len(newly)} clean files are not on build/clean-files.txt yet: run python3 build/report.py --update")
    return 1 if regressed else 0


if __name__ == "__main__":
    sys.exit(main())
