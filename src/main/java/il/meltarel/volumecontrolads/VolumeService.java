/*
 * Started service that applies one volume command, carried as the intent action, then refreshes
 * the notification and stops. Most commands act on the stream stored in VolumePrefs: they step it
 * up or down, mute it, set it to a slot value, or move to the next stream. Another command applies
 * a profile and schedules the next automatic one.
 */
package il.meltarel.volumecontrolads;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;

public class VolumeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Cannot be bound; callers only start it with an action.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handleAction(intent);
            // Rebuilt after every handled action, so the notification shows the new volume or
            // stream.
            new NotificationManager(getApplicationContext()).createNotification();
        }
        // stopSelf with startId stops the service only if no newer start has arrived.
        // START_NOT_STICKY keeps the system from restarting it with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleAction(Intent intent) {
        VolumePrefs volumePrefs = new VolumePrefs(this);
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int stream = volumePrefs.getNotificationStream();
        int volume = audioManager.getStreamVolume(stream);
        int maxVolume = audioManager.getStreamMaxVolume(stream);
        switch (intent.getAction()) {
            case "ACTION_MEDIA_SOUND_ENHANCE":
                // Held at the stream maximum, so raising the volume when it is already at the
                // maximum changes nothing.
                audioManager.setStreamVolume(stream, Math.min(volume + 1, maxVolume), 0);
                break;
            case "ACTION_MEDIA_SOUND_DECREASE":
                audioManager.setStreamVolume(stream, Math.max(volume - 1, 0), 0);
                break;
            case "ACTION_MEDIA_SOUND_MUTE":
                audioManager.setStreamVolume(stream, 0, 0);
                break;
            case "ACTION_SWAP_STREAM":
                int next = 0;
                // Takes the entry after the current stream and wraps the last entry back to index
                // 0. A stream not found in STREAMS also leads to index 0.
                for (int i = 0; i < Profile.STREAMS.length; i++) {
                    if (Profile.STREAMS[i] == stream) {
                        next = (i + 1) % Profile.STREAMS.length;
                    }
                }
                volumePrefs.setNotificationStream(Profile.STREAMS[next]);
                break;
            case "ACTION_MEDIA_SOUND_VOLUME":
                // A slot below the visible bar count is that volume; the right cap gives the maximum.
                int slot = intent.getIntExtra("EXTRA_STREAM_VOLUME", 0);
                int visibleBars = intent.getIntExtra("EXTRA_VISIBLE_BARS", 0);
                // With 7 visible bars and a maximum of 15, slot 3 sets volume 3 and slot 7 sets
                // 15.
                audioManager.setStreamVolume(stream, slot < visibleBars ? slot : maxVolume, 0);
                break;
            case "ACTION_PROFILE_CHANGE":
                // An unknown id, or the default -1, gives null, and then no profile is activated.
                Profile profile = ProfilesData.getInstance(this).getProfile(intent.getIntExtra("EXTRA_PROFILE_CHANGE_ID", -1));
                if (profile != null) {
                    AutoProfileHelper.activateProfile(this, profile);
                }
                // Rescheduled even when nothing was activated, so the alarm moves on to the next
                // auto-active profile.
                AutoProfileHelper.scheduleNextProfile(this);
                break;
        }
    }
}
