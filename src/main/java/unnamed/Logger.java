/*
 * Static logger that appends timestamped entries to an in-memory buffer and echoes each one to
 * standard output. A message is dropped when logging is disabled or its priority is below the
 * minimum level. drainLog hands back the accumulated text and starts a fresh buffer. The buffer is
 * trimmed from the front once it grows past a fixed size.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class Logger {
    private static StringBuffer logBuffer = new StringBuffer();
    private static boolean enabled = true;
    // levels: 2 verbose, 3 debug, 4 info, 5 warn, 6 error
    private static int level = 2;

    private Logger() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Priorities below minLevel are dropped. For example, setLevel(4) keeps info and drops debug.
     */
    public static void setLevel(int minLevel) {
        level = minLevel;
    }

    public static void debug(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(4, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (enabled && level <= priority) {
            // Once the buffer reaches 10240 chars, the oldest 1024 are removed before appending,
            // which can cut through the middle of an entry.
            if (logBuffer.length() >= 10240) {
                logBuffer.delete(0, 1024);
            }
            // append returns the same buffer, so the appends through entry extend the shared log.
            StringBuffer entry = logBuffer.append(timestamp()).append(":");
            String levelName = "";
            switch (priority) {
                case 2:
                    levelName = "V";
                    break;
                case 3:
                    levelName = "D";
                    break;
                case 4:
                    levelName = "I";
                    break;
                case 5:
                    levelName = "W";
                    break;
                case 6:
                    levelName = "E";
                    break;
                default:
                    break;
            }
            entry.append(levelName).append("-").append(tag).append("-").append(msg).append('\n');
            // The console line takes a fresh timestamp, so it can differ slightly from the
            // buffered one, and it carries no level letter.
            System.out.println(timestamp() + ": " + tag + " - " + msg);
        }
    }

    public static String drainLog() {
        String content;
        // When logging is disabled, this returns an empty string but still discards the buffer.
        if (enabled) {
            content = logBuffer.toString();
        } else {
            content = "";
        }
        logBuffer = null;
        logBuffer = new StringBuffer();
        return content;
    }

    private static String timestamp() {
        StringBuffer buffer = new StringBuffer();
        // Only the hour uses the GMT+08:00 zone. Minutes, seconds and milliseconds come from
        // separate default-zone Calendar reads, each padded to two digits.
        int value = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")).get(Calendar.HOUR_OF_DAY);  //钟，以 24 小时进制表示
        if (value < 10) {
            buffer.append("0").append(value);
        } else {
            buffer.append(value);
        }

        buffer.append(":");
        value = Calendar.getInstance().get(Calendar.MINUTE);  //表示分钟
        if (value < 10) {
            buffer.append("0").append(value);
        } else {
            buffer.append(value);
        }
        buffer.append(":");
        value = Calendar.getInstance().get(Calendar.SECOND);   //秒钟
        if (value < 10) {
            buffer.append("0").append(value);
        } else {
            buffer.append(value);
        }
        buffer.append(":");
        value = Calendar.getInstance().get(Calendar.MILLISECOND); //毫秒
        // Milliseconds are padded to three digits: 7 becomes "007" and 45 becomes "045".
        if (value < 10) {
            buffer.append("00").append(value);
        } else if (value < 100) {
            buffer.append("0").append(value);
        } else {
            buffer.append(value);
        }
        String stamp = buffer.toString();
        return stamp;
    }
}
