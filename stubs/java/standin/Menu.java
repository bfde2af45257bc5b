// Stand-in for the real quote server: the node table (the resource sent at login) built from menu.txt.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

final class Menu {
    static final class Node {
        int index, flags, order, options;
        String name, value, tag = "";
        Node parent;
        final List<Node> children = new ArrayList<>();

        int kind() {
            return (flags & 0x8000000) != 0 ? 7 : flags & 0x3800000;
        }
    }

    final List<Node> nodes = new ArrayList<>();
    final String version;

    /**
     * One node per line, "name | kind key=value ...", two spaces of indent per level (a child of the line above).
     * Kinds: folder, submenu (folder|0x20000), text, page, intraday/kline (kind-3 chart pages), cmd (with code=). Keys: order, style,
     * flags (extra bits), code, tag (what the server answers), value, hidden.
     */
    Menu(Path file) throws IOException {
        byte[] raw = Files.readAllBytes(file);
        CRC32 crc = new CRC32();
        crc.update(raw);
        version = "s" + Long.toHexString(crc.getValue() & 0xffffff);
        List<Node> stack = new ArrayList<>();
        for (String line : new String(raw, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
            String[] f = line.trim().split("\\s*\\|\\s*");
            Node n = new Node();
            n.index = nodes.size();
            n.name = f[0];
            String[] a = f.length > 1 ? f[1].split("\\s+") : new String[] {"page"};
            n.flags = kindFlags(a[0]);
            for (int i = 1; i < a.length; i++) {
                String[] kv = a[i].split("=", 2);
                String v = kv.length > 1 ? kv[1] : "";
                switch (kv[0]) {
                    case "order": n.order = Integer.parseInt(v); break;
                    case "style": n.options |= Integer.parseInt(v); break;
                    case "hidden": n.options |= 0x100; break;
                    case "flags": n.flags |= Integer.decode(v); break;
                    case "code": n.flags |= Integer.decode(v); break;
                    case "tag": n.tag = v; break;
                    case "value": n.value = v.replace('_', ' '); break;
                    default: throw new IOException("menu.txt: unknown key " + kv[0] + " in: " + line);
                }
            }
            while (stack.size() > depth) {
                stack.remove(stack.size() - 1);
            }
            if (!stack.isEmpty()) {
                n.parent = stack.get(stack.size() - 1);
                n.parent.children.add(n);
            }
            stack.add(n);
            nodes.add(n);
        }
    }

    private static int kindFlags(String kind) throws IOException {
        switch (kind) {
            case "folder": return 0x1800000;
            case "submenu": return 0x1820000;
            case "text": return 0x800000;
            case "page": return 0;
            case "intraday": return 0x1020000;
            case "kline": return 0x1000000;
            case "cmd": return 0x8000000;
            default: throw new IOException("menu.txt: unknown kind " + kind);
        }
    }

    Node byTag(String tag) {
        for (Node n : nodes) {
            if (n.tag.equals(tag)) {
                return n;
            }
        }
        return null;
    }

    Node get(int index) {
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }

    /** The resource block: [configVersion][u16 0 page ids][u16 nodeCount] + node records (CatalogItem.read). */
    byte[] resource() {
        Wire.Out o = new Wire.Out();
        o.str(version).u16(0).u16(nodes.size());
        for (Node n : nodes) {
            o.i32(n.flags).u16(n.order).u16(n.options).str(n.name).str(n.value).u16(n.children.size());
            for (Node c : n.children) {
                o.u16(c.index);
            }
        }
        return o.toByteArray();
    }
}
