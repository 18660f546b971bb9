/*
 * Parses server date strings into epoch milliseconds and formats them for display in Bangkok time.
 * parseDate is the shared entry point: formatTime turns its result into an HH:mm string, and
 * formatDate into a weekday, day and month-abbreviation string. Both fall back to a dash when
 * parsing fails. formatNumber and formatDuration format plain numbers and minute counts without
 * parsing.
 */
package app.punch;

import kotlin.Result.Failure;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Date / time formatting helpers. */
public abstract class ThaiDateUtils {

    /**
     * Display zone for every formatter here; it is also applied when parsing patterns that carry
     * no zone of their own.
     */
    public static final TimeZone ST_TIME_ZONE = TimeZone.getTimeZone("Asia/Bangkok");

    /**
     * Shared across calls, so formatTime locks on it, because SimpleDateFormat keeps mutable state
     * and is not thread-safe.
     */
    public static final SimpleDateFormat isoTimeFormat;

    static {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(ST_TIME_ZONE);
        isoTimeFormat = format;
    }

    /**
     * Patterns are tried in order and the first one that parses wins; a value with fractional
     * seconds fails the first pattern and is taken by the second.
     */
    public static final List<String> dateFormats = CollectionsKt.listOf(new String[]{
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    });

    /**
     * Twelve abbreviations indexed by Calendar.MONTH, which is zero-based.
     */
    public static final String[] monthNames = {
            "ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.",
            "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.",
            "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."
    };

    /**
     * Seven abbreviations starting with Sunday, indexed by DAY_OF_WEEK minus one.
     */
    public static final String[] dayNames = {
            "อา.", "จ.", "อ.", "พ.", "พฤ.", "ศ.", "ส."
    };

    public static String formatNumber(double value) {
        long intValue = (long) value;
        // Whole values print without a decimal point, so 3.0 gives "3". Otherwise one decimal is
        // shown, so 1.5 gives "1.5". The US locale keeps the separator a dot.
        if (value == (double) intValue) {
            return String.valueOf(intValue);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    public static String formatTime(String value) {
        Long millis = parseDate(value);
        if (millis != null) {
            synchronized (isoTimeFormat) {
                return isoTimeFormat.format(new Date(millis));
            }
        }
        return "—";
    }

    public static String formatDuration(int minutes) {
        // Zero and negative counts both print as zero minutes.
        if (minutes <= 0) return "0 นาที";
        if (minutes < 60) return minutes + " นาที";
        // For example, 125 gives h = 2 and m = 5, so both parts are printed; 120 gives m = 0, so
        // only the hour part is printed.
        int m = minutes % 60;
        int h = minutes / 60;
        if (m == 0) return h + " ชม.";
        return h + " ชม. " + m + " นาที";
    }

    public static Long parseDate(String value) {
        String raw = value != null ? StringsKt.trim(value).toString() : null;
        if (raw == null) raw = "";
        // A blank value or the literal text "null" counts as missing and yields null, which the
        // formatters show as a dash.
        if (StringsKt.isBlank(raw) || Intrinsics.areEqual(raw, "null")) {
            return null;
        }

        for (String pattern : dateFormats) {
            Object parsed;
            try {
                // A fresh format for each pattern and call avoids shared mutable state.
                // Non-lenient parsing rejects out-of-range fields instead of rolling them over.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                // Patterns carrying their own zone are not forced to Bangkok time.
                if (!StringsKt.contains(pattern, "XXX", false) && !StringsKt.contains(pattern, "'Z'", false)) {
                    format.setTimeZone(ST_TIME_ZONE);
                }

                Date date = format.parse(raw);
                parsed = date != null ? Long.valueOf(date.getTime()) : null;
            } catch (Throwable e) {
                parsed = ResultKt.createFailure(e);
            }
            // Any parse exception becomes a Failure and then null, so the loop moves on to the
            // next pattern.
            if (parsed instanceof Failure) {
                parsed = null;
            }
            Long millis = (Long) parsed;
            if (millis != null) {
                return millis;
            }
        }
        return null;
    }

    public static String formatDate(String value) {
        Long millis = parseDate(value);
        if (millis != null) {
            // The calendar uses Bangkok time, so the weekday and day match the display zone, not
            // the device's.
            Calendar cal = Calendar.getInstance(ST_TIME_ZONE, Locale.US);
            cal.setTimeInMillis(millis);

            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7).
            int dayIdxRaw = cal.get(Calendar.DAY_OF_WEEK); // 1..7
            int dayIdx = dayIdxRaw - 1; // 0..6

            String dayName = dayNames[dayIdx];
            int date = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);

            String monthName = monthNames[month];

            return dayName + " " + date + " " + monthName;
        }
        return "—";
    }
}
