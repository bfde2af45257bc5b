// Stand-in for the real quote server: writer of the "tb" (text table) and "cv" (chart series) blocks of the type-0 (file) replies.
package standin;

import java.util.ArrayList;
import java.util.List;

final class Table {
    static final int TEXT = 0x0000, PACKED = 0x1000, INT = 0x2000, SHORT = 0x3000, TIMES = 0x6000, BLOB = 0x7000;

    private final boolean chart;
    private final List<int[]> cols = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final Wire.Out extra = new Wire.Out();
    private final Wire.Out rows = new Wire.Out();
    private int extraCount;
    private int rowCount;
    private int col;

    /** chart = "cv" (numeric series, no per-cell byte), else "tb" (cells followed by a colour/unit byte). */
    Table(boolean chart) {
        this.chart = chart;
    }

    Table col(int type, int width, String name) {
        cols.add(new int[] {type, width});
        names.add(name);
        return this;
    }

    int rows() {
        return rowCount;
    }

    /** Text cell (tb). */
    Table text(String s, int dec) {
        rows.cell(s, cols.get(next())[1]);
        return dec(dec);
    }

    /** Packed-decimal cell: scaled = value * 10^decimals. */
    Table num(long scaled, int decimals, int dec) {
        next();
        rows.i32(Wire.packed(scaled, decimals));
        return dec(dec);
    }

    /** Raw int cell (4 bytes). */
    Table val(long v, int dec) {
        next();
        rows.i32((int) v);
        return dec(dec);
    }

    /** "--" cell of a packed column. */
    Table none() {
        next();
        rows.i32(Integer.MIN_VALUE);
        return dec(0);
    }

    private int next() {
        int c = col;
        col = (col + 1) % cols.size();
        if (col == 0) {
            rowCount++;
        }
        return c;
    }

    private Table dec(int dec) {
        if (!chart) {
            rows.u8(dec);
        }
        return this;
    }

    Table str(int key, String s) {
        extraCount++;
        extra.u16(key).str(s);
        return this;
    }

    Table field(int key, int v) {
        extraCount++;
        extra.u16(key).i32(v);
        return this;
    }

    Table times(int key, int[] seconds) {
        extraCount++;
        extra.u16(key | TIMES).u16(seconds.length);
        for (int s : seconds) {
            extra.i32(s);
        }
        return this;
    }

    Table blob(int key, byte[] b) {
        extraCount++;
        extra.u16(key | BLOB).u16(b.length).raw(b);
        return this;
    }

    /** The whole block; startRow = index of the first row sent in the client's row array. */
    byte[] build(String header, int startRow) {
        Wire.Out x = new Wire.Out();
        if (chart) {
            x.u16(extraCount).raw(extra.toByteArray());
        } else {
            x.str(header);
            for (String n : names) {
                x.str(n);
            }
            x.u16(extraCount).raw(extra.toByteArray());
        }
        Wire.Out o = new Wire.Out();
        o.raw((chart ? "cv1.0" : "tb1.0").getBytes()).u8(0);
        o.i32(rowCount).i32(0).i32(startRow);
        o.u16(24 + 4 * cols.size() + x.size()).u16(0).u16(cols.size());
        for (int[] c : cols) {
            o.u16(c[0]).u8(c[1]).u8(0);
        }
        o.raw(x.toByteArray()).raw(rows.toByteArray());
        return o.toByteArray();
    }
}
