/*
 * Parses time text in several fixed patterns, or a millisecond count, and answers questions about
 * it relative to the device clock and default time zone. Every helper goes through parse and
 * treats unparseable input as absent instead of throwing. Each call builds a fresh
 * SimpleDateFormat with the China locale.
 */
package com.yy.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：时间以定宽文本 "yyyy-MM-dd HH:mm[:ss]" 保存，可按字符串比较。
 */
public class DateUtils {
    public static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    /**
     * Order matters: parse returns the first pattern that reads the start of the text and ignores
     * trailing text, so the seconds pattern must come before the minute pattern or seconds would
     * be dropped.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", MINUTE_PATTERN, "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm"};

    /** 当前时间按 pattern 格式化 */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** 把服务器给的时间（文本或毫秒数）按 pattern 重新格式化；解析不了时原样返回 */
    public static String format(String time, String pattern) {
        Date date = parse(time);
        return date == null ? time : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 今天加 days 天的此刻，格式 "yyyy-MM-dd HH:mm" */
    public static String getDateByOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(MINUTE_PATTERN, Locale.CHINA).format(calendar.getTime());
    }

    public static boolean isToday(String time) {
        Date date = parse(time);
        // Both sides are reduced to year-month-day text in the default time zone, so any hour of
        // the same calendar day matches.
        return date != null && new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date).equals(format("yyyyMMdd"));
    }

    /** time 距现在不超过 minutes 分钟 */
    public static boolean isRecent(String time, int minutes) {
        Date date = parse(time);
        // The difference is absolute, so future times count as recent too; for example, 5 minutes
        // allows up to 300000 ms either way.
        return date != null && Math.abs(System.currentTimeMillis() - date.getTime()) <= minutes * 60000L;
    }

    /** time 到现在过去的秒数 */
    public static int diffSecondsFromNow(String time) {
        Date date = parse(time);
        // Negative for times in the future; unparseable input gives 0.
        return date == null ? 0 : (int) ((System.currentTimeMillis() - date.getTime()) / 1000);
    }

    /** a 与 b 相差的分钟数（绝对值）；b 为空时与现在比较 */
    public static long diffMinutes(String a, String b) {
        Date first = parse(a);
        Date second = b == null ? new Date() : parse(b);
        if (first == null || second == null) {
            // Unparseable input reads as infinitely far apart, so a "within N minutes" test on the
            // result fails.
            return Long.MAX_VALUE;
        }
        // Integer division truncates: 119 seconds apart gives 1.
        return Math.abs(first.getTime() - second.getTime()) / 60000L;
    }

    public static Date parse(String time) {
        if (time == null || time.trim().length() == 0) {
            return null;
        }
        String text = time.trim();
        // Ten or more digits are taken as milliseconds since the epoch.
        if (text.matches("\\d{10,}")) {
            return new Date(Long.parseLong(text));
        }
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them over.
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        return null;
    }
}
