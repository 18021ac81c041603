/*
 * Copies a jar entry by entry and rewrites only the Utf8 constants of class files. Every other
 * byte is left as it was. main sends each entry whose name ends in .class through relocate, and
 * copies all other entries unchanged. relocate walks the constant pool once, copying each entry by
 * its tag's fixed size, then copies the rest of the class file as it is. The pool's count and
 * indices never change, so every later reference into the pool still points at the same entry.
 */
import java.io.*;
import java.util.zip.*;

/**
 * Copies a jar, rewriting in each class's constant pool the shaded IntelliJ package names of
 * kotlin-compiler-embeddable (org/jetbrains/kotlin/com/intellij/) to the plain compiler's
 * (com/intellij/), so that the synthetics plugin loads in kotlin-maven-plugin's compiler.
 */
public class Relocate {
    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                // Only the name is carried over, so the output stream works out the size and
                // checksum of the rewritten bytes, which shrink when a name is shortened.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(e.getName().endsWith(".class") ? relocate(bytes) : bytes);
                out.closeEntry();
            }
        }
    }

    static byte[] relocate(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeLong(in.readLong()); // magic and version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices start at 1, and count is one more than the last index.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the class file's own two-byte length and modified
                    // UTF-8, so the shorter constant gets its new length written with it.
                    out.writeUTF(in.readUTF().replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                            .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij."));
                    break;
                // Long and double constants take two pool slots, hence the extra i++.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: out.writeShort(in.readUnsignedShort()); // 7, 8, 16, 19, 20
            }
        }
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
