// The packing step (run by the build with `java Pack.java`, see pom.xml and README "Bundles"): lays out an Eclipse
// install under target/eclipse from target/classes, src/main/bundles and the runtime classpath.
//  - one bundle per directory src/main/bundles/<id>/: its files (META-INF/MANIFEST.MF, plugin.xml, ...) plus every
//    package of target/classes whose longest prefix is <id> or one of the roots named in its X-Pack-Packages header;
//    Export-Package (when absent) lists the packages it holds; a Bundle-Activator whose class is not built is dropped.
//  - jars of the runtime classpath: OSGi bundles are copied, except those that cannot resolve here (a required bundle
//    missing, another OS; those in REWRAP are wrapped instead); plain libraries are wrapped (Export-Package of all their packages but the JDK's, whose copies are left out, at the jar's version,
//    DynamicImport-Package for what they use, servlet 2.5 and EL 2.2 imported). So are the help server's jars (target/help-server, pom.xml).
//    A manifest with Eclipse-BundleShape: dir makes it a folder instead of a jar.
//  - configuration/config.ini: the template plus osgi.bundles (every bundle; the platform's few starters started).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.stream.*;

public class Pack {
    static final Map<String, String> START = Map.of("org.apache.felix.scr", "@2:start",
            "org.eclipse.equinox.common", "@2:start", "org.eclipse.equinox.event", "@2:start",
            "org.eclipse.core.runtime", "@start");
    /**
     * Package roots already taken as names of wrapped bundles. A second jar with the same root is
     * named after its file, so no two wrapped bundles share a symbolic name.
     */
    static final Set<String> WRAPPED = new HashSet<>();
    /** packages of the JDK: a library's own copies of them (e.g. javax.xml.namespace) are left out, its classes use the JDK's */
    static final Set<String> JDK = ModuleLayer.boot().modules().stream().flatMap(m -> m.getPackages().stream()).collect(Collectors.toSet());
    /** bundles whose own imports cannot be met here, wrapped as plain libraries: the served JSF 2.1 API asks for
     *  servlet 3.0, EL 2.2.1 and JSP, beside the servlet 2.5 that the page runtime implements; JDT debug UI asks for
     *  the Java IDE, and the script debugger reads only its action messages; SLF4J 2 asks for a service-loader provider that is not here;
     *  commons-fileupload imports javax.servlet of any version, which the help server's servlet 4 would meet (the page runtime's
     *  upload wrapper would then see two servlet APIs) */
    static final Set<String> REWRAP = Set.of("javax.faces-api", "org.eclipse.jdt.debug.ui", "slf4j.api", "org.apache.commons.commons-fileupload");
    /** The 2007 WST core bundles (the page editor's structured XML model) and GEF: their required bundles are taken as
     *  optional and unversioned, so they resolve against this platform (EMF, ICU and resources of today). So is the help
     *  system's base (the help-contents action's WebappManager), whose search index library (Lucene) is not here. */
    static final Set<String> RELAXED = Set.of("org.eclipse.wst.sse.core", "org.eclipse.wst.xml.core", "org.eclipse.wst.css.core", "org.eclipse.gef",
            "org.eclipse.help.base");

    public static void main(String[] args) throws IOException {
        // Arguments: the built classes, the bundle source folders, the output folder, and
        // (args[3]) the runtime classpath.
        Path classes = Path.of(args[0]), sources = Path.of(args[1]), out = Path.of(args[2]);
        Path plugins = out.resolve("plugins");
        for (Path old : new Path[] { plugins, out.resolve("configuration") }) { // with the platform's cache of the old bundles
            if (Files.exists(old)) {
                try (Stream<Path> s = Files.walk(old)) {
                    // Deepest paths first, so each folder is empty by the time it is deleted.
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        Files.createDirectories(plugins);
        // package roots -> bundle id
        Map<String, String> roots = new HashMap<>();
        Map<String, Manifest> manifests = new TreeMap<>();
        try (Stream<Path> s = Files.list(sources)) {
            // Folders are read in name order. A root named by two bundles (its own id or
            // X-Pack-Packages) goes to the later one.
            for (Path dir : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                String id = dir.getFileName().toString();
                Manifest mf;
                // Every bundle folder needs META-INF/MANIFEST.MF; without it the packing stops
                // with an exception.
                try (InputStream in = Files.newInputStream(dir.resolve("META-INF/MANIFEST.MF"))) {
                    mf = new Manifest(in);
                }
                manifests.put(id, mf);
                roots.put(id, id);
                String extra = mf.getMainAttributes().getValue("X-Pack-Packages");
                if (extra != null) {
                    for (String r : extra.split(",")) roots.put(r.trim(), id);
                }
            }
        }
        Map<String, Map<String, Path>> content = new TreeMap<>();
        Map<String, Integer> unplaced = new TreeMap<>();
        try (Stream<Path> s = Files.walk(classes)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = classes.relativize(f).toString().replace(File.separatorChar, '/');
                // The package comes from the file's path; a file at the top gets "".
                String pkg = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')).replace('/', '.') : "";
                String id = null;
                // Tries ever shorter prefixes, whole segments only, so the longest root wins:
                // com.ibm.xsp.util tries com.ibm.xsp.util, com.ibm.xsp, com.ibm, then com.
                for (String p = pkg; id == null && !p.isEmpty(); p = p.contains(".") ? p.substring(0, p.lastIndexOf('.')) : "") {
                    id = roots.get(p);
                }
                if (id == null) {
                    // Counted by the first two segments: com.ibm.xsp.util counts under "com.ibm".
                    // A package of one or two segments counts as itself. Resources are counted as
                    // well as classes.
                    unplaced.merge(pkg.isEmpty() ? "(root)" : pkg.split("\\.", 3).length > 2 ? pkg.substring(0, pkg.indexOf('.', pkg.indexOf('.') + 1)) : pkg, 1, Integer::sum);
                } else {
                    content.computeIfAbsent(id, k -> new TreeMap<>()).put(rel, f);
                }
            }
        }
        List<String> bundles = new ArrayList<>();
        Map<String, Map<String, Path>> contents = new HashMap<>();
        Map<String, Path> jars = new LinkedHashMap<>();
        Map<String, Attributes> headers = new HashMap<>();
        Set<String> present = new HashSet<>(manifests.keySet());
        // The framework always provides system.bundle, so requirements of it are met.
        present.add("system.bundle");
        for (String entry : args[3].split(File.pathSeparator)) {
            Path jar = Path.of(entry);
            // Class folders and missing entries on the classpath are skipped.
            if (!entry.endsWith(".jar") || !Files.isRegularFile(jar)) continue;
            try (JarFile jf = new JarFile(jar.toFile(), false)) {
                Manifest mf = jf.getManifest();
                String bsn = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
                // Bundles in REWRAP go to the branch for plain libraries.
                if (bsn != null && !REWRAP.contains(bsn.split(";")[0].trim())) {
                    bsn = bsn.split(";")[0].trim();
                    // a second version of a bundle (the help server's Jetty 12 beside the page runtime's Jetty 7) is kept under "<bsn> <version>"
                    if (jars.containsKey(bsn)) bsn += " " + mf.getMainAttributes().getValue("Bundle-Version");
                    jars.put(bsn, jar);
                    headers.put(bsn, mf.getMainAttributes());
                } else {
                    String name = wrap(jf, jar.getFileName().toString(), plugins);
                    bundles.add(name);
                    // A wrapped bundle is present under the file name's text before the first '_'.
                    present.add(name.substring(0, name.indexOf('_')));
                }
            }
        }
        // bundles that cannot resolve here (a required bundle is missing, or they are for another OS) are left out
        present.addAll(jars.keySet());
        // Repeats until a pass removes nothing. Dropping one bundle can break another: if A
        // requires B and B requires a missing C, B goes first, and A in a later pass if it was
        // checked before B.
        for (boolean changed = true; changed; ) {
            changed = false;
            for (String bsn : new ArrayList<>(jars.keySet())) {
                Attributes mf = headers.get(bsn);
                // Headers that are absent read as "null", which the checks ignore. A filter that
                // also names linux, such as (|(osgi.os=linux)(osgi.os=win32)), keeps the bundle.
                String os = mf.getValue("Require-Capability") + " " + mf.getValue("Eclipse-PlatformFilter");
                boolean missing = os.contains("(osgi.os=") && !os.contains("(osgi.os=linux)");
                // Splits only on commas outside double quotes (an even count of quotes follows),
                // so a range like bundle-version="[1.0,2.0)" stays in one clause.
                for (String clause : Objects.requireNonNullElse(mf.getValue("Require-Bundle"), "").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
                    String required = clause.split(";")[0].trim();
                    // RELAXED bundles are never dropped for a missing bundle, since relax makes
                    // all their requirements optional; the OS check still applies.
                    missing |= !required.isEmpty() && !clause.contains("resolution:=optional") && !present.contains(required)
                            && !RELAXED.contains(bsn);
                }
                if (missing) {
                    System.out.println("[pack] " + bsn + " cannot resolve here; left out");
                    jars.remove(bsn);
                    // No longer present, so bundles that require it fail on the next pass.
                    present.remove(bsn);
                    changed = true;
                }
            }
        }
        for (Map.Entry<String, Path> j : jars.entrySet()) {
            // Drops the " <version>" suffix of a second version; its file name still differs by
            // version.
            String bsn = j.getKey().split(" ")[0];
            Attributes mf = headers.get(j.getKey());
            // A bundle without Bundle-Version is named with 0.0.0.
            String name = bsn + "_" + Objects.requireNonNullElse(mf.getValue("Bundle-Version"), "0.0.0") + ".jar";
            if (RELAXED.contains(bsn)) {
                relax(j.getValue(), plugins.resolve(name));
            } else {
                Files.copy(j.getValue(), plugins.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
            String host = mf.getValue("Fragment-Host");
            // A fragment's packages belong to its host, so its exports are recorded for the host.
            exported(host == null ? bsn : host.split(";")[0].trim(), mf.getValue("Export-Package"));
            bundles.add(name + START.getOrDefault(bsn, ""));
        }
        for (Map.Entry<String, Manifest> e : manifests.entrySet()) {
            String id = e.getKey();
            // Built classes plus the bundle folder's own files; a folder file at the same path
            // replaces a built one. The manifest is written from the edited Manifest.
            Map<String, Path> files = content.getOrDefault(id, new TreeMap<>());
            try (Stream<Path> s = Files.walk(sources.resolve(id))) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String rel = sources.resolve(id).relativize(f).toString().replace(File.separatorChar, '/');
                    if (!rel.equals("META-INF/MANIFEST.MF")) files.put(rel, f);
                }
            }
            Attributes main = e.getValue().getMainAttributes();
            // The packer's own header is removed before the manifest is written.
            main.remove(new Attributes.Name("X-Pack-Packages"));
            String activator = main.getValue("Bundle-Activator");
            // com.x.Activator is looked up as com/x/Activator.class.
            if (activator != null && !files.containsKey(activator.replace('.', '/') + ".class")) {
                System.out.println("[pack] " + id + ": activator " + activator + " is not built; left out");
                main.remove(new Attributes.Name("Bundle-Activator"));
            }
            if (main.getValue("Export-Package") == null) {
                // Only folders that hold class files are exported, in path order, each once.
                String exports = files.keySet().stream().filter(r -> r.endsWith(".class"))
                        .map(r -> r.substring(0, r.lastIndexOf('/')).replace('/', '.')).distinct()
                        .collect(Collectors.joining(","));
                if (!exports.isEmpty()) main.putValue("Export-Package", exports);
            }
            // Every bundle's exports are recorded before the next loop, so requirements sees all
            // of them whatever the order.
            exported(id, main.getValue("Export-Package"));
            contents.put(id, files);
        }
        // A second loop, because requirements needs the exports of every bundle.
        for (Map.Entry<String, Manifest> e : manifests.entrySet()) {
            String id = e.getKey();
            Map<String, Path> files = contents.get(id);
            Attributes main = e.getValue().getMainAttributes();
            requirements(id, main, files);
            // Eclipse-BundleShape: dir (code that reads its own files by file path) is laid out as a folder
            boolean dir = "dir".equals(main.getValue("Eclipse-BundleShape"));
            // A folder bundle's name has no ".jar". The version is Bundle-Version as the manifest
            // writes it.
            String name = id + "_" + main.getValue("Bundle-Version") + (dir ? "" : ".jar");
            if (dir) {
                for (Map.Entry<String, Path> f : files.entrySet()) {
                    Files.createDirectories(plugins.resolve(name).resolve(f.getKey()).getParent());
                    Files.copy(f.getValue(), plugins.resolve(name).resolve(f.getKey()));
                }
                // The edited manifest replaces any manifest the folder had.
                Files.createDirectories(plugins.resolve(name).resolve("META-INF"));
                try (OutputStream os = Files.newOutputStream(plugins.resolve(name).resolve("META-INF/MANIFEST.MF"))) {
                    e.getValue().write(os);
                }
            } else {
                write(plugins.resolve(name), e.getValue(), files);
            }
            bundles.add(name + (START.getOrDefault(id, "")));
            System.out.println("[pack] " + id + ": " + files.size() + " files");
        }
        // osgi.bundles is appended straight after the template, which must end with a line break
        // and must not set the key itself.
        String ini = Files.readString(sources.resolveSibling("launch/config.ini"));
        Files.createDirectories(out.resolve("configuration"));
        // The framework and the launcher are not listed, since they are not installed as bundles.
        // "reference:file:" installs each bundle in place, with no copy into the platform's
        // storage.
        Files.writeString(out.resolve("configuration/config.ini"), ini + "osgi.bundles="
                + bundles.stream().filter(b -> !b.startsWith("org.eclipse.osgi_") && !b.startsWith("org.eclipse.equinox.launcher_"))
                        .map(b -> "reference:file:" + b).collect(Collectors.joining(",")) + "\n");
        if (!unplaced.isEmpty()) System.out.println("[pack] in no bundle (files per package root): " + unplaced);
    }

    /** package -> the bundles that export it (a fragment's exports count for its host) */
    static final Map<String, List<String>> EXPORTERS = new HashMap<>();
    /**
     * Finds class names in a Utf8 entry: after 'L' in descriptors and generic signatures
     * ("Ljava/util/List<"), or as a whole entry, optionally after '[' ("java/lang/String"). Names
     * without '/' are ignored later.
     */
    static final java.util.regex.Pattern CLASS_REF = java.util.regex.Pattern.compile("L([\\w/$]+)[;<]|^\\[*([\\w/$]+)$");

    static void exported(String bsn, String header) {
        if (header == null) return;
        boolean quoted = false;
        StringBuilder clause = new StringBuilder();
        // The added comma flushes the last clause.
        for (char c : (header + ",").toCharArray()) {
            // Commas inside quotes, as in uses:="a,b", do not split clauses.
            if (c == '"') quoted = !quoted;
            if (c == ',' && !quoted) {
                String pkg = clause.toString().split(";")[0].trim();
                // A package exported by several bundles keeps all of them, in the order they were
                // recorded.
                if (!pkg.isEmpty()) EXPORTERS.computeIfAbsent(pkg, k -> new ArrayList<>()).add(bsn);
                clause.setLength(0);
            } else {
                clause.append(c);
            }
        }
    }

    /** Adds to Require-Bundle, as optional, the exporters of the packages the bundle's classes use that its
     *  manifest does not already require: bundles that do not resolve are then left out instead of failing it. */
    static void requirements(String id, Attributes main, Map<String, Path> files) throws IOException {
        Set<String> used = new TreeSet<>();
        for (Map.Entry<String, Path> f : files.entrySet()) {
            if (!f.getKey().endsWith(".class")) continue;
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(f.getValue())))) {
                // Skips the magic number and versions (4 + 2 + 2 bytes). The pool count follows;
                // entries are numbered 1 to count - 1.
                in.skipBytes(8);
                int count = in.readUnsignedShort();
                for (int i = 1; i < count; i++) {
                    int tag = in.readUnsignedByte();
                    // Only Utf8 entries are scanned; Class and descriptor entries point at them,
                    // so every class name used appears here.
                    if (tag == 1) {
                        java.util.regex.Matcher m = CLASS_REF.matcher(in.readUTF());
                        while (m.find()) {
                            String name = m.group(1) != null ? m.group(1) : m.group(2);
                            if (name.contains("/")) used.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
                        }
                    } else if (tag == 5 || tag == 6) {
                        // Long and Double take two pool slots.
                        in.skipBytes(8);
                        i++;
                    } else {
                        // Entry sizes by tag. Class, String, MethodType, Module and Package take 2
                        // bytes; MethodHandle takes 3; Integer, Float, the member refs,
                        // NameAndType, Dynamic and InvokeDynamic take 4.
                        in.skipBytes(tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : 4);
                    }
                }
            }
        }
        String written = Objects.requireNonNullElse(main.getValue("Require-Bundle"), "");
        Set<String> required = new TreeSet<>();
        for (String clause : written.split(",")) required.add(clause.split(";")[0].trim());
        StringBuilder added = new StringBuilder(written);
        for (String pkg : used) {
            List<String> from = EXPORTERS.getOrDefault(pkg, List.of());
            // Packages the bundle exports itself, or with no known exporter (the JDK's, for
            // example), need nothing.
            if (from.contains(id) || from.isEmpty()) continue;
            // Among several exporters, the one whose name is the longest prefix of the package
            // wins (package org.a.b goes to org.a over x.y); otherwise the first recorded.
            String bsn = from.stream().filter(b -> pkg.startsWith(b)).max(Comparator.comparing(String::length)).orElse(from.get(0));
            // Set.add returns false for a bundle already required, so each is appended once, as
            // optional.
            if (required.add(bsn)) added.append(added.length() > 0 ? "," : "").append(bsn).append(";resolution:=optional");
        }
        if (added.length() > 0) main.putValue("Require-Bundle", added.toString());
    }

    /** Wraps a plain library jar as a bundle named after the common root of its packages when that has two
     *  segments or more (as the platform names such libraries, e.g. org.apache.batik.css), else after the jar. */
    static String wrap(JarFile jf, String file, Path plugins) throws IOException {
        String base = file.substring(0, file.length() - 4);
        int dash = base.length();
        // Finds the first '-' followed by a digit: "commons-io-2.11.0" gives the name "commons-io"
        // and the version text "2.11.0".
        for (int i = base.length() - 2; i > 0; i--) {
            if (base.charAt(i) == '-' && Character.isDigit(base.charAt(i + 1))) dash = i;
        }
        // Classes under META-INF (versioned copies) and in JDK packages do not count.
        List<String> pkgs = jf.stream().map(JarEntry::getName)
                .filter(n -> n.endsWith(".class") && n.contains("/") && !n.startsWith("META-INF/") && !n.startsWith("java/"))
                .map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.')).filter(p -> !JDK.contains(p)).distinct().sorted()
                .collect(Collectors.toList());
        String root = pkgs.isEmpty() ? "" : pkgs.get(0);
        for (String p : pkgs) {
            while (!root.isEmpty() && !(p + ".").startsWith(root + ".")) root = root.contains(".") ? root.substring(0, root.lastIndexOf('.')) : "";
        }
        // WRAPPED.add runs only for two segments or more. A root already taken falls back to the
        // jar name.
        String bsn = root.split("\\.").length >= 2 && WRAPPED.add(root) ? root : base.substring(0, dash);
        // Up to three numeric parts, with 0 in place of a missing or non-numeric one. "1.2" gives
        // 1.2.0, "3.0.0-M1" gives 3.0.0, and "08" gives 8.
        String[] parts = dash < base.length() ? base.substring(dash + 1).split("[^0-9A-Za-z]+") : new String[0];
        StringBuilder v = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String p = i < parts.length && parts[i].matches("\\d+") ? parts[i] : "0";
            v.append(i > 0 ? "." : "").append(Integer.parseInt(p));
        }
        Manifest mf = new Manifest();
        Attributes main = mf.getMainAttributes();
        main.putValue("Manifest-Version", "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", bsn);
        main.putValue("Bundle-Version", v.toString());
        String exports = pkgs.stream().map(p -> p + ";version=\"" + v + "\"").collect(Collectors.joining(","));
        if (!exports.isEmpty()) main.putValue("Export-Package", exports);
        // Recorded so bundles built here that use these packages require this one.
        exported(bsn, exports);
        // the page runtime's servlet 2.5 and EL 2.2, not the help server's servlet 4 and EL 3 (a dynamic import takes the highest)
        main.putValue("Import-Package", Stream.of("javax.servlet;version=\"[2.5,3)\"", "javax.servlet.http;version=\"[2.5,3)\"",
                "javax.el;version=\"[2.2,3)\"").map(p -> p + ";resolution:=optional").collect(Collectors.joining(",")));
        // Lets the library load any exported package at run time, for example by reflection.
        main.putValue("DynamicImport-Package", "*");
        String name = bsn + "_" + v + ".jar";
        try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(plugins.resolve(name)), mf)) {
            copyEntries(jf, jos, c -> c);
        }
        return name;
    }

    interface ClassEdit {
        byte[] apply(byte[] bytes) throws IOException;
    }

    /** Copies the jar's entries but its manifest and signature files, each class's bytes through the edit. */
    static void copyEntries(JarFile jf, JarOutputStream jos, ClassEdit classEdit) throws IOException {
        for (JarEntry je : Collections.list(jf.entries())) {
            String n = je.getName();
            // Signature files are dropped because the manifest is replaced and their digests no
            // longer match. JDK package classes are dropped so the JDK's are used.
            if (je.isDirectory() || n.equalsIgnoreCase("META-INF/MANIFEST.MF")
                    || n.matches("(?i)META-INF/[^/]+\\.(SF|RSA|DSA|EC)")
                    || n.endsWith(".class") && n.contains("/") && JDK.contains(n.substring(0, n.lastIndexOf('/')).replace('/', '.'))) continue;
            jos.putNextEntry(new JarEntry(n));
            try (InputStream in = jf.getInputStream(je)) {
                byte[] bytes = in.readAllBytes();
                jos.write(n.endsWith(".class") ? classEdit.apply(bytes) : bytes);
            }
            jos.closeEntry();
        }
    }

    /** Copies a bundle with each of its required bundles optional and of any version (re-exports kept); its classes'
     *  calls of Platform.getJobManager(), which the platform no longer has, go to Job.getJobManager() (see jobManager), its calls of JFace's
     *  Assert to the runtime's (see jfaceAssert). */
    static void relax(Path from, Path to) throws IOException {
        try (JarFile jf = new JarFile(from.toFile(), false)) {
            Manifest mf = new Manifest(jf.getManifest());
            String req = mf.getMainAttributes().getValue("Require-Bundle");
            if (req != null) {
                // Keeps only the name and re-export of each clause, so any version matches and a
                // missing bundle does not stop resolution.
                mf.getMainAttributes().putValue("Require-Bundle", java.util.Arrays.stream(req.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)"))
                        .map(c -> c.split(";")[0].trim() + (c.contains("visibility:=reexport") ? ";visibility:=reexport" : "")
                                + ";resolution:=optional").collect(Collectors.joining(",")));
            }
            try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(to), mf)) {
                // jobManager runs first, and jfaceAssert works on its result.
                copyEntries(jf, jos, c -> jfaceAssert(jobManager(c)));
            }
        }
    }

    /** The static Platform.getJobManager() of the 2007 platform is gone; Job.getJobManager() returns the same
     *  IJobManager. In a class's constant pool, a method reference Platform.getJobManager()...IJobManager; is pointed at
     *  the class Job (a Utf8 and a Class entry appended to the pool when missing); nothing else of the class changes. */
    static byte[] jobManager(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        // Skips the magic number and versions; the pool count is at offset 8.
        in.skipBytes(8);
        int count = in.readUnsignedShort();
        int[] tags = new int[count], at = new int[count];
        String[] utf = new String[count];
        for (int i = 1; i < count; i++) {
            // The byte offset of entry i's tag.
            at[i] = b.length - in.available();
            tags[i] = in.readUnsignedByte();
            if (tags[i] == 1) utf[i] = in.readUTF();
            else in.skipBytes(tags[i] == 5 || tags[i] == 6 ? 8 : tags[i] == 7 || tags[i] == 8 || tags[i] == 16 || tags[i] == 19 || tags[i] == 20 ? 2 : tags[i] == 15 ? 3 : 4);
            // Long and Double take two slots; the second slot's tag stays 0.
            if (tags[i] == 5 || tags[i] == 6) i++;
        }
        // end is the offset just after the pool. job 0 means there is no Class entry for Job,
        // since index 0 is never a pool entry.
        int end = b.length - in.available(), job = 0;
        List<Integer> refs = new ArrayList<>();
        for (int i = 1; i < count; i++) {
            // A Class entry holds its name's Utf8 index at offset +1.
            if (tags[i] == 7 && "org/eclipse/core/runtime/jobs/Job".equals(utf[u2(b, at[i] + 1)])) job = i;
            // Only Methodref entries (tag 10) whose class index names a Class entry count.
            if (tags[i] != 10 || tags[u2(b, at[i] + 1)] != 7) continue;
            // The NameAndType index is at +3; that entry has its name at +1 and its descriptor at
            // +3.
            int nat = u2(b, at[i] + 3);
            if ("org/eclipse/core/runtime/Platform".equals(utf[u2(b, at[u2(b, at[i] + 1)] + 1)])
                    && "getJobManager".equals(utf[u2(b, at[nat] + 1)])
                    && "()Lorg/eclipse/core/runtime/jobs/IJobManager;".equals(utf[u2(b, at[nat] + 3)])) refs.add(i);
        }
        // A class with no such call is returned as the same array.
        if (refs.isEmpty()) return b;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(b, 0, end);
        if (job == 0) {
            // Appended entries take the next indices: with count 120, the Utf8 is 120 and the
            // Class 121 (pointing at 120), and the count becomes 122.
            job = count + 1;
            data.writeByte(1);
            data.writeUTF("org/eclipse/core/runtime/jobs/Job");
            data.writeByte(7);
            data.writeShort(count);
            count += 2;
        }
        // Existing entries keep their indices and byte offsets, since new ones go after the pool.
        data.write(b, end, b.length - end);
        byte[] r = out.toByteArray();
        // The new count, big-endian, at bytes 8 and 9.
        r[8] = (byte) (count >> 8);
        r[9] = (byte) count;
        for (int i : refs) {
            // The Methodref's class index, at +1, is pointed at Job.
            r[at[i] + 1] = (byte) (job >> 8);
            r[at[i] + 2] = (byte) job;
        }
        return r;
    }

    /** JFace's Assert of 2007 (GEF calls its isTrue and isNotNull) is gone; the runtime's Assert has the same static
     *  methods. The class name is changed where it stands in the constant pool; nothing else of the class changes. */
    static byte[] jfaceAssert(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // The header and the pool count are copied as they are; a replaced entry leaves the count
        // unchanged.
        out.write(b, 0, 10);
        in.skipBytes(8);
        int count = in.readUnsignedShort(), from = 10;
        for (int i = 1; i < count; i++) {
            int at = b.length - in.available(), tag = in.readUnsignedByte();
            // Pool entries are referred to by index, not by offset, so a name of another length
            // only shifts the bytes that follow.
            if (tag == 1 && "org/eclipse/jface/util/Assert".equals(in.readUTF())) {
                data.write(b, from, at - from);
                data.writeByte(1);
                data.writeUTF("org/eclipse/core/runtime/Assert");
                // The copy goes on from just after the old entry.
                from = b.length - in.available();
            } else if (tag != 1) {
                in.skipBytes(tag == 5 || tag == 6 ? 8 : tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : 4);
            }
            if (tag == 5 || tag == 6) i++;
        }
        // Nothing replaced: the same array is returned.
        if (from == 10) return b;
        data.write(b, from, b.length - from);
        return out.toByteArray();
    }

    static int u2(byte[] b, int i) {
        // Big-endian unsigned 16-bit value: bytes 0x01 0x02 give 258.
        return (b[i] & 0xff) << 8 | b[i + 1] & 0xff;
    }

    static void write(Path jar, Manifest mf, Map<String, Path> files) throws IOException {
        // The JarOutputStream constructor writes the manifest first; entries follow in the map's
        // path order.
        try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(jar), mf)) {
            for (Map.Entry<String, Path> f : files.entrySet()) {
                jos.putNextEntry(new JarEntry(f.getKey()));
                Files.copy(f.getValue(), jos);
                jos.closeEntry();
            }
        }
    }
}
