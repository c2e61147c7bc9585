/*
 * Reads the current local time through Calendar and SimpleDateFormat, giving the weekday on a
 * Monday-first scale, the hour, or formatted minute and clock text.
 */
package base.ext.app.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /** 1 = Monday ... 7 = Sunday. */
    public static int getWeekDay() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2, so Sunday maps to 7 and Monday to 1.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String getMinute() {
        return new SimpleDateFormat("mm").format(new Date());
    }

    public static String getTimeText() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }
}
