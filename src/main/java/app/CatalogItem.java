/*
 * Holds a name and value entry with a 32-bit flags word, 16-bit order and options words, and
 * optional char data, and reads or writes it in one fixed binary layout through PacketBuffer.
 * Predicates test flags against masks, getKind maps the masked bits to a kind number, and create
 * uses the same bits to pick either this class or BytesRecord. readFrom reads the 4-byte flags
 * first so that create can choose the class, then calls the overridable read for the remaining
 * fields. write emits the flags and then the same fields in the same order, so the two must stay
 * in step.
 */
package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 带类型标志的条目，可按固定格式读写到流中
 */
public class CatalogItem {
    // 公共标识存取
    public final boolean hasFlags(int flags) {
        // Every requested bit must be set, so hasFlags(0) is always true.
        return (this.flags & flags) == flags;
    }

    public final boolean isReadOnly() {
        return hasFlags(65536);
    }

    public final boolean isSpecial() {
        // Unlike hasFlags, the pattern checks need the masked bits to equal the pattern exactly,
        // so any extra bit inside the mask makes them false.
        return (flags & 917504) == 655360;
    }

    /**
     * 当前节点是否隐藏
     *
     * @return 是否隐藏
     */
    public final boolean isHidden() {
        return (options & 0x100) == 256;
    }

    public final boolean isFolder() {
        return (flags & 192937984) == 25165824;
    }

    public final boolean isGroup() {
        return (flags & 193855488) == 25427968;
    }

    public final boolean isLeaf() {
        return (flags & 193855488) == 25821184;
    }

    public final boolean isLink() {
        return (flags & 193855488) == 25296896;
    }

    /**
     * 获取当前节点的类型
     *
     * @return 类型编号
     */
    public final int getKind() {
        int type = -1;
        // When the record bit is set the kind is 7, whatever the other bits are. Otherwise the
        // kind bits select 1 to 6, the 0x200000 bit turns 3 into 8, and any other pattern gives
        // -1.
        int kindBits = flags & 0x3800000;
        int recordBit = flags & 0x8000000;

        if (recordBit == 0) {
            switch (kindBits) {
                case 0:
                    type = 1;
                    break;

                case 8388608:
                    type = 2;
                    break;

                case 16777216:
                    if ((flags & 0x200000) != 0) {
                        type = 8;
                    } else {
                        type = 3;
                    }
                    break;

                case 25165824:
                    type = 4;
                    break;

                case 33554432:
                    type = 5;
                    break;

                case 41943040:
                    type = 6;
                    break;

                default:
                    break;
            }
        } else if (recordBit == 134217728) {
            type = 7;
        } else {
            type = 0;
        }

        return type;
    }

    // 公共数据成员
    /** 名称 */
    public String name;

    /** 值 */
    public String value;

    /** 顺序，默认为-1 */
    public int order;

    /** 附带的字符数据 */
    public char[] chars;

    /** 类型标志位 */
    public int flags;

    /** 选项标志位 */
    public int options;

    /**
     * 创建当前条目的一份深度拷贝
     *
     * @return 拷贝
     */
    public CatalogItem copy() {
        // The copy is built through create, so it gets the class that flags select. chars gets a
        // new array while the strings are shared, which is enough because Java strings are
        // immutable.
        CatalogItem n = create(flags);
        n.name = name;
        n.value = value;
        n.order = order;
        n.options = options;
        if (chars == null) {
            n.chars = null;
        } else {
            n.chars = new char[chars.length];
            for (int i = 0; i < chars.length; i++) {
                n.chars[i] = chars[i];
            }
        }
        return n;
    }

    // 常用构造函数及其功能函数
    public CatalogItem() {
        // Every constructor starts with options 0 and order -1.
        init(0, 0, -1, null, null, null);
    }

    public CatalogItem(int flags) {
        init(flags, 0, -1, null, null, null);
    }

    public CatalogItem(int flags, String name, String value, char[] chars) {
        init(flags, 0, -1, name, value, chars);
    }

    /**
     * 初始化条目字段，o 和 ord 参数未使用
     *
     * @param flags
     * @param o
     * @param ord
     * @param name
     * @param value
     * @param chars
     */
    private void init(int flags, int o, int ord, String name, String value, char[] chars) {
        this.flags = flags;
        this.options = 0;
        this.order = -1;

        this.name = name;
        this.value = value;

        this.chars = chars;
    }

    // 数据读写
    public final int getLength() {
        return chars == null ? 0 : chars.length;
    }

    /**
     * Chooses the class from flags. The record bit alone selects BytesRecord; otherwise the kind
     * bits plus one extra bit per kind decide. Kind 41943040 always selects BytesRecord, and
     * everything else becomes a plain CatalogItem.
     */
    private static CatalogItem create(int type) {
        // 按标志位选择创建的实例类型
        if ((type & 0x8000000) == 134217728) {
            return new BytesRecord(type);
        } else {
            switch (type & 0x3800000) {
                case 0:
                    if ((type & 0x200000) != 0) {
                        return new BytesRecord(type);
                    }
                    break;

                case 8388608:
                    if ((type & 0x400000) != 0) {
                        return new BytesRecord(type);
                    }
                    break;

                case 25165824:
                    if ((type & 0x10000) == 65536) {
                        return new BytesRecord(type);
                    }
                    break;

                case 41943040:
                    return new BytesRecord(type);

                default:
                    break;
            }
        }

        return new CatalogItem(type);
    }

    /**
     * 从输入流中读取一条记录：先读取类型标志，再按类型创建实例并读取其余字段
     *
     * @param in
     * @return 记录
     */
    public static CatalogItem readFrom(InputStream in)
            throws IOException {
        // The flags are consumed here rather than in read, so read starts at order.
        int type = PacketBuffer.readIntFrom(in, 4);
        CatalogItem ret = create(type);
        ret.read(in);
        return ret;
    }

    /**
     * 按默认的顺序读取流并设置内部字段（不含类型标志）
     *
     * @param in
     * @return 是否成功
     */
    public boolean read(InputStream in) throws IOException {
        order = PacketBuffer.readIntFrom(in, 2);
        options = PacketBuffer.readIntFrom(in, 2);
        name = PacketBuffer.readString(in);
        value = PacketBuffer.readString(in);
        // 按长度读取字符数据
        int len = PacketBuffer.readIntFrom(in, 2);
        // A length of zero or less reads no chars and leaves chars as it was.
        if (len > 0) {
            chars = new char[len];
            for (int i = 0; i < len; i++) {
                chars[i] = (char) PacketBuffer.readIntFrom(in, 2);
            }
        }

        return true;
    }

    /**
     * 把当前记录写到输出流（包括类型标志）
     *
     * @param out
     * @return 是否成功
     */
    public boolean write(OutputStream out) throws IOException {
        // 按顺序输出标志位和其余字段，与读取顺序一致
        PacketBuffer.writeIntTo(out, flags, 4);

        PacketBuffer.writeIntTo(out, order, 2);

        PacketBuffer.writeIntTo(out, options, 2);
        PacketBuffer.writeString(out, name);
        PacketBuffer.writeString(out, value);
        // 写入字符数据长度及内容
        if (chars != null) {
            // A null chars is written as length 0, and a freshly created instance reading it back
            // keeps chars null.
            PacketBuffer.writeIntTo(out, chars.length, 2);
            for (int i = 0; i < chars.length; i++) {
                PacketBuffer.writeIntTo(out, chars[i], 2);
            }
        } else {
            PacketBuffer.writeIntTo(out, 0, 2);
        }

        return true;
    }
}
