// Stand-in for the real quote server: the stocks, one trading day of minutes, daily bars, and the tables/series made from them.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Market {
    /** Prices are kept as value * 10^4 (the client's chart unit), volumes in lots (手). */
    static final class Stock {
        String code, name, py;
        boolean index;
        long prevClose;
        int[] mt = new int[0];
        long[] mp = new long[0], mv = new long[0];
        final List<long[]> days = new ArrayList<>(); // {date, open, high, low, close, lots}
        final List<long[]> xr = new ArrayList<>(); // {date, cash, bonus ratio} * 10^4

        long price(int k) {
            return mp[Math.min(k, mp.length - 1)];
        }

        long high(int k) {
            long h = 0;
            for (int i = 0; i <= k && i < mp.length; i++) {
                h = Math.max(h, mp[i]);
            }
            return h;
        }

        long low(int k) {
            long l = Long.MAX_VALUE;
            for (int i = 0; i <= k && i < mp.length; i++) {
                l = Math.min(l, mp[i]);
            }
            return l;
        }

        long lots(int k) {
            long v = 0;
            for (int i = 0; i <= k && i < mv.length; i++) {
                v += mv[i];
            }
            return v;
        }

        /** Turnover in yuan (sum of minute price * lots * 100 shares; an index counts 1000 yuan a lot). */
        long amount(int k) {
            long a = 0;
            for (int i = 0; i <= k && i < mv.length; i++) {
                a += index ? mv[i] * 1000 : mp[i] * mv[i] / 100;
            }
            return a;
        }

        /** Change in units of 0.01% (so 2.35% = 235). */
        long pct(int k) {
            return Market.pct(price(k), prevClose);
        }

        long limitUp() {
            return (prevClose * 11 / 10 + 50) / 100 * 100;
        }

        long limitDown() {
            return (prevClose * 9 / 10 + 50) / 100 * 100;
        }
    }

    static final String[] PERIODS = {"1分钟", "5分钟", "15分钟", "30分钟", "60分钟", "日线", "周线", "月线"};
    private static final int[] MINUTES = {1, 5, 15, 30, 60};
    /** Session boundaries (seconds) as the client reads id 0x8002: 09:30-11:31 and 13:01-15:01, 241 minute points. */
    static final int[] SESSIONS = {34200, 41460, 46860, 54060};

    final List<Stock> stocks = new ArrayList<>();
    final int day;
    private final long startMs = System.currentTimeMillis();
    private final int start;
    private final int step;

    Market(Path dir) throws IOException {
        int d = 0;
        for (String line : Files.readAllLines(dir.resolve("stocks.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            if (f[0].equals("date")) {
                d = Integer.parseInt(f[1].trim());
            }
            if (line.startsWith("#") || f.length < 5) {
                continue;
            }
            Stock s = new Stock();
            s.code = f[0];
            s.name = f[1];
            s.py = f[2];
            s.index = f[3].equals("index");
            s.prevClose = scale(f[4]);
            if (f.length > 5) {
                for (String e : f[5].split(";")) {
                    String[] x = e.split("/");
                    if (x.length == 3) {
                        s.xr.add(new long[] {Long.parseLong(x[0]), scale(x[1]), scale(x[2])});
                    }
                }
            }
            load(s, dir.resolve("quotes").resolve(s.code + ".txt"));
            stocks.add(s);
        }
        day = d;
        start = index(Integer.parseInt(System.getProperty("standin.start", "1030")));
        step = Integer.parseInt(System.getProperty("standin.step", "10"));
    }

    private static long scale(String v) {
        return Math.round(Double.parseDouble(v.trim()) * 10000);
    }

    private static void load(Stock s, Path file) throws IOException {
        List<long[]> min = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("m")) {
                min.add(new long[] {Long.parseLong(f[1]), scale(f[2]), Long.parseLong(f[3])});
            } else if (f[0].equals("d")) {
                s.days.add(new long[] {Long.parseLong(f[1]), scale(f[2]), scale(f[3]), scale(f[4]), scale(f[5]), Long.parseLong(f[6])});
            }
        }
        s.mt = new int[min.size()];
        s.mp = new long[min.size()];
        s.mv = new long[min.size()];
        for (int i = 0; i < min.size(); i++) {
            s.mt[i] = (int) min.get(i)[0];
            s.mp[i] = min.get(i)[1];
            s.mv[i] = min.get(i)[2];
        }
    }

    /** Minute index of HHMM in the trading day (0 = 09:30, 240 = 15:00). */
    private int index(int hhmm) {
        Stock s = stocks.get(0);
        for (int i = 0; i < s.mt.length; i++) {
            if (s.mt[i] >= hhmm) {
                return i;
            }
        }
        return s.mt.length - 1;
    }

    /** The market clock: a minute index that starts at standin.start and moves one minute every standin.step seconds. */
    int now() {
        int last = stocks.get(0).mt.length - 1;
        // With standin.step at zero or below, the clock stays at the start minute and never moves
        // as a live market's would.
        if (step <= 0) {
            return Math.min(start, last);
        }
        return (int) Math.min(last, start + (System.currentTimeMillis() - startMs) / 1000 / step);
    }

    Stock find(String key) {
        if (key == null) {
            return null;
        }
        String k = key.trim().toUpperCase(Locale.ROOT);
        for (Stock s : stocks) {
            if (s.code.equals(k) || s.py.equals(k) || s.name.equals(key.trim())) {
                return s;
            }
        }
        for (Stock s : stocks) {
            if (k.length() > 0 && (s.code.startsWith(k) || s.py.startsWith(k))) {
                return s;
            }
        }
        return null;
    }

    /** Minute time as the client's K-line/intraday rows carry it: (yyyymmdd - 19900000) * 10000 + HHMM. */
    long stamp(int hhmm) {
        return (day - 19900000L) * 10000 + hhmm;
    }

    /** Bars {time, open, high, low, close, lots} of period 0..7 up to the clock. */
    List<long[]> bars(Stock s, int period) {
        int k = now();
        List<long[]> out = new ArrayList<>();
        if (period < 5) {
            int n = MINUTES[period];
            for (int i = 0; i <= k; i++) {
                int t = s.mt[i] / 100 * 60 + s.mt[i] % 100;
                int base = t <= 690 ? 570 : 780;
                int end = base + n * (Math.max(0, t - base - 1) / n + 1);
                long time = n == 1 ? stamp(s.mt[i]) : stamp(end / 60 * 100 + end % 60);
                add(out, time, s.mp[i], s.mp[i], s.mv[i]);
            }
            return out;
        }
        List<long[]> days = new ArrayList<>(s.days);
        days.add(new long[] {day, s.mp[0], s.high(k), s.low(k), s.price(k), s.lots(k)});
        Calendar c = Calendar.getInstance();
        long prevKey = -1;
        for (long[] b : days) {
            long key = b[0];
            if (period == 6) {
                c.set((int) (b[0] / 10000), (int) (b[0] / 100 % 100) - 1, (int) (b[0] % 100));
                c.setMinimalDaysInFirstWeek(4);
                c.setFirstDayOfWeek(Calendar.MONDAY);
                key = c.getWeekYear() * 100L + c.get(Calendar.WEEK_OF_YEAR);
            } else if (period == 7) {
                key = b[0] / 100;
            }
            if (period == 5 || key != prevKey || out.isEmpty()) {
                out.add(b.clone());
            } else {
                long[] w = out.get(out.size() - 1);
                w[0] = b[0];
                w[2] = Math.max(w[2], b[2]);
                w[3] = Math.min(w[3], b[3]);
                w[4] = b[4];
                w[5] += b[5];
            }
            prevKey = key;
        }
        return out;
    }

    private static void add(List<long[]> out, long time, long open, long close, long lots) {
        long[] w = out.isEmpty() ? null : out.get(out.size() - 1);
        if (w != null && w[0] == time) {
            w[2] = Math.max(w[2], close);
            w[3] = Math.min(w[3], close);
            w[4] = close;
            w[5] += lots;
        } else {
            out.add(new long[] {time, open, close, close, close, lots});
        }
    }

    /** Stocks (not indices) sorted by change, best first, or by code. */
    List<Stock> ranked(boolean byChange) {
        int k = now();
        List<Stock> l = new ArrayList<>();
        for (Stock s : stocks) {
            if (!s.index) {
                l.add(s);
            }
        }
        l.sort(byChange ? Comparator.comparingLong((Stock s) -> -s.pct(k)) : Comparator.comparing((Stock s) -> s.code));
        return l;
    }

    /** (now - before) / before in units of 0.01%, rounded half away from zero as the client's tables (ResultTable) and Wire.packed round. */
    static long pct(long now, long before) {
        long halves = (now - before) * 20000 / before;
        return (halves + Long.signum(halves)) / 2;
    }

    /** A deterministic pseudo-random volume for order-book levels and derived series. */
    static long noise(String code, long a, long b) {
        long h = code.hashCode() * 31L + a * 1000003L + b * 7919L;
        h ^= h >>> 17;
        h *= 0x9E3779B97F4A7C15L;
        return Math.abs(h >>> 20) % 1000;
    }
}
