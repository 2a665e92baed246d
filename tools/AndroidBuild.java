/*
 * Turns the AAR archives and the project's resource tree into generated Java sources and test
 * inputs by driving the aapt command-line tool. main runs the steps in a fixed order. It unpacks
 * the archives (only when their list changed) and builds a small framework overlay package. It
 * runs aapt once over the app and every unpacked resource folder, then reuses the R.txt symbol
 * table aapt writes to emit per-library R classes. Finally it parses each layout for binding
 * classes and writes the test properties file. The static base and target paths are set at the
 * start of main and read by the helpers, so the helpers only work after main has assigned them.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Android steps of the Maven build (run by exec-maven-plugin at generate-sources):
 * AAR classes onto the class paths, aapt over the app's and the libraries' resources, one R class
 * per library, ViewBinding classes from the app's layouts, and Robolectric's test_config.properties.
 * Arguments: project dir, the runtime AARs, all AARs (path-separator lists from build-classpath).
 */
public class AndroidBuild {
    /**
     * Package of the app. aapt's -J output already holds its R class, which is why it is dropped
     * from the per-library ones, and it is also the package of the generated binding classes and
     * of the Robolectric config.
     */
    static final String APP = "com.belrenix.ztdh.app";
    /**
     * Passed with -I to both aapt runs so that framework attributes and resources referenced by
     * the app and libraries resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Public framework attrs newer than Debian's framework-res (API 29) that library resources use, with their SDK ids. */
    static final String[][] NEWER_ATTRS = {{"lStar", "0x0101055b"}};

    /**
     * Project directory from the first argument; main assigns it before any other method runs.
     */
    static Path base;
    /**
     * The build output directory under base; unpacked classes, aar-res, the shim, R.txt and
     * resources.ap_ all live here.
     */
    static Path target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = base.resolve("target");
        // Missing arguments count as empty lists, so with no AARs only the app's own resources are
        // packaged.
        List<String> main = split(args.length > 1 ? args[1] : "");
        List<String> all = split(args.length > 2 ? args[2] : "");
        Path gen = target.resolve("generated-sources/android");
        Path libRes = target.resolve("aar-res");
        Path stamp = target.resolve("aar.stamp");
        String key = String.join("\n", all);
        // The stamp holds the joined AAR paths of the last unpack. While that list is unchanged,
        // nothing is unpacked and the extracted classes and aar-res folders from that run are used
        // as they are.
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(key)) {
            deleteTree(libRes);
            int n = 0;
            for (String aar : all) {
                boolean test = !main.contains(aar);
                // Only runtime AARs get a resource folder, numbered in argument order with three
                // digits (000, 001, ... 010) so the sorted listing later returns them in the same
                // order; test-only AARs just add their classes to test-classes.
                unpack(aar, target.resolve(test ? "test-classes" : "classes"), test ? null : libRes.resolve(String.format("%03d", n++)));
            }
            Files.writeString(stamp, key);
        }
        // Cleared on every run so R or binding classes for removed libraries or layouts do not
        // linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path shim = frameworkShim();
        // -m writes R.java into package folders under -J, --output-text-symbols writes R.txt into
        // target, and resources.ap_ is the packaged resource file that Robolectric loads below.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", shim.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", target.toString()));
        Path appRes = base.resolve("src/main/res");
        // The app's folder is the first -S. aapt lets the leftmost directory win on duplicate
        // resources, so app resources override library ones, and earlier-numbered libraries
        // override later ones.
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        List<Path> libDirs = list(libRes);
        for (Path dir : libDirs) {
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
        }
        run(cmd);
        // The app's R.txt holds the final ids aapt assigned across the merged app and library
        // resources.
        Map<String, String> ids = readSymbols(target.resolve("R.txt"));
        Map<String, Map<String, String>> libR = new TreeMap<>();
        for (Path dir : libDirs) {
            Path txt = dir.resolve("R.txt");
            if (Files.exists(txt) && Files.exists(dir.resolve("package"))) {
                // Keyed by manifest package, so AARs sharing a package merge into one R class.
                // Each library symbol takes the merged id, keeping the library's own value only
                // when aapt's table lacks that symbol.
                Map<String, String> own = libR.computeIfAbsent(Files.readString(dir.resolve("package")).trim(), k -> new TreeMap<>());
                readSymbols(txt).forEach((k, v) -> own.put(k, ids.getOrDefault(k, v)));
            }
        }
        libR.remove(APP);
        for (Map.Entry<String, Map<String, String>> e : libR.entrySet()) {
            writeR(gen, e.getKey(), e.getValue());
        }
        writeBindings(gen, appRes.resolve("layout"));
        // Robolectric reads this file from the test class path to find the manifest, the packaged
        // resources and the R package; the paths are absolute so tests do not depend on the
        // working directory.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_custom_package=" + APP + "\n");
    }

    /**
     * Splits a path-separator list, trimming entries and dropping blank ones, so an empty argument
     * gives an empty list.
     */
    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(java.io.File.pathSeparator)) {
            if (!p.isBlank()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    /** Extracts an AAR's classes.jar and libs/*.jar into classes; its res/ (rewritten for aapt v1), R.txt and package into resDir. */
    static void unpack(String aar, Path classes, Path resDir) throws IOException {
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                // Class jars are extracted for every AAR; resources, R.txt and the package name
                // are extracted only when a resource folder was given.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(zip.getInputStream(e), classes);
                } else if (resDir != null && !e.isDirectory() && (name.startsWith("res/") || name.equals("R.txt"))) {
                    Path out = resDir.resolve(name);
                    Files.createDirectories(out.getParent());
                    // Only XML is rewritten; R.txt and binary resources such as images are copied
                    // byte for byte.
                    if (name.endsWith(".xml")) {
                        Files.writeString(out, rewrite(name, new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8)));
                    } else {
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (resDir != null && name.equals("AndroidManifest.xml")) {
                    // The package attribute is found by regex; when there is none, the package
                    // file is written empty.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    Files.createDirectories(resDir);
                    Files.writeString(resDir.resolve("package"), m.find() ? m.group(1) : "");
                }
            }
        }
    }

    static void extractJar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Directories are made on demand via createDirectories, and META-INF entries are
                // skipped so manifests and signature files of different jars do not collide; a
                // class present in two jars keeps the copy extracted last.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** What Debian's aapt (v1) rejects in newer library resources, rewritten to forms it reads. */
    static String rewrite(String name, String xml) {
        // For example, <id name="foo"/> becomes <item type="id" name="foo"/>. <attr
        // name="android:textColor" format="color"/> loses its format so it only refers to the
        // framework attr. <dimen name="w">50%</dimen> becomes a dimen item holding 50%.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        if (name.startsWith("res/layout")) {
            // In layouts every @id reference becomes @+id, so an id first used there is declared
            // instead of having to exist already.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /** A small "android" package holding the public framework attrs that framework-res lacks, under their real ids. */
    static Path frameworkShim() throws IOException, InterruptedException {
        Path dir = target.resolve("framework-shim");
        Path apk = dir.resolve("shim.apk");
        // Built once and reused while shim.apk exists, so a change to NEWER_ATTRS takes effect
        // only after that file is removed.
        if (Files.exists(apk)) {
            return apk;
        }
        StringBuilder values = new StringBuilder("<resources>\n");
        for (String[] attr : NEWER_ATTRS) {
            // Each attr is declared and pinned with a public tag to its given id, e.g. lStar to
            // 0x0101055b. -x below makes aapt use the framework's 0x01 package id instead of the
            // app's 0x7f, so the pinned ids fit.
            values.append("<attr name=\"").append(attr[0]).append("\" format=\"float\"/>\n<public type=\"attr\" name=\"")
                    .append(attr[0]).append("\" id=\"").append(attr[1]).append("\"/>\n");
        }
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", FRAMEWORK, "-F", apk.toString()));
        return apk;
    }

    /** R.txt lines ("int id name 0x7f..", "int[] styleable Name { .. }") keyed by "type name". */
    static Map<String, String> readSymbols(Path txt) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : Files.readAllLines(txt)) {
            // Limit 4 keeps a styleable array whole: "int[] styleable Foo { 0x1, 0x2 }" gives key
            // "int[] styleable Foo" and value "{ 0x1, 0x2 }"; lines with fewer parts are skipped.
            String[] p = line.split(" ", 4);
            if (p.length == 4) {
                out.put(p[0] + " " + p[1] + " " + p[2], p[3]);
            }
        }
        return out;
    }

    static void writeR(Path gen, String pkg, Map<String, String> symbols) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        symbols.forEach((k, v) -> {
            String[] p = k.split(" ");
            // Groups symbols into one nested class per resource type, with TreeMap keeping the
            // classes in name order. An int[] value gets a new int[] prefix, so "{ 0x1, 0x2 }"
            // becomes new int[]{ 0x1, 0x2 }.
            types.computeIfAbsent(p[1], t -> new StringBuilder()).append("        public static ").append(p[0]).append(' ')
                    .append(p[2]).append(" = ").append(p[0].equals("int[]") ? "new int[]" + v : v).append(";\n");
        });
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((t, body) -> src.append("    public static final class ").append(t).append(" {\n").append(body).append("    }\n"));
        // The package name maps to folders under gen, e.g. a.b.c writes gen/a/b/c/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.append("}\n"));
    }

    /** ViewBinding classes as Android's ViewBinding generates them: a field per view with an id. */
    static void writeBindings(Path gen, Path layouts) throws Exception {
        if (!Files.isDirectory(layouts)) {
            return;
        }
        Path dir = gen.resolve(APP.replace('.', '/') + "/databinding");
        Files.createDirectories(dir);
        for (Path layout : list(layouts)) {
            // The file name gives the class, e.g. activity_main.xml gives ActivityMainBinding.
            String name = layout.getFileName().toString().replace(".xml", "");
            String cls = camel(name, true) + "Binding";
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout.toFile()).getDocumentElement();
            // A merge root has no view of its own, so the root is typed View, and the generated
            // inflate attaches the layout to parent and binds parent itself.
            boolean merge = root.getTagName().equals("merge");
            String rootType = merge ? "android.view.View" : viewType(root);
            Map<String, String[]> fields = new LinkedHashMap<>();
            collect(root, fields, true);
            StringBuilder src = new StringBuilder("package " + APP + ".databinding;\n\n"
                    + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n\n"
                    + "import androidx.viewbinding.ViewBindings;\n\n"
                    + "import " + APP + ".R;\n\npublic final class " + cls + " implements androidx.viewbinding.ViewBinding {\n"
                    + "    private final " + rootType + " rootView;\n");
            fields.forEach((f, t) -> src.append("    public final ").append(t[0]).append(' ').append(f).append(";\n"));
            src.append("\n    private ").append(cls).append("(View rootView) {\n        this.rootView = (").append(rootType).append(") rootView;\n");
            fields.forEach((f, t) -> {
                // Three-element entries are the root element's own id, whose field is the root
                // view cast to its type. Other views are looked up by R.id. Include entries wrap
                // the found view in the included layout's binding via its bind method.
                String view = t.length > 2 ? "(" + t[0] + ") rootView" : "ViewBindings.findChildViewById(rootView, R.id." + t[1] + ")";
                src.append("        this.").append(f).append(" = ").append(t[0].endsWith("Binding") ? t[0] + ".bind(" + view + ")" : view).append(";\n");
            });
            // Non-merge layouts always inflate unattached and only then add the root to parent
            // when attachToParent is true, so parent may be null when it is false.
            src.append("    }\n\n    @Override\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n")
                    .append(merge ? "    public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent) {\n"
                            + "        inflater.inflate(R.layout." + name + ", parent);\n        return bind(parent);\n    }\n\n"
                            : "    public static " + cls + " inflate(LayoutInflater inflater) {\n        return inflate(inflater, null, false);\n    }\n\n"
                            + "    public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n"
                            + "        View root = inflater.inflate(R.layout." + name + ", parent, false);\n"
                            + "        if (attachToParent) {\n            parent.addView(root);\n        }\n        return bind(root);\n    }\n\n")
                    .append("    public static ").append(cls).append(" bind(View rootView) {\n        return new ").append(cls).append("(rootView);\n    }\n}\n");
            Files.writeString(dir.resolve(cls + ".java"), src);
        }
    }

    static void collect(Element e, Map<String, String[]> fields, boolean isRoot) {
        // getAttribute gives an empty string when the attribute is absent, so views without an id
        // get no field; both the @+id/ and @id/ forms count.
        String id = e.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            String res = id.substring(id.indexOf('/') + 1);
            String type = e.getTagName().equals("include")
                    ? camel(e.getAttribute("layout").replace("@layout/", ""), true) + "Binding" : viewType(e);
            if (!e.getTagName().equals("fragment")) {
                // Field names are lower camel case (btn_ok becomes btnOk). A repeated id replaces
                // the earlier entry's types but keeps its first position in the LinkedHashMap.
                fields.put(camel(res, false), isRoot ? new String[]{type, res, "root"} : new String[]{type, res});
            }
        }
        // Children are visited depth-first in document order, which sets the order of the fields.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                collect((Element) n, fields, false);
            }
        }
    }

    static String viewType(Element e) {
        // A <view class=...> tag takes its class. Names with a dot are used as is, a few bare
        // names map to android.view or android.webkit, and all others map to android.widget, e.g.
        // TextView becomes android.widget.TextView.
        String tag = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
        if (tag.contains(".")) {
            return tag;
        }
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView":
                return "android.view." + tag;
            case "WebView":
                return "android.webkit.WebView";
            default:
                return "android.widget." + tag;
        }
    }

    static String camel(String s, boolean upper) {
        StringBuilder out = new StringBuilder();
        for (String part : s.split("_")) {
            if (!part.isEmpty()) {
                // Empty parts from doubled or edge underscores are dropped. In lower mode the
                // first part keeps its case, so item_user_row gives ItemUserRow when upper and
                // itemUserRow when not.
                out.append(out.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            }
        }
        return out.toString();
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder yields an empty list; entries are sorted by path so the generated
        // output and library numbering are stable.
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().toList();
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse path order puts a/b before a, so files and subfolders are deleted before
                // the folder holding them.
                for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) {
                    Files.delete(p);
                }
            }
        }
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        // The tool's output goes to the build console; a non-zero exit aborts the build with the
        // full command line in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }
}
