/*
 * Formats a java.util.Date as a weekday name, a zero-padded day-month-year date or an hour:minute
 * time. Each method loads the date into a fresh default Calendar and reads its fields.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting on java.util.Calendar, as CLDC has no SimpleDateFormat. Example: "Thursday",
 * "17-12-2026" and "04:45".
 */
public final class DateUtil {

    private static final String[] dayNames = new String[] { "Sunday", "Monday", "Tuesday",
            "Wednesday", "Thursday", "Friday", "Saturday" };

    private static Calendar calendar(final Date d) {
        final Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static String twoDigits(final int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String formatDayName(final Date d) {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY indexes dayNames
        // from 0.
        return dayNames[calendar(d).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    public static String formatDate(final Date d) {
        final Calendar c = calendar(d);
        // MONTH counts from 0, hence the +1. The year is left unpadded.
        return twoDigits(c.get(Calendar.DAY_OF_MONTH)) + "-" + twoDigits(c.get(Calendar.MONTH) + 1)
                + "-" + c.get(Calendar.YEAR);
    }

    public static String formatTime(final Date d) {
        final Calendar c = calendar(d);
        return twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }

    public static String format(final Date d) {
        return formatDate(d) + " " + formatTime(d);
    }
}
