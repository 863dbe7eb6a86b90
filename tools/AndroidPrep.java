// Run with: java tools/AndroidPrep.java <basedir> <targetdir> <aapt> <framework-res.apk> <framework-api> <android-all.jar>
// 0. library res is "sanitized" for aapt1 (see sanitize()): drop -vNN dirs above the framework API,
//    <id name=x/> -> <item type="id" name=x/>, inline <macro>s, drop android: attrs unknown to the framework apk,
//    drop format= on android: attrs inside declare-styleable.
// 1. unzips every target/aar-files/*.aar: classes.jar + libs/*.jar are exploded into target/classes
//    (so kotlinc/javac/surefire see them), res/ + AndroidManifest.xml go to target/aar/<name>/
// 2. runs aapt (aapt1) -> target/generated-sources/r (R.java for app + every aar package) and target/resources.ap_
// 3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
// 4. copies src/main/java and stubs/android (the Firebase stand-in) into target/app-src, the app's one source root;
//    test-only aars (work-testing) go to target/test-classes
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Runs as a single-file program in which main performs the steps in a fixed order; the helpers
 * keep no state apart from the compiled patterns.
 */
public class AndroidPrep {
  /**
   * Finds the first package="..." anywhere in the manifest text by regex rather than by parsing
   * the XML, so pkg() gives null when there is no such attribute.
   */
  static final Pattern PKG = Pattern.compile("package=\"([^\"]+)\"");

  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]).toAbsolutePath(), target = Paths.get(a[1]).toAbsolutePath();
    String aapt = a[2], framework = a[3];
    // The framework API defaults to 29 with four arguments, but a[5] (the android-all jar) is read
    // after aapt runs, so six arguments must be passed.
    int fwApi = Integer.parseInt(a.length > 4 ? a[4] : "29");
    // The framework attr names are listed before any file is touched, so a wrong aapt or framework
    // path stops the run before target is changed.
    Set<String> fwAttrs = frameworkAttrs(aapt, framework);
    Path aarFiles = target.resolve("aar-files"), aarDir = target.resolve("aar"), classes = target.resolve("classes");
    Files.createDirectories(classes);
    copySources(base, target.resolve("app-src"));
    // The aar tree is rebuilt from scratch, so res from an aar that is gone, or files a changed
    // sanitize would now skip, never reach aapt as -S input.
    deleteTree(aarDir);
    List<Path> aars = new ArrayList<>();
    // Sorting keeps the order of the -S arguments and of the unpacked classes the same from run to
    // run.
    if (Files.isDirectory(aarFiles)) try (var s = Files.list(aarFiles)) { s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add); }
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
    String appPkg = pkg(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
    LinkedHashSet<String> pkgs = new LinkedHashSet<>();
    // A TreeMap writes the R classes in package order; aars that share a package have their R.txt
    // lines appended to one list.
    Map<String, List<String>> libRtxt = new TreeMap<>();   // package -> R.txt lines (merged per package)
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path out = aarDir.resolve(name);
      if (name.startsWith("work-testing-")) {
        Path testClasses = target.resolve("test-classes");
        Files.createDirectories(testClasses);
        try (ZipFile z = new ZipFile(aar.toFile()); ZipInputStream in = new ZipInputStream(z.getInputStream(z.getEntry("classes.jar")))) { explode(in, testClasses); }
        continue;
      }
      boolean hasRes = false;
      try (ZipFile z = new ZipFile(aar.toFile())) {
        // The first pass collects every macro in this aar's res/values XML before any file is
        // rewritten, because a file may use a macro defined in an entry that comes later in zip
        // order; a repeated name keeps the last value.
        Map<String, String> macros = new HashMap<>();
        for (ZipEntry e : Collections.list(z.entries())) {
          if (e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
            Matcher m = MACRO.matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
          }
        }
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          // explode replaces existing files, so when two aars ship the same class the later aar in
          // sorted order wins in target/classes.
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) { explode(in, classes); }
          } else if (n.equals("AndroidManifest.xml")) {
            String m = new String(z.getInputStream(e).readAllBytes(), "UTF-8");
            String p = pkg(m);
            // Leaving out the app's own package stops a library R class from being written over
            // the app's R; pkgs only feeds the summary line.
            if (p != null && !p.equals(appPkg)) pkgs.add(p);
            ZipEntry rt = z.getEntry("R.txt");
            if (p != null && rt != null)
              libRtxt.computeIfAbsent(p, k -> new ArrayList<>()).addAll(Arrays.asList(new String(z.getInputStream(rt).readAllBytes(), "UTF-8").split("\n")));
          } else if (n.startsWith("res/")) {
            Matcher v = API_QUAL.matcher(n);
            // For example, with fwApi 29 res/values-v31/values.xml is skipped while
            // res/drawable-v21/x.xml is kept; [^/]* also lets other qualifiers precede, as in
            // drawable-night-v8.
            if (v.find() && Integer.parseInt(v.group(1)) > fwApi) continue;   // e.g. values-v31, color-v31
            // hasRes turns true only once a res file is kept, so an aar whose res files are all
            // skipped adds no -S directory.
            hasRes = true;
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            byte[] data = z.getInputStream(e).readAllBytes();
            // The values flag also covers qualified folders such as values-night, because only the
            // prefix is checked.
            if (n.endsWith(".xml")) data = sanitize(new String(data, "UTF-8"), n.startsWith("res/values"), macros, fwAttrs).getBytes("UTF-8");
            Files.write(f, data);
          }
        }
      }
      // Entries keep their res/ prefix, so the aar's res root is out/res.
      if (hasRes) { cmd.add("-S"); cmd.add(out.resolve("res").toString()); }
    }
    Path gen = target.resolve("generated-sources/r");
    deleteTree(gen);
    Files.createDirectories(gen);
    Path symbols = target.resolve("aapt-symbols");
    Files.createDirectories(symbols);
    // --output-text-symbols writes R.txt into aapt-symbols; writeLibraryRs reads it to take the
    // final ids.
    cmd.addAll(List.of("-I", framework, "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
        "-F", target.resolve("resources.ap_").toString()));
    System.out.println("[android-prep] " + aars.size() + " aars, " + pkgs.size() + " library packages");
    System.out.println("[android-prep] " + String.join(" ", cmd));
    Process pr = new ProcessBuilder(cmd).inheritIO().start();
    int rc = pr.waitFor();
    // aapt's output goes straight to the console through inheritIO; a nonzero exit stops the run
    // before the library R classes and the Robolectric properties are written.
    if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc);
    writeLibraryRs(gen, symbols.resolve("R.txt"), libRtxt, androidAttrs(a[5]));
    Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    // The manifest named here is the app's own; the aar manifests are read only for their package
    // names.
    Files.writeString(props,
        "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n" +
        "android_resource_apk=" + target.resolve("resources.ap_") + "\n" +
        "android_custom_package=" + appPkg + "\n");
  }

  /**
   * Only macros whose body is plain text match; a body that contains an element is neither
   * collected nor removed.
   */
  static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
  static final Pattern API_QUAL = Pattern.compile("^res/[^/]*-v(\\d+)/");
  static final Pattern ANDROID_ATTR = Pattern.compile("android:([A-Za-z0-9_]+)");

  /**
   * The dump output is read to the end before waitFor, so aapt never blocks on a full pipe; an
   * empty result counts as a failure, because sanitize would otherwise drop every android: attr.
   */
  static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    Set<String> out = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+)").matcher(new String(p.getInputStream().readAllBytes(), "UTF-8"));
    while (m.find()) out.add(m.group(1));
    if (p.waitFor() != 0 || out.isEmpty()) throw new RuntimeException("cannot list attrs of " + framework);
    return out;
  }

  /** Text-level rewrite of machine-generated library res XML into something aapt1 + an older framework accepts. */
  static String sanitize(String x, boolean values, Map<String, String> macros, Set<String> fw) {
    // Only references that end right before a '<' or '"' are replaced, as in
    // <string>@macro/m_name</string>, which becomes the macro's text; the definitions are then
    // stripped on the next line.
    for (Map.Entry<String, String> me : macros.entrySet()) x = x.replace("@macro/" + me.getKey() + "<", me.getValue() + "<").replace("@macro/" + me.getKey() + "\"", me.getValue() + "\"");
    x = MACRO.matcher(x).replaceAll("");
    if (values) {
      x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
      // A unitless number or percentage dimen becomes a fraction item, for example <dimen
      // name="a">50%p</dimen> becomes <item name="a" type="dimen" format="fraction">50%p</item>.
      x = x.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      // android: attrs inside declare-styleable must not carry a format; unknown ones are dropped
      x = Pattern.compile("<attr( format=\"[^\"]*\")? name=\"android:([A-Za-z0-9_]+)\"( format=\"[^\"]*\")?\\s*/>").matcher(x)
          .replaceAll(r -> fw.contains(r.group(2)) ? Matcher.quoteReplacement("<attr name=\"android:" + r.group(2) + "\"/>") : "");
      // style items setting unknown android: attrs
      x = Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL).matcher(x)
          .replaceAll(r -> fw.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
    } else {
      // aapt1 wants @+id for forward references (aapt2 does not)
      x = x.replace("\"@id/", "\"@+id/");
      // XML attributes android:foo="..." in layouts / color selectors / drawables
      x = Pattern.compile("\\sandroid:([A-Za-z0-9_]+)=\"[^\"]*\"").matcher(x)
          .replaceAll(r -> fw.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
    }
    return x;
  }

  /** android.R.attr of the runtime SDK (android-all jar), so styleables can keep attrs aapt1's framework lacks (lStar...). */
  static Map<String, Integer> androidAttrs(String androidAllJar) throws Exception {
    Map<String, Integer> m = new HashMap<>();
    // A null parent means only the android-all jar and the bootstrap classes are searched, so
    // android.R$attr cannot come from this program's own classpath; the fields are static, hence
    // getInt(null).
    try (var cl = new java.net.URLClassLoader(new java.net.URL[]{Paths.get(androidAllJar).toUri().toURL()}, null)) {
      for (var f : Class.forName("android.R$attr", false, cl).getFields()) m.put(f.getName(), f.getInt(null));
    }
    return m;
  }

  /** AGP-style per-library R classes: only the symbols in each aar's R.txt, ids taken from the app's aapt R.txt. */
  static void writeLibraryRs(Path gen, Path appRtxt, Map<String, List<String>> libs, Map<String, Integer> androidAttr) throws IOException {
    Map<String, String> ids = new HashMap<>();   // "type name" -> value
    for (String l : Files.readAllLines(appRtxt)) {
      String[] t = l.split(" ", 4);
      // R.txt lines read "int type name value"; the app's styleable indices are skipped because
      // each library's arrays and indices are rebuilt below, and int[] lines fail the t[0] test.
      if (t.length == 4 && t[0].equals("int") && !t[1].equals("styleable")) ids.put(t[1] + " " + t[2], t[3]);
    }
    // Counts both plain symbols and styleable attrs whose id could not be resolved.
    int missing = 0;
    for (var e : libs.entrySet()) {
      Map<String, TreeMap<String, String>> types = new TreeMap<>();
      Map<String, List<String[]>> styleables = new LinkedHashMap<>();   // name -> [attrSuffix, origIndex]
      String current = null;
      for (String l : e.getValue()) {
        String[] t = l.trim().split(" ", 4);
        if (t.length < 4) continue;
        // An int[] line opens a styleable; the "int styleable Name_attr index" lines after it are
        // tied to that name. The index from R.txt is dropped because indices are recomputed after
        // sorting.
        if (t[0].equals("int[]")) { current = t[2]; styleables.putIfAbsent(current, new ArrayList<>()); continue; }
        if (t[1].equals("styleable")) {
          if (current != null && t[2].startsWith(current + "_")) {
            List<String[]> ch = styleables.get(current);
            String suffix = t[2].substring(current.length() + 1);
            // The same attr is kept once when several aars of one package list the same styleable.
            if (ch.stream().noneMatch(c -> c[0].equals(suffix))) ch.add(new String[]{suffix});
          }
          continue;
        }
        // A library symbol takes the app's final value; a symbol that aapt did not produce is
        // counted as missing and left out of the class.
        String v = ids.get(t[1] + " " + t[2]);
        if (v == null) { missing++; continue; }
        types.computeIfAbsent(t[1], k -> new TreeMap<>()).put(t[2], v);
      }
      StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      for (var te : types.entrySet()) {
        sb.append("  public static final class ").append(te.getKey()).append(" {\n");
        for (var f : te.getValue().entrySet()) sb.append("    public static final int ").append(f.getKey()).append(" = ").append(f.getValue()).append(";\n");
        sb.append("  }\n");
      }
      // A styleable class is written even when the library has no styleables.
      sb.append("  public static final class styleable {\n");
      for (var se : styleables.entrySet()) {
        List<long[]> attrs = new ArrayList<>();   // [id, childIndexInList]
        List<String[]> ch = se.getValue();
        for (int i = 0; i < ch.size(); i++) {
          String suf = ch.get(i)[0];
          Integer id = null;
          // For example, android_lStar looks up lStar in the android-all jar, so framework attrs
          // missing from aapt's framework apk still get their ids; otherwise the app's R.txt is
          // tried.
          if (suf.startsWith("android_")) id = androidAttr.get(suf.substring(8));
          if (id == null) { String v = ids.get("attr " + suf); if (v != null) id = Integer.decode(v); }
          if (id == null) { missing++; continue; }
          // The ids are compared as unsigned 32-bit values.
          attrs.add(new long[]{id & 0xffffffffL, i});
        }
        // The array is sorted by id, and each Name_attr constant is its position in that sorted
        // array: with android:textColor 0x01010098 and an app attr 0x7f040123, they get indices 0
        // and 1 whatever their order in R.txt.
        attrs.sort(Comparator.comparingLong(x -> x[0]));
        sb.append("    public static final int[] ").append(se.getKey()).append(" = {");
        for (int i = 0; i < attrs.size(); i++) sb.append(i == 0 ? " " : ", ").append(String.format("0x%08x", attrs.get(i)[0]));
        sb.append(" };\n");
        for (int i = 0; i < attrs.size(); i++)
          sb.append("    public static final int ").append(se.getKey()).append('_').append(ch.get((int) attrs.get(i)[1])[0]).append(" = ").append(i).append(";\n");
      }
      sb.append("  }\n}\n");
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, sb);
    }
    System.out.println("[android-prep] wrote " + libs.size() + " library R classes (" + missing + " symbols not in app R.txt skipped)");
  }

  static void copySources(Path base, Path dest) throws IOException {
    deleteTree(dest);
    // stubs/android is copied after src/main/java, so a file at the same relative path replaces
    // the app's copy in the single source root.
    for (Path root : List.of(base.resolve("src/main/java"), base.resolve("stubs/android"))) {
      if (!Files.isDirectory(root)) continue;
      try (var s = Files.walk(root)) {
        for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
          Path d = dest.resolve(root.relativize(f).toString());
          Files.createDirectories(d.getParent());
          Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  static String pkg(String manifest) { Matcher m = PKG.matcher(manifest); return m.find() ? m.group(1) : null; }

  static void explode(ZipInputStream in, Path dest) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      // Jar manifests are skipped so that none of them is written into target/classes.
      if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
      Path f = dest.resolve(e.getName()).normalize();
      // Entries whose normalized path lies outside dest, such as ../x, are skipped.
      if (!f.startsWith(dest)) continue;
      Files.createDirectories(f.getParent());
      // Files.copy reads only the current entry, since ZipInputStream ends each entry's data at
      // its boundary.
      Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order visits children before their parents, so each directory is empty when its turn
    // comes; File.delete failures are ignored.
    try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
  }
}
