/*
 * Pairs the normal and active drawable ids of a profile icon, and maps a profile's icon index to
 * one of three fixed pairs.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import il.meltarel.volumecontrolads.R;
import il.meltarel.volumecontrolads.data.Profile;

public class IconItem {

    private final int resID;
    private final int activeResID;

    IconItem(int resID, int activeResID) {
        this.resID = resID;
        this.activeResID = activeResID;
    }

    public int getResID() {
        return resID;
    }

    public int getActiveResID() {
        return activeResID;
    }

    public static class Factory {

        private static final IconItem[] ICONS = {
                new IconItem(R.drawable.ic_profile_silent, R.drawable.ic_profile_silent_active),
                new IconItem(R.drawable.ic_profile_normal, R.drawable.ic_profile_normal_active),
                new IconItem(R.drawable.ic_profile_loud, R.drawable.ic_profile_loud_active)};

        public static IconItem getIconItem(Profile profile) {
            // The index is used as is: 0 silent, 1 normal, 2 loud, matching the icon indexes that
            // ProfilesData seeds. Any other value throws ArrayIndexOutOfBoundsException.
            return ICONS[profile.getIcon()];
        }
    }
}
