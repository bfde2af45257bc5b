// Stand-in for the real quote server: the "tb" tables of the special views (menu.txt 特色视图, node styles 11..19; BaseScreen.createTableView).
package standin;

import java.util.ArrayList;
import java.util.List;
import standin.Market.Stock;
import standin.Menu.Node;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.StandInServer.Session;

final class Views {
    /** Header ids of the views' fields (StockDataFile.setLongField/setStringField), with their encoding bits. */
    static final int ROWS_ALL = 0xA508, FIRST_ROW = 0xA507, FC_COUNT = 0xA501, FC_PERIOD = 0xA503, FC_GROWTH = 0x8502, FC_NAME = 0x8504;
    /** DataTableView's columns: time, price, lots of the queue, orders in it, lots of the order, attributes. */
    static final int Q_TIME = 1, Q_PRICE = 10, Q_TOTAL = 34103, Q_COUNT = 34104, Q_LOTS = 34105, Q_ATTR = 34106;
    /** Order attributes: 0x1000 = a buy order, low bits 1 = an order above the average (counted in the darker part of the bar). */
    static final int BUY = 0x1000, BIG = 1;
    private static final String[] CLASSES = {"特大单", "大单", "中单", "小单"};

    private final Pages pages;
    private final Market market;

    Views(Pages pages) {
        this.pages = pages;
        this.market = pages.market;
    }

    /** The data of view node n ("view:<kind>"); first = first row of a paged view; realtime = the same page again. */
    Reply page(Session s, Request r, Node n, boolean realtime, int first) {
        String kind = n.tag.substring(5);
        int k = market.now();
        Stock st = pages.stockFor(s, n);
        Reply reply;
        switch (kind) {
            case "grid":
                reply = grid(s, r, n, k);
                break;
            case "split":
                reply = split(r, n, st, k);
                break;
            case "paged":
                reply = paged(s, r, n, k, realtime ? s.sent.getOrDefault("table:" + n.index, 0) : first);
                break;
            case "queue":
                reply = queue(r, n, st, k);
                break;
            case "letters":
                reply = letters(s, r, n);
                break;
            case "flow":
                reply = flow(r, n, st, k);
                break;
            case "rating":
                reply = rating(r, n, st);
                break;
            case "forecast":
                reply = forecast(r, n, st);
                break;
            default:
                reply = tabs(s, r, n, k);
        }
        if (realtime) {
            reply.flags |= 0x100000;
        }
        return reply;
    }

    private String title(Node n, String what, int k) {
        int hhmm = market.stocks.get(0).mt[k];
        return (what == null ? n.name : what) + " " + String.format("%02d:%02d", hhmm / 100, hhmm % 100);
    }

    private static int color(long change) {
        return change > 0 ? Pages.UP : change < 0 ? Pages.DOWN : 0;
    }

    /** MultiGrid: the three best stocks by change, then the three worst (one small table each). */
    private Reply grid(Session s, Request r, Node n, int k) {
        List<Stock> all = market.ranked(true);
        List<Stock> shown = new ArrayList<>(all.subList(0, 3));
        for (int i = 1; i <= 3; i++) {
            shown.add(all.get(all.size() - i));
        }
        Table t = new Table(false).col(Pages.COL_NAME, 8, "名称").col(Table.PACKED | Pages.COL_PCT, 4, "涨幅");
        List<String> codes = new ArrayList<>();
        for (Stock st : shown) {
            t.text(st.name, Pages.NAME_COLOR).num(st.pct(k), 2, color(st.pct(k)) | Pages.PCT);
            codes.add(st.code);
        }
        s.rows.put(n.index, codes);
        t.str(Pages.TITLE, title(n, "涨幅前三 / 跌幅前三", k));
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }

    /** SplitGrid: 买1..买5 on the left, 卖1..卖5 on the right (rows alternate), as the order form's bid/ask grid. */
    private Reply split(Request r, Node n, Stock st, int k) {
        Table t = new Table(false).col(Pages.COL_NAME, 4, "档位").col(Table.PACKED | Pages.COL_PRICE, 4, "价格")
                .col(Table.INT | Pages.COL_VOL, 4, "数量");
        for (int level = 1; level <= 5; level++) {
            long bid = st.price(k) - (level - 1) * 100;
            long ask = st.price(k) + level * 100;
            t.text("买" + level, 0).num(bid / 100, 2, color(bid - st.prevClose)).val(Market.noise(st.code, k, level + 4) + 1, 0);
            t.text("卖" + level, 0).num(ask / 100, 2, color(ask - st.prevClose)).val(Market.noise(st.code, k, 5 - level) + 1, 0);
        }
        t.str(Pages.TITLE, title(n, st.name + " 买卖五档", k));
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }

    /** PagedListView: every stock and index by code, five a page, wider than the screen. */
    private Reply paged(Session s, Request r, Node n, int k, int first) {
        List<Stock> all = new ArrayList<>(market.stocks);
        all.sort((a, b) -> a.code.compareTo(b.code));
        first = Math.max(0, Math.min(first, (all.size() - 1) / Pages.PAGE_ROWS * Pages.PAGE_ROWS));
        Table t = new Table(false).col(Pages.COL_CODE, 12, "代码").col(Pages.COL_NAME, 8, "名称").col(Table.PACKED | Pages.COL_PRICE, 4, "最新")
                .col(Table.PACKED | Pages.COL_PCT, 4, "涨幅").col(Table.PACKED | Pages.COL_CHANGE, 4, "涨跌")
                .col(Table.PACKED | Pages.COL_VOL, 4, "成交量").col(Table.PACKED | Pages.COL_AMOUNT, 4, "成交额");
        List<String> codes = new ArrayList<>();
        for (Stock st : all.subList(first, Math.min(all.size(), first + Pages.PAGE_ROWS))) {
            int c = color(st.pct(k));
            t.text(st.code, 0).text(st.name, Pages.NAME_COLOR).num(st.price(k) / 100, 2, c).num(st.pct(k), 2, c | Pages.PCT)
                    .num((st.price(k) - st.prevClose) / 100, 2, c).num(st.lots(k) / 100, 2, Pages.WAN_SHOU).num(st.amount(k), 0, 0);
            codes.add(st.code);
        }
        s.rows.put(n.index, codes);
        s.sent.put("table:" + n.index, first);
        t.str(Pages.TITLE, title(n, null, k)).field(ROWS_ALL, all.size()).field(FIRST_ROW, first);
        int flags = (first > 0 ? 16 : 0) | (first + Pages.PAGE_ROWS < all.size() ? 32 : 0);
        return new Reply(r.id, flags, n.index, t.build(n.name, 0));
    }

    /**
     * DataTableView: the orders queued at 买1 (rows marked BUY) then at 卖1, one row an order; each row repeats the
     * time, the price, the lots of the whole queue (= the order form's 买1/卖1 lots) and the number of orders.
     */
    private Reply queue(Request r, Node n, Stock st, int k) {
        Table t = new Table(false).col(Table.INT | Q_TIME, 4, "时间").col(Table.PACKED | Q_PRICE, 4, "价格")
                .col(Table.INT | Q_TOTAL, 4, "总量").col(Table.INT | Q_COUNT, 4, "笔数").col(Table.INT | Q_LOTS, 4, "单笔")
                .col(Table.INT | Q_ATTR, 4, "属性");
        for (int side = 0; side < 2; side++) {
            long total = Market.noise(st.code, k, side == 0 ? 5 : 4) + 1;
            long price = side == 0 ? st.price(k) : st.price(k) + 100;
            int count = (int) Math.min(total, 2 + Market.noise(st.code, k, 20 + side) % 9);
            long[] lots = new long[count];
            long sum = 0;
            for (int i = 0; i < count; i++) {
                lots[i] = 1 + Market.noise(st.code, k, 30 + 10 * side + i) % 9;
                sum += lots[i];
            }
            long left = total;
            for (int i = 0; i < count; i++) {
                lots[i] = i == count - 1 ? left : Math.max(1, total * lots[i] / sum);
                left -= lots[i];
            }
            for (int i = 0; i < count; i++) {
                int attr = (side == 0 ? BUY : 0) | (lots[i] * count > total ? BIG : 0);
                t.val(st.mt[k] * 100L, 0).num(price / 100, 2, 0).val(total, 0).val(count, 0).val(lots[i], 0).val(attr, 0);
            }
        }
        t.str(Pages.TITLE, title(n, st.name + " 委托队列", k));
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }

    /** LetterIndexList: every stock and index, name and pinyin initials, by initials; no column names (the list has no header row). */
    private Reply letters(Session s, Request r, Node n) {
        List<Stock> all = new ArrayList<>(market.stocks);
        all.sort((a, b) -> a.py.compareTo(b.py));
        Table t = new Table(false).col(Pages.COL_NAME, 8, "").col(56, 8, "");
        List<String> codes = new ArrayList<>();
        for (Stock st : all) {
            t.text(st.name, 0).text(st.py, 0);
            codes.add(st.code);
        }
        s.rows.put(n.index, codes);
        t.str(Pages.TITLE, n.name);
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }

    /**
     * ContentPanel: the stock's trades of the day by class, summed over its minutes as README-server.md "Server indicators"
     * splits them, 4 buy classes then 4 sell classes: side, class, lots, share "n%".
     */
    private Reply flow(Request r, Node n, Stock st, int k) {
        long[] lots = new long[8];
        long sum = 0;
        List<long[]> minutes = market.bars(st, 0);
        for (int i = 0; i < minutes.size(); i++) {
            long[] f = Pages.flow(minutes, i);
            for (int c = 0; c < 4; c++) {
                lots[c] += f[c] * f[4] / f[5];
                lots[c + 4] += f[c] - f[c] * f[4] / f[5];
            }
        }
        for (int i = 0; i < 8; i++) {
            lots[i] /= 100;
            sum += lots[i];
        }
        Table t = new Table(false).col(Pages.COL_NAME, 4, "方向").col(57, 6, "类别").col(Table.INT | Pages.COL_VOL, 4, "成交量")
                .col(Table.INT | 58, 4, "占比");
        long shown = 0;
        for (int i = 0; i < 8; i++) {
            long pct = i == 7 ? 100 - shown : lots[i] * 100 / sum;
            shown += pct;
            t.text(i < 4 ? "买" : "卖", 0).text(CLASSES[i % 4], i < 4 ? Pages.UP : Pages.DOWN).val(lots[i], 0).val(pct, Pages.PCT);
        }
        t.str(Pages.TITLE, title(n, st.name + " 主力动向", k));
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }

    /** ForecastChart: one row whose column names are the chart's keys (ratings 1 买入 .. 5 卖出, targets in yuan). */
    private Reply rating(Request r, Node n, Stock st) {
        long old = 15000 + Market.noise(st.code, 1, 50) * 15, now = 12000 + Market.noise(st.code, 2, 50) * 15;
        String[][] cells = {{"zhpj_old", Pages.fmt(old, 2)}, {"zhpj_new", Pages.fmt(now, 2)}, {"pre", Pages.fmt(st.prevClose, 2)},
            {"first_target", Pages.fmt(st.prevClose * 12 / 10, 2)}, {"second_target", Pages.fmt(st.prevClose * 135 / 100, 2)},
            {"rise", String.valueOf(2 + Market.noise(st.code, 3, 50) % 6)}, {"fall", String.valueOf(Market.noise(st.code, 4, 50) % 3)},
            {"amount", String.valueOf(8 + Market.noise(st.code, 5, 50) % 12)}};
        Table t = new Table(false);
        for (String[] c : cells) {
            t.col(0, 12, c[0]);
        }
        for (String[] c : cells) {
            t.text(c[1], 0);
        }
        t.str(Pages.TITLE, st.name + " 机构评级");
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }

    /** ForecastChart2: earnings per share of 2009 (actual) and three forecast years; count, period, growth and name in the header. */
    private Reply forecast(Request r, Node n, Stock st) {
        Table t = new Table(false).col(0, 8, "year").col(0, 8, "mgsy");
        long eps = st.prevClose / 25;
        long growth = 10 + Market.noise(st.code, 6, 50) % 30;
        for (int year = 2009; year <= 2012; year++) {
            t.text(String.valueOf(year), 0).text(Pages.fmt(eps, 2), 0);
            eps = eps * (100 + growth) / 100;
        }
        t.str(Pages.TITLE, st.name + " 业绩预测").field(FC_COUNT, (int) (6 + Market.noise(st.code, 7, 50) % 20)).field(FC_PERIOD, 3)
                .str(FC_GROWTH, growth + "%").str(FC_NAME, st.name);
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }

    /** TabBar2: one column a tab, its id the node of the tab's page (涨幅排名, 代码排序, 大盘指数), five names each. */
    private Reply tabs(Session s, Request r, Node n, int k) {
        String[] tags = {"rank", "list", "indices"};
        List<List<Stock>> lists = new ArrayList<>();
        Table t = new Table(false);
        for (String tag : tags) {
            for (Node x : pages.menu.nodes) {
                if (x.tag.equals(tag)) {
                    t.col(x.index, 8, x.name);
                    break;
                }
            }
            List<Stock> l = new ArrayList<>();
            for (Stock st : tag.equals("indices") ? market.stocks : market.ranked(tag.equals("rank"))) {
                if (st.index == tag.equals("indices")) {
                    l.add(st);
                }
            }
            lists.add(l);
        }
        List<String> codes = new ArrayList<>();
        for (int row = 0; row < Pages.PAGE_ROWS; row++) {
            for (List<Stock> l : lists) {
                Stock st = row < l.size() ? l.get(row) : null;
                t.text(st == null ? "" : st.name, st == null ? 0 : color(st.pct(k)));
            }
            codes.add(lists.get(0).get(row).code);
        }
        s.rows.put(n.index, codes);
        t.str(Pages.TITLE, title(n, null, k));
        return new Reply(r.id, 0, n.index, t.build(n.name, 0));
    }
}
