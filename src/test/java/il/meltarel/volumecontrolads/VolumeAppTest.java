/*
 * Robolectric tests drive the app through its screens, its notification and its service, and check
 * the volumes AudioManager ends up with. start builds the main activity and drains the looper.
 * notificationView inflates the posted notification so that its widgets can be read and clicked.
 * tap clicks one of those widgets and then runs the service start the click queued, which matches
 * the notification path of click, service, then effect. startNext takes the next queued activity
 * start and builds that activity.
 */
package il.meltarel.volumecontrolads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import il.meltarel.volumecontrolads.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;
import il.meltarel.volumecontrolads.settings.SettingsActivity;
import il.meltarel.volumecontrolads.settings.SettingsNotificationActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VolumeAppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    private VolumeActivity start() {
        VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        // Draining the main looper lets callbacks posted during setup, such as ad loads, run
        // before any assertion.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private View notificationView() {
        // Inflates the notification's RemoteViews into a throwaway parent so its widgets can be
        // read and clicked like ordinary views.
        return notification(NotificationManager.SOUND_NOTIFICATION_ID).contentView.apply(context, new FrameLayout(context));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void runService(Intent intent) {
        // Creates the service with the intent and delivers one start command with flags 0 and
        // start id 1, as the system would.
        Robolectric.buildService(VolumeService.class, intent).create().startCommand(0, 1);
    }

    private void tap(int id) {
        notificationView().findViewById(id).performClick();
        // A notification click only queues a service start, so running it here applies the action
        // before the next assertion.
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private <T extends android.app.Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks that the next queued start targets the expected class, then builds that activity
        // from the same intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void mainScreenShowsTheAdAndPostsTheNotification() {
        // This activity is destroyed right after create, before the posted ad load runs, and its
        // ad view is expected to stay hidden.
        VolumeActivity gone = Robolectric.buildActivity(VolumeActivity.class).create().destroy().get();
        idle();
        assertEquals(View.GONE, gone.findViewById(R.id.facebookNativeAdView).getVisibility());
        VolumeActivity activity = start();
        assertEquals("Volume Control", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebookNativeAdView).getVisibility());
        // The expected title is the fixed one NativeAd.getAdTitle returns.
        assertEquals("Placeholder ad", text(activity.findViewById(R.id.facebookNativeAdView), R.id.nativeAdTitle));
        assertEquals("Media", text(notificationView(), R.id.textViewNotificationVolumeLabel));
    }

    @Test
    public void movingTheBarSetsTheVolumeAndTheNotification() {
        VolumeActivity activity = start();
        SeekBar seekBar = (SeekBar) ((ViewGroup) activity.findViewById(R.id.streamTabedView)).getChildAt(1);
        // Calls the listener directly with fromUser true, which is the only case in which
        // StreamTabbedView writes a volume.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5, true);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 33% matches 5 * 100 / 15 under integer division, that is, a media max of 15.
        assertEquals("33%", text(notificationView(), R.id.textViewNotificationVolumeValue));
    }

    @Test
    public void tappingAProfileSetsItsVolumesAndMarksIt() {
        VolumeActivity activity = start();
        ViewGroup profiles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.profilesView)).getChildAt(0);
        profiles.getChildAt(1).performClick();
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        profiles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.profilesView)).getChildAt(0);
        // Only the clicked second row is expected in the active colour; the first row stays
        // passive.
        assertEquals(context.getColor(R.color.theme1_active), ((TextView) profiles.getChildAt(1)).getCurrentTextColor());
        assertEquals(context.getColor(R.color.theme1_passive), ((TextView) profiles.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void rateDialogShowsOnTheFifthOpenAndLaterStartsOver() {
        RateManager rateManager = new RateManager(context);
        // Four earlier opens are recorded, so the launch in start() is expected to be the fifth
        // and show the rating dialog.
        for (int i = 0; i < 4; i++) {
            rateManager.increaseOpenedTimes();
        }
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is expected to reset the open count to zero, so counting starts over.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, rateManager.getOpenedTimes());
    }

    @Test
    public void settingsTurnTheNotificationOff() {
        start().findViewById(R.id.buttonSettings).performClick();
        SettingsActivity settings = startNext(SettingsActivity.class);
        ViewGroup content = settings.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        // The first row of the settings list is expected to turn the notification flag off and
        // also cancel the posted notification.
        assertFalse(new VolumePrefs(context).isNotificationBarActive());
        assertNull(notification(NotificationManager.SOUND_NOTIFICATION_ID));
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // The second row is expected to open the notification settings screen.
        startNext(SettingsNotificationActivity.class);
    }

    @Test
    public void notificationSettingsChooseThemeAndShownProfiles() throws Exception {
        start();
        SettingsNotificationActivity settings = Robolectric.buildActivity(SettingsNotificationActivity.class).setup().get();
        ViewGroup themes = settings.findViewById(R.id.layoutThemes);
        // Theme row 1 is expected to be Dark, and the selected state moves to it and away from row
        // 0.
        themes.getChildAt(1).performClick();
        assertEquals("Dark", new VolumePrefs(context).getAppTheme());
        assertTrue(themes.getChildAt(1).isSelected());
        assertFalse(themes.getChildAt(0).isSelected());
        ((ViewGroup) settings.findViewById(R.id.layoutProfiles)).getChildAt(0).performClick();
        // After the first profile row is clicked, profile 1 should be dropped from the
        // notification, leaving slot 3 hidden and slot 1 showing Normal.
        assertEquals(View.GONE, notificationView().findViewById(R.id.layoutProfile3).getVisibility());
        assertEquals("Normal", text(notificationView(), R.id.textViewProfile1));
        // Clearing the ProfilesData singleton forces the next getInstance to build it again, so
        // the check shows that the choice was stored and not only held in the old instance.
        Field instance = ProfilesData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertFalse(ProfilesData.getInstance(context).getProfile(1).isShowInNotification());
    }

    @Test
    public void notificationButtonsChangeTheChosenStream() {
        start();
        // Notification buttons are expected to act on the media stream first, and plus is expected
        // to leave it at 1.
        tap(R.id.buttonPlus);
        assertEquals(1, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(R.id.buttonSwapStream);
        assertEquals("Ringtone", text(notificationView(), R.id.textViewNotificationVolumeLabel));
        assertEquals(View.GONE, notificationView().findViewById(R.id.imageViewVolume7).getVisibility());
        // On the ringtone stream, icon 3 is expected to set level 3, and icon 15 to give 7.
        tap(R.id.imageViewVolume3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        tap(R.id.imageViewVolume15);
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        tap(R.id.buttonMute);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        // Slot 3 is expected to hold the Loud profile, which sets media to 15.
        tap(R.id.layoutProfile3);
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void autoProfilesScheduleTheNextActivation() {
        VolumeActivity activity = start();
        ViewGroup profilesView = activity.findViewById(R.id.profilesView);
        // Child 1 of the profiles view is the auto-profiles button that follows the rows'
        // container.
        profilesView.getChildAt(1).performClick();
        AutoProfilesActivity autoProfiles = startNext(AutoProfilesActivity.class);
        ViewGroup rows = (ViewGroup) ((ViewGroup) autoProfiles.findViewById(android.R.id.content)).getChildAt(0);
        // Row 2 is expected to hold Loud: its second child opens the time picker and its first
        // toggles automatic activation. The time is captured before picking, so the chosen minute
        // has already begun.
        Calendar now = Calendar.getInstance();
        ((ViewGroup) rows.getChildAt(2)).getChildAt(1).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((ViewGroup) rows.getChildAt(2)).getChildAt(0).performClick();
        ProfilesData profilesData = ProfilesData.getInstance(context);
        Profile loud = profilesData.getProfile(3);
        assertEquals(now.get(Calendar.MINUTE), loud.getMinute());
        Calendar next = profilesData.getProfileNextAlertTime(loud);
        // Because the picked hour and minute are not later than now, the next alert is expected
        // tomorrow.
        now.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        String weekday = new SimpleDateFormat("EEE").format(next.getTime());
        // The notification's next-profile line is expected to name Loud and the alert's short
        // weekday.
        assertTrue(text(notificationView(), R.id.textViewNextAutoProfile).startsWith("Next: Loud at " + weekday));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(next.getTimeInMillis(), shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
        // Fires the scheduled alarm by running the service with the intent saved in its pending
        // intent.
        runService(shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(15, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((ViewGroup) rows.getChildAt(2)).getChildAt(0).performClick();
        // Toggling row 2 again turns automatic activation off, and no alarm is expected to remain.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void theEarliestAutomaticProfileComesNext() {
        ProfilesData profilesData = ProfilesData.getInstance(context);
        Calendar time = Calendar.getInstance();
        // Profiles 1 and 2 get now and now plus two minutes. Profile 1's minute has already
        // started, so it rolls to tomorrow, which leaves profile 2 next and within 180000 ms,
        // three minutes.
        for (int id = 1; id <= 2; id++) {
            Profile profile = profilesData.getProfile(id);
            profile.setAutoActive(true);
            profile.setHour(time.get(Calendar.HOUR_OF_DAY));
            profile.setMinute(time.get(Calendar.MINUTE));
            time.add(Calendar.MINUTE, 2);
        }
        Profile next = profilesData.getNextActiveProfile();
        assertEquals(2, next.getId());
        assertTrue(profilesData.getProfileNextAlertTime(next).getTimeInMillis() < System.currentTimeMillis() + 180000);
    }

    @Test
    public void newFeatureNotificationOpensAutoProfiles() {
        new NotificationManager(context).showAutoProfileNewFeatureNotification();
        // The content intent is unwrapped to check that it targets AutoProfilesActivity.
        Intent intent = shadowOf(notification(NotificationManager.NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(AutoProfilesActivity.class.getName(), intent.getComponent().getClassName());
    }
}
