package common.vsin.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import common.vsin.log.Logger;

/**
 * Class contains some util methods related to time and date.
 * For instance, getDaysCount() returns an approximate number of days
 * of the given date, counting 30 days per month.
 * getTimestamp() return timestamp
 * in format YYYYMMDDHHMMSS, or 20031025154530 for example (25 Oct 2003 15:45:30)
 *
 */
public final class TimeAndDateUtils {

    /**
     * Converts date from string in the given format to an approximate
     * days count (30 days per month).
     */
    public static int getDaysCount(String dateString, String dateFormat) {
        if (dateString == null) {
            Logger.error("TimeAndDateUtils", "GetDaysCount: dateString == null");
            // Zero is returned both for null input and for unparseable dates, so callers cannot
            // tell them apart.
            return 0;
        }
        if (dateFormat == null) {
            Logger.error("TimeAndDateUtils", "GetDaysCount: dateFormat == null");
            return 0;
        }

        int res = 0;
        try {
            // Uses the default locale, so formats with month or day names depend on the device
            // language.
            Date date = new SimpleDateFormat(dateFormat).parse(dateString);
            int year = date.getYear() + 1900;
            int mon = date.getMonth();
            int days = date.getDate();
            // Every month counts as 30 days, e.g. 25 Oct 2003 gives (2003*12+9)*30+25 = 721375;
            // only differences between values are meaningful.
            res = (year * 12 + mon) * 30 + days;
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.error("TimeAndDateUtils", "GetDaysCount: ParseException");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns current timestamp, in the format YYYYMMDDHHMMSS
     */
    public static String getTimestamp() {
        String timestamp = "";
        // Every field is read from one Calendar, so all of them describe the same moment.
        Calendar now = Calendar.getInstance();
        timestamp +=
                padNumber((now.get(Calendar.YEAR)), 4); // YYYY
        timestamp += padNumber((now.get(Calendar.MONTH)) + 1,
                2);  // MM (note, Jan = 0!)
        timestamp += padNumber(
                (now.get(Calendar.DAY_OF_MONTH)),
                2);             // DD
        timestamp +=
                padNumber((now.get(Calendar.HOUR_OF_DAY)),
                        2);        // HH
        timestamp +=
                padNumber((now.get(Calendar.MINUTE)), 2); // MM
        timestamp +=
                padNumber((now.get(Calendar.SECOND)), 2); // SS

        return timestamp;
    }

    private static String padNumber(int intValue, int minimumLength) {
        return padLeft("" + intValue, minimumLength);
    }

    private static String padLeft(String src, int minimumLength) {
        if (src == null) {
            return null;
        } else {
            // The bound is re-evaluated as src grows, yet prepending one digit and adding one to i
            // keep the loop correct: "7" with length 2 gives "07".
            for (int i = 0; i < (minimumLength - src.length()); i++) {
                src = "0" + src;
            }
            return src;
        }
    }
}
