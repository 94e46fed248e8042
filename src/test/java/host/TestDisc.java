package host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Test support: builds a disc folder (disc.txt and Xlet JARs compiled from src/test/xlets) and
 * watches what the Xlets print on standard output.
 */
public final class TestDisc {

    private static final StringBuffer s_output = new StringBuffer();
    private static boolean s_capturing;

    public final File folder;
    private final StringBuilder m_text = new StringBuilder();

    public TestDisc(String name) throws IOException {
        folder = Files.createTempDirectory("disc-" + name).toFile();
        new File(folder, "BDMV/JAR").mkdirs();
        capture();
    }

    /** Adds a record line to disc.txt. */
    public TestDisc line(String record) {
        m_text.append(record).append('\n');
        return this;
    }

    /** Compiles the sources of src/test/xlets/<dir> into BDMV/JAR/<jarId>.jar. */
    public TestDisc jar(String jarId, String dir) throws IOException {
        File src = new File("src/test/xlets/" + dir);
        File classes = new File(folder, "classes-" + jarId);
        classes.mkdirs();
        List<String> args = new ArrayList<String>();
        String[] options = { "-source", "8", "-target", "8", "-nowarn", "-d", classes.getPath(), "-cp", bootClassPath() };
        for (String o : options) args.add(o);
        for (File f : src.listFiles()) if (f.getName().endsWith(".java")) args.add(f.getPath());
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0) throw new IOException("javac failed: " + dir);
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "BDMV/JAR/" + jarId + ".jar")));
        try {
            add(jar, classes, classes);
            for (File f : src.listFiles()) {
                if (!f.getName().endsWith(".java")) add(jar, src, f);
            }
        } finally {
            jar.close();
        }
        return this;
    }

    /** The platform's class path: the JVM's -Xbootclasspath/a. */
    private static String bootClassPath() {
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-Xbootclasspath/a:")) return arg.substring(18);
        }
        throw new IllegalStateException("no -Xbootclasspath/a");
    }

    /** Adds the file, or the files below the folder, with their paths relative to root. */
    private static void add(JarOutputStream jar, File root, File file) throws IOException {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) add(jar, root, f);
            return;
        }
        jar.putNextEntry(new JarEntry(root.toPath().relativize(file.toPath()).toString().replace('\\', '/')));
        jar.write(Files.readAllBytes(file.toPath()));
        jar.closeEntry();
    }

    /**
     * Signs the JAR as BD-J wants (SIG-BD00) with a new key whose certificate becomes the disc's
     * root certificate CERTIFICATE/app.discroot.crt.
     */
    public TestDisc signWithDiscRoot(String jarId) throws Exception {
        new File(folder, "CERTIFICATE").mkdirs();
        String keys = new File(folder, "keys.p12").getPath();
        tool("keytool", keys, "-genkeypair", "-alias", "app", "-keyalg", "RSA", "-dname", "CN=Test,O=Test.7fff0001");
        tool("keytool", keys, "-exportcert", "-alias", "app", "-file", folder + "/CERTIFICATE/app.discroot.crt");
        tool("jarsigner", keys, "-sigfile", "SIG-BD00", folder + "/BDMV/JAR/" + jarId + ".jar", "app");
        return this;
    }

    /** Runs the JDK's keytool or jarsigner on the key store (password "secret"). */
    public static void tool(String tool, String keys, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/" + tool,
                "-keystore", keys, "-storepass", "secret"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("failed: " + cmd + "\n" + output);
    }

    /** Writes disc.txt; returns the disc folder. */
    public File write() throws IOException {
        Files.write(new File(folder, "disc.txt").toPath(), m_text.toString().getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    private static synchronized void capture() {
        if (s_capturing) return;
        s_capturing = true;
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                s_output.append((char) b);
            }
        }, true));
    }

    /** Waits until the standard output has a line matching the regular expression; returns it. */
    public static String await(String regex, long timeoutMs) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            // trimmed: ThreadGroup.list(), called at an Xlet's release, prints its indents a space at a time
            for (String line : s_output.toString().split("\n")) if (p.matcher(line.trim()).find()) return line.trim();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no output line matching " + regex + " in:\n" + s_output);
    }

    /** Fails when the standard output has a line matching the regular expression. */
    public static void assertNoLine(String regex) throws InterruptedException {
        String found;
        try {
            found = await(regex, 0);
        } catch (AssertionError expected) {
            return;
        }
        throw new AssertionError("unexpected output: " + found);
    }

    /** Forgets the output seen so far. */
    public static void clearOutput() {
        s_output.setLength(0);
    }
}
