/*
 * Keeps a count of app opens and a done flag in the "rate" preferences file, and decides from them
 * when to ask for a rating.
 */
package il.meltarel.volumecontrolads;

import android.content.Context;
import android.content.SharedPreferences;

public class RateManager {

    private static final int OPENS_BEFORE_RATE = 5;
    private static final String KEY_OPENED_TIMES = "opened_times";
    private static final String KEY_DONE = "rate_done";
    private final SharedPreferences preferences;

    public RateManager(Context context) {
        preferences = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    public void increaseOpenedTimes() {
        // Reads the stored count and writes it plus one; apply makes the new value visible to
        // getOpenedTimes in this process at once.
        preferences.edit().putInt(KEY_OPENED_TIMES, getOpenedTimes() + 1).apply();
    }

    public int getOpenedTimes() {
        return preferences.getInt(KEY_OPENED_TIMES, 0);
    }

    public boolean needToShowRateUs() {
        // True only when the build allows it, the user has not answered, and at least five opens
        // were counted: after four increments it is false, after the fifth it is true.
        return BuildConfig.SHOW_RATE && !preferences.getBoolean(KEY_DONE, false)
                && getOpenedTimes() >= OPENS_BEFORE_RATE;
    }

    public void setDone() {
        preferences.edit().putBoolean(KEY_DONE, true).apply();
    }

    public void resetOpenedTimes() {
        preferences.edit().putInt(KEY_OPENED_TIMES, 0).apply();
    }
}
