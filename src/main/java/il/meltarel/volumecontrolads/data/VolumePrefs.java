/*
 * Typed getters and setters over the "volume_prefs" preferences file for notification options, app
 * theme, pro status and the stream the notification controls, each with its own default. Every
 * setter uses apply, so readers in this process see the value at once.
 */
package il.meltarel.volumecontrolads.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import il.meltarel.volumecontrolads.ThemeHelper;

public class VolumePrefs {

    /**
     * Kept only to reach ThemeHelper for the default theme name.
     */
    private final Context context;
    private final SharedPreferences preferences;

    public VolumePrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("volume_prefs", Context.MODE_PRIVATE);
    }

    public boolean isNotificationBarActive() {
        // Defaults to true, so the notification bar stays on until turned off.
        return preferences.getBoolean("notification_bar_active", true);
    }

    public void setNotificationBarActive(boolean active) {
        preferences.edit().putBoolean("notification_bar_active", active).apply();
    }

    /**
     * Billing is not here, so nothing in the app sets this.
     */
    public boolean isProPurchased() {
        return preferences.getBoolean("pro_purchased", false);
    }

    public String getAppTheme() {
        // The default is the name of ThemeHelper's first theme, Light.
        return preferences.getString("app_theme", ThemeHelper.instance(context).getThemes().get(0).getThemeName());
    }

    public void setAppTheme(String themeName) {
        preferences.edit().putString("app_theme", themeName).apply();
    }

    public int getNotificationStream() {
        // The music stream is the default and also the first entry of Profile.STREAMS.
        return preferences.getInt("notification_stream", AudioManager.STREAM_MUSIC);
    }

    public void setNotificationStream(int stream) {
        // The value is not checked against Profile.STREAMS; VolumeService's stream cycling maps an
        // unknown stream to the first entry.
        preferences.edit().putInt("notification_stream", stream).apply();
    }

    public boolean isNotificationProfileViewVisible() {
        return preferences.getBoolean("notification_profile_view_visible", true);
    }

    public void setNotificationProfileViewVisible(boolean visible) {
        preferences.edit().putBoolean("notification_profile_view_visible", visible).apply();
    }

    public boolean isNotificationAutoProfileViewVisible() {
        return preferences.getBoolean("notification_auto_profile_view_visible", true);
    }

    public void setNotificationAutoProfileViewVisible(boolean visible) {
        preferences.edit().putBoolean("notification_auto_profile_view_visible", visible).apply();
    }
}
