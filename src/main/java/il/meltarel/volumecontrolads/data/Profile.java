/*
 * Mutable record for one volume profile: a volume for each stream, a display name and icon index,
 * whether the notification shows it, and a daily time for automatic activation.
 */
package il.meltarel.volumecontrolads.data;

import android.media.AudioManager;

public class Profile {

    /**
     * This order fixes what each index means in volumes, in the stored JSON array and in stream
     * cycling.
     */
    public static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_SYSTEM};

    private int id;
    private String name;
    private int icon;
    /**
     * getVolumes returns this array itself, so writes through it change the profile.
     */
    private int[] volumes = new int[STREAMS.length];
    /**
     * True by default, so a new profile appears in the notification until it is turned off.
     */
    private boolean showInNotification = true;
    private boolean autoActive;
    /**
     * From the time picker, hour runs 0 to 23 and minute 0 to 59; together they give the daily
     * alert time.
     */
    private int hour;
    private int minute;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int[] getVolumes() {
        return volumes;
    }

    public boolean isShowInNotification() {
        return showInNotification;
    }

    public void setShowInNotification(boolean showInNotification) {
        this.showInNotification = showInNotification;
    }

    public boolean isAutoActive() {
        return autoActive;
    }

    public void setAutoActive(boolean autoActive) {
        this.autoActive = autoActive;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
