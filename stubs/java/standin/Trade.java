// Stand-in for the real trading server: the trade login and order forms (type-3 streams), accounts and orders in memory.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.Market.Stock;
import standin.Menu.Node;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.StandInServer.Session;

final class Trade {
    static final int TEXT = 0, OPTION = 0x10000000, EDIT = 0x20000000, BUTTON = 0x40000000, CHECK = 0x50000000, GRID = 0x70000000;
    static final int IMAGE_BUTTON = 0xB0000000;
    /** Edit style bits as OrderPanel/T9TextField read them: editable, a commit sends CTRL after a second, masked, spinner (+step << 16). */
    static final int EDITABLE = 0x08000000, CTRL_ON_COMMIT = 0x04000000, MASKED = 0x800, SPINNER = 0x1000;
    /** Button actions (OrderPanel.onCommand 14): COMMAND to node, submit to node. */
    static final int DIGITS = 0x100, DECIMAL = 0x200, COMMAND = 0x1000, SUBMIT = 0x2000;
    /** Option style bit: a change sends CTRL at once. */
    static final int CTRL_ON_CHANGE = 0x100;

    static final class Account {
        String id, password, name;
        long cash; // yuan * 100
        final Map<String, Long> shares = new LinkedHashMap<>();
        final List<String[]> orders = new ArrayList<>(); // time, code, name, side, price, qty, state
    }

    private final Pages pages;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int contract = 1000;

    Trade(Pages pages, Path file) throws IOException {
        this.pages = pages;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            Account a = new Account();
            a.id = f[0].trim();
            a.password = f[1].trim();
            a.name = f[2].trim();
            a.cash = Math.round(Double.parseDouble(f[3].trim()) * 100);
            for (String h : f.length > 4 ? f[4].split(";") : new String[0]) {
                String[] x = h.split(":");
                if (x.length == 2) {
                    a.shares.put(x[0].trim(), Long.parseLong(x[1].trim()));
                }
            }
            accounts.put(a.id, a);
        }
    }

    /** One control of a new form: [i32 style][u16 x][u16 y][u16 w][u16 h][text]. */
    private static void item(Wire.Out o, int style, String text) {
        o.i32(style).u16(0).u16(0).u16(0).u16(0).str(text);
    }

    /** COMMAND on a trade page: open its form or table, or (with "ctrlid=") submit the form. */
    synchronized void command(Session s, Request r, Node n, List<Reply> out) {
        Account a = s.account == null ? null : accounts.get(s.account);
        String page = n.tag.substring(6);
        if (page.equals("login")) {
            out.add(r.param("ctrlid") != null ? login(s, r) : loginForm(r, n));
        } else if (a == null) {
            Node login = pages.menu.byTag("trade:login");
            out.add(loginForm(r, login != null ? login : n));
        } else if (page.equals("orders")) {
            out.add(orders(r, n, a));
        } else if (r.param("ctrlid") != null && r.param("ctrl0") != null) {
            out.add(submit(r, n, a, page.equals("buy")));
        } else {
            out.add(orderForm(r, n, a, page.equals("buy"), s.stock != null && !s.stock.index ? s.stock : null));
        }
    }

    /** CTRL (a field was committed): the order form fills name, price, limits, quantity and the order book for the code. */
    synchronized void form(Session s, Request r, Node n, List<Reply> out) {
        Account a = s.account == null ? null : accounts.get(s.account);
        if (n.tag.equals("trade:login")) {
            out.add(loginUpdate(r, n));
            return;
        }
        if (a == null || !(n.tag.equals("trade:buy") || n.tag.equals("trade:sell"))) {
            out.add(Pages.dialog(r, "交易", "请先登录。"));
            return;
        }
        boolean buy = n.tag.equals("trade:buy");
        Stock st = pages.market.find(r.param("ctrl0"));
        int[] styles = styles(n);
        Wire.Out o = new Wire.Out().u8(1).u8(styles.length).u8(st == null ? 0 : 5);
        String[] v = values(a, buy, st == null || st.index ? null : st);
        for (int i = 0; i < styles.length; i++) {
            o.u8(i == 0 || i >= 7 ? 0 : 1).i32(styles[i]).str(v[i]);
        }
        out.add(new Reply(r.id, 3, n.index, o.toByteArray()));
    }

    private static final String[] LOGIN_TEXTS = {"演示营业部\n测试营业部", "资金帐号\n客户号", "帐号\nnull", "交易密码", "密码\nnull", "通讯密码",
        "null\nnull", "保存帐号", "保存密码", "登录"};

    /** The trade login controls; a change of 营业部 or 帐号类型 sends CTRL (0x100), answered by loginUpdate. */
    private static int[] loginStyles(Node n) {
        return new int[] {OPTION | CTRL_ON_CHANGE, OPTION | CTRL_ON_CHANGE, EDIT | EDITABLE | DIGITS | 16, TEXT, EDIT | EDITABLE | MASKED | DIGITS | 12, TEXT,
            EDIT | EDITABLE | MASKED | 12, CHECK | 2, CHECK | 4, BUTTON | SUBMIT | n.index};
    }

    private Reply loginForm(Request r, Node n) {
        int[] styles = loginStyles(n);
        Wire.Out o = new Wire.Out().u8(0).u16(100).str("交易登录").u8(styles.length).u8(2);
        for (int i = 0; i < styles.length; i++) {
            item(o, styles[i], LOGIN_TEXTS[i]);
        }
        return new Reply(r.id, 3, n.index, o.raw(loginUpdate(r, n).body).toByteArray());
    }

    /** The login form's first update, and CTRL on it (another 营业部 or 帐号类型): an update that changes nothing, on which the client fills in its saved account. */
    private Reply loginUpdate(Request r, Node n) {
        int[] styles = loginStyles(n);
        Wire.Out o = new Wire.Out().u8(1).u8(styles.length).u8(r.param("ctrlid") == null ? 2 : Math.max(0, Integer.parseInt(r.param("ctrlid"))));
        for (int i = 0; i < styles.length; i++) {
            o.u8(0).i32(styles[i]).str(LOGIN_TEXTS[i]);
        }
        return new Reply(r.id, 3, n.index, o.toByteArray());
    }

    private Reply login(Session s, Request r) {
        Account a = accounts.get(String.valueOf(r.param("ctrl2")));
        if (a == null || !a.password.equals(r.param("ctrl4"))) {
            return Pages.dialog(r, "交易登录", "帐号或密码错误，登录失败。");
        }
        s.account = a.id;
        StringBuilder sb = new StringBuilder(a.name + "，登录成功。\n可用资金: " + money(a.cash) + "元");
        for (Map.Entry<String, Long> e : a.shares.entrySet()) {
            Stock st = pages.market.find(e.getKey());
            sb.append("\n持仓: ").append(st == null ? e.getKey() : st.name).append(' ').append(e.getValue()).append("股");
        }
        return Pages.dialog(r, "交易登录", sb.toString());
    }

    private static String money(long cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    private int[] styles(Node n) {
        return new int[] {EDIT | EDITABLE | CTRL_ON_COMMIT | DIGITS | 6, TEXT, EDIT | EDITABLE | DECIMAL | SPINNER | 1 << 16 | 8, GRID, EDIT | DIGITS | 9,
            EDIT | EDITABLE | DIGITS | SPINNER | 3 << 16 | 9, GRID, BUTTON | SUBMIT | n.index, IMAGE_BUTTON | COMMAND | pages.menu.byTag("trade:orders").index};
    }

    /** The values of the 9 controls: code, name, price, limit grid, available, quantity, order book, submit, 委托查询. */
    private String[] values(Account a, boolean buy, Stock st) {
        int k = pages.market.now();
        String code = st == null ? "null" : st.code;
        if (st == null) {
            return new String[] {"代码\n" + code, "请输入股票代码", "价格\nnull\n元", grid(new String[][] {{"涨停", "--", "跌停", "--"}}, null),
                "可" + (buy ? "买" : "卖") + "\n0\n股", "数量\nnull\n股", book(null, 0), buy ? "买入" : "卖出", "委托查询"};
        }
        long price = st.price(k);
        long max = buy ? a.cash * 100 / price / 100 * 100 : a.shares.getOrDefault(st.code, 0L);
        return new String[] {"代码\n" + code, st.name, "价格\n" + Pages.fmt(price, 2) + "\n元",
            grid(new String[][] {{"涨停", Pages.fmt(st.limitUp(), 2), "跌停", Pages.fmt(st.limitDown(), 2)}}, new int[] {0xFFFFFF, 0xFF0000, 0xFFFFFF, 0x00FF00}),
            "可" + (buy ? "买" : "卖") + "\n" + max + "\n股", "数量\nnull\n股", book(st, k), buy ? "买入" : "卖出", "委托查询"};
    }

    /** ListCursor grid text: hex(cols)\nhex(rows)\n then per cell (column by column) "text\nhexBGR\t". */
    private static String grid(String[][] cols, int[] rgb) {
        StringBuilder sb = new StringBuilder(Integer.toHexString(cols.length) + "\n" + Integer.toHexString(cols[0].length) + "\n");
        for (String[] col : cols) {
            for (int r = 0; r < col.length; r++) {
                int c = rgb == null ? 0xFFFFFF : rgb[r];
                sb.append(col[r]).append('\n').append(Integer.toHexString((c & 0xff) << 16 | c & 0xff00 | c >> 16 & 0xff)).append('\t');
            }
        }
        return sb.toString();
    }

    /** 委卖5..委卖1, 委买1..委买5: one column each of label, price, lots. */
    private static String book(Stock st, int k) {
        String[][] cols = new String[10][];
        int[] rgb = new int[3];
        for (int i = 0; i < 10; i++) {
            int level = i < 5 ? 5 - i : i - 4;
            long p = st == null ? 0 : st.price(k) + (i < 5 ? level : 1 - level) * 100;
            long lots = st == null ? 0 : Market.noise(st.code, k, i) + 1;
            cols[i] = new String[] {(i < 5 ? "卖" : "买") + level, st == null ? "--" : Pages.fmt(p, 2), st == null ? "--" : String.valueOf(lots)};
        }
        rgb[0] = 0xFFFFFF;
        rgb[1] = 0xFFFF00;
        rgb[2] = 0xFFFFFF;
        return grid(cols, rgb);
    }

    private Reply orderForm(Request r, Node n, Account a, boolean buy, Stock st) {
        int[] styles = styles(n);
        Wire.Out o = new Wire.Out().u8(0).u16(buy ? 102 : 103).str((buy ? "买入" : "卖出") + " - " + a.name).u8(styles.length).u8(0);
        String[] v = values(a, buy, st);
        for (int i = 0; i < styles.length; i++) {
            item(o, styles[i], v[i]);
        }
        return new Reply(r.id, 3, n.index, o.toByteArray());
    }

    /** Checks the order against the day's data and the account; a valid one is kept (and filled at once when it crosses). */
    private Reply submit(Request r, Node n, Account a, boolean buy) {
        String title = buy ? "买入委托" : "卖出委托";
        Stock st = pages.market.find(r.param("ctrl0"));
        if (st == null || st.index || !st.code.equals(r.param("ctrl0").trim())) {
            return Pages.dialog(r, title, "股票代码\"" + r.param("ctrl0") + "\"不存在。");
        }
        long qty;
        long price;
        try {
            qty = Long.parseLong(String.valueOf(r.param("ctrl5")).trim());
            price = Math.round(Double.parseDouble(String.valueOf(r.param("ctrl2")).trim()) * 100) * 100;
        } catch (NumberFormatException e) {
            return Pages.dialog(r, title, "请输入正确的委托价格和数量。");
        }
        if (qty <= 0 || (buy && qty % 100 != 0)) {
            return Pages.dialog(r, title, "委托数量无效" + (buy ? "，买入数量须为100股的整数倍。" : "。"));
        }
        if (price < st.limitDown() || price > st.limitUp()) {
            return Pages.dialog(r, title, "委托价格超出今日涨跌停范围(" + Pages.fmt(st.limitDown(), 2) + "-" + Pages.fmt(st.limitUp(), 2) + ")。");
        }
        long cost = price * qty / 100;
        if (buy && cost > a.cash) {
            return Pages.dialog(r, title, "可用资金不足(" + money(a.cash) + "元)。");
        }
        long held = a.shares.getOrDefault(st.code, 0L);
        if (!buy && qty > held) {
            return Pages.dialog(r, title, "可卖股份不足(" + held + "股)。");
        }
        long now = st.price(pages.market.now());
        boolean filled = buy ? price >= now : price <= now;
        if (filled) {
            long amount = now * qty / 100;
            a.cash += buy ? -amount : amount;
            a.shares.put(st.code, held + (buy ? qty : -qty));
        } else if (buy) {
            a.cash -= cost;
        } else {
            a.shares.put(st.code, held - qty); // an unfilled sell holds its shares, as a buy holds its cash
        }
        String no = String.valueOf(++contract);
        a.orders.add(new String[] {new SimpleDateFormat("HH:mm:ss").format(new Date()), st.code, st.name, buy ? "买入" : "卖出",
            Pages.fmt(price, 2), String.valueOf(qty), filled ? "已成" : "已报", no});
        return Pages.dialog(r, title, "委托已提交，合同号" + no + "。\n" + st.name + " " + (buy ? "买入" : "卖出") + " " + qty + "股 价格"
                + Pages.fmt(price, 2) + "元\n状态: " + (filled ? "已成交(成交价" + Pages.fmt(now, 2) + ")" : "已报"));
    }

    /** 委托查询: the account's orders as a "tb" table, newest first. */
    private Reply orders(Request r, Node n, Account a) {
        Table t = new Table(false).col(Pages.COL_CODE, 12, "代码").col(Pages.COL_NAME, 8, "名称").col(0x100, 4, "操作")
                .col(0x101, 12, "价格").col(0x102, 14, "数量").col(0x103, 4, "状态").col(0x104, 16, "时间");
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            String[] o = a.orders.get(i);
            int c = o[3].equals("买入") ? Pages.UP : Pages.DOWN;
            t.text(o[1], 0).text(o[2], Pages.NAME_COLOR).text(o[3], c).text(o[4], c).text(o[5], 0).text(o[6], 0).text(o[0], 0);
        }
        t.str(Pages.TITLE, "委托查询 " + a.name + " 可用资金" + money(a.cash) + "元");
        return new Reply(r.id, 0, n.index, t.build("委托查询", 0));
    }
}
