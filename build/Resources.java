/*
 * Build step, run by Maven before compiling (java build/Resources.java BASEDIR FRAMEWORK_RES).
 * Stands in for the Android Gradle plugin's library and resource merge: it opens the Android
 * libraries (AAR) that pom.xml copies to target/aar (main) and target/aar-test (tests only), puts
 * their classes on the class path, makes their resources readable to Debian's aapt (v1), packages
 * them with src/main/res into target/resources.ap_ with the R classes of every library in
 * target/generated-sources/r, and tells Robolectric where the package is.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Resources {
    static final Pattern USE = Pattern.compile("@macro/(\\w+)");
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);

    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]), target = base.resolve("target");
        Path res = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
            "-I", a[1], "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
            "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String kind : new String[] {"aar", "aar-test"}) {
            Path dir = target.resolve(kind);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(kind.equals("aar") ? "classes" : "test-classes");
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path aar : aars) {
                    Path out = res.resolve(aar.getFileName().toString().replace(".aar", ""));
                    String pkg = unpack(aar, out, classes);
                    if (Files.isDirectory(out.resolve("res"))) {
                        fixValues(out.resolve("res"));
                        cmd.add("-S"); cmd.add(out.resolve("res").toString());
                        packages.add(pkg);
                    }
                }
            }
        }
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        Files.createDirectories(gen);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app's own R.java is kept in src/main/java with its fixed ids (res/values/public.xml).
        Files.deleteIfExists(gen.resolve("com/dalvavia/smscaster/R.java"));
        Path cfg = target.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
            + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
            + "android_custom_package=com.dalvavia.smscaster\n");
    }

    /** Classes (classes.jar, libs/*.jar) go to classes, res/ to out; returns the library's package. */
    static String unpack(Path aar, Path out, Path classes) throws IOException {
        String pkg = "";
        StringBuilder ids = new StringBuilder();
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(z.readAllBytes()));
                    for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                        if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                        write(classes.resolve(c.getName()), jar.readAllBytes());
                    }
                } else if (n.startsWith("res/")) {
                    // Debian's framework-res.apk is Android 10 (API 29): newer qualifiers can't be linked.
                    Matcher v = Pattern.compile("-v(\\d+)/").matcher(n);
                    if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                    write(out.resolve(n), z.readAllBytes());
                } else if (n.equals("R.txt")) {
                    for (String l : new String(z.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                        if (l.startsWith("int id ")) ids.append("<item type=\"id\" name=\"").append(l.split(" ")[2]).append("\"/>");
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        // Ids ahead of their @+id (aapt v1 wants each @id to be known before it is used).
        if (Files.isDirectory(out.resolve("res")))
            write(out.resolve("res/values/aar_ids.xml"), ("<resources>" + ids + "</resources>").getBytes(StandardCharsets.UTF_8));
        return pkg;
    }

    static void write(Path f, byte[] b) throws IOException {
        Files.createDirectories(f.getParent());
        Files.write(f, b);
    }

    /**
     * aapt v1 reads none of aapt2's shorthands: macros are put in where they are used, an
     * {@code <id name>} becomes an {@code <item type="id">}, a fraction dimen an {@code <item>}, a framework attribute is
     * named in a styleable without a format of its own, and API 31's android:lStar becomes an attribute
     * of the library that keeps its R field's name.
     */
    static void fixValues(Path res) throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res)) {
            for (Path d : dirs) try (DirectoryStream<Path> xs = Files.newDirectoryStream(d, "*.xml")) {
                xs.forEach(files::add);
            }
        }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String s = MACRO.matcher(Files.readString(f)).replaceAll("");
            while (s.contains("@macro/")) s = USE.matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.get(m.group(1))));
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
            s = s.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            s = s.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
            Files.writeString(f, s);
        }
    }
}
