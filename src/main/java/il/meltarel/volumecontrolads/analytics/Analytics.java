package il.meltarel.volumecontrolads.analytics;

import android.content.Context;
import android.util.Log;

import il.meltarel.volumecontrolads.BuildConfig;

/**
 * A plain stand-in for the analytics service, which is not here: events go to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void sendAnalyticsEvent(Context context, String screen, String category, String action, String label) {
        if (BuildConfig.SEND_ANALYTICS) {
            Log.i(TAG, BuildConfig.ANALYTICS_TRACKER_ID + ": " + screen + "/" + category + "/" + action + "/" + label);
        }
    }
}
