/*
 * Applies profiles to the device and schedules the next automatic one. activateProfile sets each
 * stream in Profile.STREAMS to the profile's volume, refreshes the notification and tells
 * observers. isActiveProfile compares the current volumes in the same order. scheduleNextProfile
 * keeps a single exact alarm that starts VolumeService with ACTION_PROFILE_CHANGE, and that
 * service activates the profile and calls scheduleNextProfile again, which keeps the chain going.
 */
package il.meltarel.volumecontrolads.autoprofiles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.AlarmManagerCompat;

import java.util.Observable;
import java.util.Observer;

import il.meltarel.volumecontrolads.NotificationManager;
import il.meltarel.volumecontrolads.VolumeService;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;

public class AutoProfileHelper {

    // Apart from the notification's request codes, whose reposting would cancel the alarm.
    private static final int ALARM_REQUEST_CODE = -1;

    /**
     * java.util.Observable tells observers only after setChanged, so this override marks a change
     * on every call; without it no observer would ever be called.
     */
    private static final Observable profileActivateObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };

    public static void addProfileActivateObservable(Observer observer) {
        profileActivateObservable.addObserver(observer);
    }

    public static void removeProfileActivateObservable(Observer observer) {
        profileActivateObservable.deleteObserver(observer);
    }

    public static void activateProfile(Context context, Profile profile) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < Profile.STREAMS.length; i++) {
            // The volumes array is indexed in the same order as Profile.STREAMS.
            audioManager.setStreamVolume(Profile.STREAMS[i], profile.getVolumes()[i], 0);
        }
        new NotificationManager(context.getApplicationContext()).createNotification();
        // Observers run on the caller's thread after all volumes are set, so they read the new
        // values.
        profileActivateObservable.notifyObservers(profile);
    }

    public static boolean isActiveProfile(Context context, Profile profile) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < Profile.STREAMS.length; i++) {
            if (audioManager.getStreamVolume(Profile.STREAMS[i]) != profile.getVolumes()[i]) {
                return false;
            }
        }
        // Every stream must match exactly; a single stream that differs gives false.
        return true;
    }

    public static void scheduleNextProfile(Context context) {
        ProfilesData profilesData = ProfilesData.getInstance(context);
        Profile next = profilesData.getNextActiveProfile();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, VolumeService.class);
        intent.setAction("ACTION_PROFILE_CHANGE");
        if (next == null) {
            // Cancel matches the PendingIntent by request code, component and action, not by
            // extras, so it removes the alarm whatever profile id it carried.
            alarmManager.cancel(PendingIntent.getService(context, ALARM_REQUEST_CODE, intent, 0));
        } else {
            intent.putExtra("EXTRA_PROFILE_CHANGE_ID", next.getId());
            // RTC_WAKEUP fires at wall-clock time and wakes the device. The fixed request code
            // makes a new alarm replace the old one, and FLAG_UPDATE_CURRENT swaps in the new
            // profile id extra.
            AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP,
                    profilesData.getProfileNextAlertTime(next).getTimeInMillis(),
                    PendingIntent.getService(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
