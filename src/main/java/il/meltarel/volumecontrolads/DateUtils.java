/*
 * Formats a timestamp as a clock time that follows the device's 12 or 24 hour setting, with the
 * weekday in front when asked and the time is not today.
 */
package il.meltarel.volumecontrolads;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    public static String getFormatedTime(Context context, boolean withDay, long time) {
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        // Comparing the year as well as the day of year keeps the same date in another year from
        // counting as today.
        if (withDay && (calendar.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || calendar.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR))) {
            pattern = "EEE " + pattern;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
