// ResTypeRemap: moves the app's anim resources to type id 0x01 (ids 0x7f01xxxx) after aapt v1 ran.
//
// The app's code relies on fixed resource ids with anim at type 0x01, but aapt v1 aborts with
// "First type is not attr!" when a non-attr type gets id 0x01. So the build pins anim at type 0x02
// in public.xml (aapt then puts attr at 0x01) and this tool swaps types 1 and 2 of package 0x7f
// everywhere: in resources.arsc, in every compiled XML file of the .ap_ and in the generated R
// sources. All edits are in place (no sizes change). Running it twice on the same aapt output is a
// no-op: the arsc is recognised by its type names and R files get a marker comment.
//
// Usage: java src/build/ResTypeRemap.java <path/to/resources.ap_> <dir-of-generated-R-java-files>

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class ResTypeRemap {
    static final String R_MARKER = "// anim/attr type ids swapped by ResTypeRemap";
    static final Pattern R_ID = Pattern.compile("\\b(0[xX]7[fF]0)([12])(\\p{XDigit}{4})\\b");

    static int remapped; // number of ids changed so far (arsc + xml)

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java ResTypeRemap.java <resources.ap_> <R-java-dir>");
            System.exit(2);
        }
        String apk = rewriteApk(Path.of(args[0]));
        int rFiles = rewriteRSources(Path.of(args[1]));
        System.out.println("ResTypeRemap: " + apk + ", " + rFiles + " R files touched");
    }

    /** Swaps type 1 <-> 2 in a resource id of package 0x7f; anything else is returned unchanged. */
    static int remap(int id) {
        int type = (id >> 16) & 0xff;
        if ((id >>> 24) != 0x7f || (type != 1 && type != 2)) return id;
        return (id & 0xff00ffff) | ((3 - type) << 16);
    }

    static void remapInt(ByteBuffer b, int pos) {
        int v = b.getInt(pos), r = remap(v);
        if (r != v) { b.putInt(pos, r); remapped++; }
    }

    /** Res_value {u16 size, u8 res0, u8 dataType, u32 data}: remap data if it is a reference. */
    static void remapValue(ByteBuffer b, int pos) {
        int dataType = b.get(pos + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) remapInt(b, pos + 4);
    }

    static int u16(ByteBuffer b, int pos) { return b.getShort(pos) & 0xffff; }

    static void check(boolean ok, String message) {
        if (!ok) throw new IllegalStateException(message);
    }

    // ---- the .ap_ zip ----

    static String rewriteApk(Path apk) throws IOException {
        Path tmp = Files.createTempFile(apk.toAbsolutePath().getParent(), "remap", ".ap_");
        int xmlFiles = 0, arscValues = -1;
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry old : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(old).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                int before = remapped;
                if (old.getName().equals("resources.arsc")) {
                    if (!remapTable(b)) {
                        out.close();
                        Files.delete(tmp);
                        return "arsc already remapped, " + apk + " left alone";
                    }
                    arscValues = remapped - before;
                } else if (isBinaryXml(b)) {
                    remapXml(b);
                    if (remapped > before) xmlFiles++;
                }
                ZipEntry entry = new ZipEntry(old.getName());
                entry.setMethod(old.getMethod());
                entry.setTime(old.getTime());
                if (old.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setSize(data.length);
                    entry.setCompressedSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        } catch (IOException | RuntimeException e) {
            Files.deleteIfExists(tmp);
            throw e;
        }
        check(arscValues >= 0, "no resources.arsc in " + apk);
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return arscValues + " values remapped in arsc, " + xmlFiles + " xml files touched";
    }

    // ---- resources.arsc ----

    /** Returns false if the table was already remapped (type 1 is "anim"). */
    static boolean remapTable(ByteBuffer b) {
        check(u16(b, 0) == 0x0002 && b.getInt(4) == b.capacity(), "resources.arsc is not a resource table");
        for (int pos = u16(b, 2); pos < b.capacity(); pos += b.getInt(pos + 4)) {
            if (u16(b, pos) == 0x0200 && !remapPackage(b, pos)) return false;
        }
        return true;
    }

    static boolean remapPackage(ByteBuffer b, int pkg) {
        boolean app = b.getInt(pkg + 8) == 0x7f;
        if (app) {
            // Type names are indexed by type id - 1: swap the first two string offsets.
            int pool = pkg + b.getInt(pkg + 268);
            check(u16(b, pool) == 0x0001 && b.getInt(pool + 8) >= 2, "bad type string pool");
            String first = poolString(b, pool, 0), second = poolString(b, pool, 1);
            if (first.equals("anim") && second.equals("attr")) return false;
            check(first.equals("attr") && second.equals("anim"),
                  "expected types attr, anim at 0x01, 0x02 but found " + first + ", " + second);
            int offsets = pool + u16(b, pool + 2);
            int offset0 = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 4));
            b.putInt(offsets + 4, offset0);
        }
        int end = pkg + b.getInt(pkg + 4);
        for (int pos = pkg + u16(b, pkg + 2); pos < end; pos += b.getInt(pos + 4)) {
            int type = u16(b, pos);
            if (type != 0x0201 && type != 0x0202) continue; // string pools, library chunks, ...
            int id = b.get(pos + 8) & 0xff;
            if (app && (id == 1 || id == 2)) b.put(pos + 8, (byte) (3 - id));
            if (type == 0x0201) remapTypeChunk(b, pos);
        }
        return true;
    }

    static void remapTypeChunk(ByteBuffer b, int chunk) {
        int flags = b.get(chunk + 9) & 0xff;
        check((flags & ~0x01) == 0, "unsupported type chunk flags " + flags);
        boolean sparse = (flags & 0x01) != 0;
        int entryCount = b.getInt(chunk + 12);
        int entries = chunk + b.getInt(chunk + 16);
        int offsets = chunk + u16(b, chunk + 2);
        for (int i = 0; i < entryCount; i++) {
            int offset = b.getInt(offsets + 4 * i);
            if (sparse) offset = (offset >>> 16) * 4; // (u16 index, u16 offset / 4)
            else if (offset == -1) continue;          // no entry
            int entry = entries + offset;
            int size = u16(b, entry), entryFlags = u16(b, entry + 2);
            check((entryFlags & 0x0008) == 0, "compact entries are not supported");
            if ((entryFlags & 0x0001) == 0) {         // simple entry: one Res_value
                remapValue(b, entry + size);
                continue;
            }
            remapInt(b, entry + 8);                   // map entry: parent
            int count = b.getInt(entry + 12);
            for (int m = 0, map = entry + size; m < count; m++) {
                remapInt(b, map);                     // ResTable_map.name
                remapValue(b, map + 4);
                map += 4 + u16(b, map + 4);
            }
        }
    }

    /** Reads string i of a RES_STRING_POOL chunk (UTF-8 or UTF-16). */
    static String poolString(ByteBuffer b, int pool, int i) {
        boolean utf8 = (b.getInt(pool + 16) & 0x100) != 0;
        int p = pool + b.getInt(pool + 20) + b.getInt(pool + u16(b, pool + 2) + 4 * i);
        if (utf8) {
            p += (b.get(p) & 0x80) != 0 ? 2 : 1;      // skip the UTF-16 length
            int n = b.get(p++) & 0xff;
            if ((n & 0x80) != 0) n = ((n & 0x7f) << 8) | (b.get(p++) & 0xff);
            return new String(b.array(), p, n, StandardCharsets.UTF_8);
        }
        int n = u16(b, p);
        p += 2;
        if ((n & 0x8000) != 0) { n = ((n & 0x7fff) << 16) | u16(b, p); p += 2; }
        return new String(b.array(), p, 2 * n, StandardCharsets.UTF_16LE);
    }

    // ---- compiled XML files ----

    static boolean isBinaryXml(ByteBuffer b) {
        return b.capacity() >= 8 && u16(b, 0) == 0x0003 && u16(b, 2) == 8 && b.getInt(4) == b.capacity();
    }

    static void remapXml(ByteBuffer b) {
        for (int pos = 8; pos < b.capacity(); pos += b.getInt(pos + 4)) {
            int type = u16(b, pos), headerSize = u16(b, pos + 2), size = b.getInt(pos + 4);
            if (type == 0x0180) {                     // resource map: attr ids
                for (int p = pos + headerSize; p < pos + size; p += 4) remapInt(b, p);
            } else if (type == 0x0102) {              // start element: ResXMLTree_attrExt
                int ext = pos + headerSize;
                int start = ext + u16(b, ext + 8), stride = u16(b, ext + 10), count = u16(b, ext + 12);
                for (int i = 0; i < count; i++) remapValue(b, start + i * stride + 12);
            }
        }
    }

    // ---- generated R sources ----

    static int rewriteRSources(Path dir) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(p -> p.toString().endsWith(".java") && Files.isRegularFile(p)).sorted().toList();
        }
        int touched = 0;
        for (Path file : files) {
            String text = Files.readString(file);
            if (text.startsWith(R_MARKER)) continue;
            String swapped = R_ID.matcher(text)
                    .replaceAll(m -> m.group(1) + (m.group(2).equals("1") ? "2" : "1") + m.group(3));
            if (swapped.equals(text)) continue;
            Files.writeString(file, R_MARKER + "\n" + swapped);
            touched++;
        }
        return touched;
    }
}
