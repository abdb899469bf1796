/*
 * Holds the app's two color themes, built once from color resources and shared as one process-wide
 * instance. Each AppTheme turns its six resource ids into color values when it is built. getTheme
 * finds a theme by name and falls back to the first theme when no name matches.
 */
package il.meltarel.volumecontrolads;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class ThemeHelper {

    private static ThemeHelper instance;
    /**
     * Order matters: index 0, Light, is the fallback of getTheme and the default theme name in
     * VolumePrefs.
     */
    private final List<AppTheme> themes = new ArrayList<>();

    private ThemeHelper(Context context) {
        themes.add(new AppTheme(context, "Light", R.color.theme1_active, R.color.theme1_active_lighter,
                R.color.theme1_passive, R.color.theme1_background_notification_big,
                R.color.theme1_background_main, R.color.theme1_background_view_primary));
        themes.add(new AppTheme(context, "Dark", R.color.theme2_active, R.color.theme2_active_lighter,
                R.color.theme2_passive, R.color.theme2_background_notification_big,
                R.color.theme2_background_main, R.color.theme2_background_view_primary));
    }

    /**
     * synchronized so two first calls at once still build only one instance. The application
     * context is passed, so the static field holds no activity.
     */
    public static synchronized ThemeHelper instance(Context context) {
        if (instance == null) {
            instance = new ThemeHelper(context.getApplicationContext());
        }
        return instance;
    }

    public List<AppTheme> getThemes() {
        return themes;
    }

    public AppTheme getTheme(String name) {
        for (AppTheme theme : themes) {
            if (theme.getThemeName().equals(name)) {
                return theme;
            }
        }
        // Also reached for a null name, because equals with null is false.
        return themes.get(0);
    }

    public static class AppTheme {
        private final String themeName;
        /**
         * Fixed slots, in order: active, active lighter, passive, big notification background,
         * main background and primary view background. The getters below read them by index.
         */
        private final int[] colors = new int[6];

        AppTheme(Context context, String themeName, int... colorResIds) {
            this.themeName = themeName;
            // Reads exactly six ids. Fewer arguments throw ArrayIndexOutOfBoundsException, and
            // extra ones are ignored.
            for (int i = 0; i < colors.length; i++) {
                colors[i] = ContextCompat.getColor(context, colorResIds[i]);
            }
        }

        public String getThemeName() {
            return themeName;
        }

        public int getActiveColor() {
            return colors[0];
        }

        public int getActiveLighterColor() {
            return colors[1];
        }

        public int getPassiveColor() {
            return colors[2];
        }

        public int getBackgroundNotificationBigColor() {
            return colors[3];
        }

        public int getBackgroundMainColor() {
            return colors[4];
        }

        public int getBackgroundViewPrimaryColor() {
            return colors[5];
        }
    }
}
