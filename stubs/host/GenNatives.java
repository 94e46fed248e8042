/*
 * Host stand-in (build step): writes the C source of the stand-in's JNI library. For every
 * native method of the compiled platform classes that has a static Java method of the same name
 * and parameters in host.<DeclaringSimpleName>Natives, it emits a JNI function that forwards the
 * call there (the receiver of an instance native is dropped). Natives without such a method get
 * no function, so calling them throws UnsatisfiedLinkError as on a player that lacks them.
 *
 * Usage: host.GenNatives <classes dir> <output .c file>
 */
package host;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GenNatives {

    /** The methods of one class file: name + descriptor -> access flags. */
    static Map<String, Integer> methods(File classFile) throws IOException {
        Map<String, Integer> result = new HashMap<String, Integer>();
        if (!classFile.isFile()) return result;
        try (DataInputStream in = new DataInputStream(new FileInputStream(classFile))) {
            in.readInt();
            in.readInt();
            int count = in.readUnsignedShort();
            String[] utf = new String[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                switch (tag) {
                case 1: utf[i] = in.readUTF(); break;
                case 5: case 6: in.skipBytes(8); i++; break;
                case 7: case 8: case 16: case 19: case 20: in.skipBytes(2); break;
                case 15: in.skipBytes(3); break;
                default: in.skipBytes(4); break;
                }
            }
            in.skipBytes(6);
            in.skipBytes(2 * in.readUnsignedShort());
            for (int pass = 0; pass < 2; pass++) {
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; i++) {
                    int access = in.readUnsignedShort();
                    String name = utf[in.readUnsignedShort()];
                    String desc = utf[in.readUnsignedShort()];
                    if (pass == 1) result.put(name + desc, access);
                    for (int a = in.readUnsignedShort(); a > 0; a--) {
                        in.skipBytes(2);
                        in.skipBytes(in.readInt());
                    }
                }
            }
        }
        return result;
    }

    static void scan(File dir, String prefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) scan(f, prefix + f.getName() + "/", out);
            else if (f.getName().endsWith(".class")) out.add(prefix + f.getName().replace(".class", ""));
        }
    }

    static String mangle(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '/') b.append('_');
            else if (c == '_') b.append("_1");
            else if (c == ';') b.append("_2");
            else if (c == '[') b.append("_3");
            else if (c < 128 && Character.isLetterOrDigit(c)) b.append(c);
            else b.append(String.format("_0%04x", (int) c));
        }
        return b.toString();
    }

    /** Splits a method descriptor's parameters (and return type as last element). */
    static List<String> types(String desc) {
        List<String> list = new ArrayList<String>();
        int i = 1;
        while (i < desc.length()) {
            if (desc.charAt(i) == ')') { i++; continue; }
            int start = i;
            while (desc.charAt(i) == '[') i++;
            if (desc.charAt(i) == 'L') i = desc.indexOf(';', i);
            list.add(desc.substring(start, ++i));
        }
        return list;
    }

    static String cType(String t) {
        switch (t.charAt(0)) {
        case 'Z': return "jboolean";
        case 'B': return "jbyte";
        case 'C': return "jchar";
        case 'S': return "jshort";
        case 'I': return "jint";
        case 'J': return "jlong";
        case 'F': return "jfloat";
        case 'D': return "jdouble";
        case 'V': return "void";
        default: return "jobject";
        }
    }

    static String callKind(String t) {
        switch (t.charAt(0)) {
        case 'Z': return "Boolean";
        case 'B': return "Byte";
        case 'C': return "Char";
        case 'S': return "Short";
        case 'I': return "Int";
        case 'J': return "Long";
        case 'F': return "Float";
        case 'D': return "Double";
        case 'V': return "Void";
        default: return "Object";
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args[0]);
        List<String> classes = new ArrayList<String>();
        scan(root, "", classes);
        try (PrintWriter out = new PrintWriter(args[1], "UTF-8")) {
            out.println("/* Generated by host.GenNatives: JNI forwarders to the host stand-in. */");
            out.println("#include <jni.h>");
            int count = 0;
            for (String cls : classes) {
                if (cls.startsWith("host/")) continue;
                Map<String, Integer> declared = methods(new File(root, cls + ".class"));
                String simple = cls.substring(cls.lastIndexOf('/') + 1);
                String target = "host/" + simple.substring(simple.lastIndexOf('$') + 1) + "Natives";
                Map<String, Integer> stand = methods(new File(root, target + ".class"));
                Map<String, Integer> names = new HashMap<String, Integer>();
                for (Map.Entry<String, Integer> e : declared.entrySet()) {
                    if ((e.getValue() & 0x100) == 0) continue;
                    String name = e.getKey().substring(0, e.getKey().indexOf('('));
                    names.put(name, names.containsKey(name) ? 2 : 1);
                }
                for (Map.Entry<String, Integer> e : declared.entrySet()) {
                    if ((e.getValue() & 0x100) == 0) continue;
                    String key = e.getKey();
                    Integer standAccess = stand.get(key);
                    if (standAccess == null || (standAccess & 0x8) == 0) continue;
                    String name = key.substring(0, key.indexOf('('));
                    String desc = key.substring(key.indexOf('('));
                    List<String> t = types(desc);
                    String ret = t.remove(t.size() - 1);
                    String fn = "Java_" + mangle(cls) + "_" + mangle(name);
                    if (names.get(name) > 1) fn += "__" + mangle(desc.substring(1, desc.indexOf(')')));
                    StringBuilder params = new StringBuilder("JNIEnv *env, jobject self");
                    StringBuilder values = new StringBuilder();
                    for (int i = 0; i < t.size(); i++) {
                        params.append(", ").append(cType(t.get(i))).append(" a").append(i);
                        char k = t.get(i).charAt(0);
                        values.append(" v[").append(i).append("].")
                              .append(k == '[' || k == 'L' ? 'l' : Character.toLowerCase(k))
                              .append(" = a").append(i).append(';');
                    }
                    out.println("JNIEXPORT " + cType(ret) + " JNICALL " + fn + "(" + params + ") {");
                    out.println("  static jclass c; static jmethodID m; jvalue v[" + Math.max(1, t.size()) + "];" + values);
                    out.println("  if (!__atomic_load_n(&m, __ATOMIC_ACQUIRE)) { c = (*env)->NewGlobalRef(env, (*env)->FindClass(env, \""
                            + target + "\")); __atomic_store_n(&m, (*env)->GetStaticMethodID(env, c, \"" + name
                            + "\", \"" + desc + "\"), __ATOMIC_RELEASE); }");
                    out.println("  " + ("V".equals(ret) ? "" : "return ") + "(*env)->CallStatic" + callKind(ret)
                            + "MethodA(env, c, m, v);");
                    out.println("}");
                    count++;
                }
            }
            System.out.println("GenNatives: " + count + " forwarders");
        }
    }
}
