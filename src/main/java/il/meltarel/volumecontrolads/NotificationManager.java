/*
 * Builds and posts the app's ongoing volume notification, and a one-off notice about the auto
 * profile feature. createNotification gets a custom RemoteViews from the static
 * getNotificationRemoteViews. That view draws a volume bar for the stream chosen in VolumePrefs,
 * the next scheduled auto profile and up to five profile shortcuts, all coloured from the current
 * ThemeHelper theme. Every control in the view is wired to a PendingIntent that starts
 * VolumeService with an action string and extras, so taps are handled by that service rather than
 * here. Posting again under the same id replaces the shown notification with a freshly drawn one.
 */
package il.meltarel.volumecontrolads;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfilesActivity;
import il.meltarel.volumecontrolads.autoprofiles.IconItem;
import il.meltarel.volumecontrolads.data.Profile;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;

import java.util.List;

public class NotificationManager {

    /**
     * Id of the persistent volume notification, shared by createNotification and
     * removeNotification so a repost replaces the shown one rather than adding a second.
     */
    public static final int SOUND_NOTIFICATION_ID = 1;
    /**
     * A separate id lets the new-feature notice sit beside the volume notification instead of
     * replacing it.
     */
    public static final int NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID = 2;

    /**
     * Fifteen bar slots, left to right. Index 0 and the last index use the rounded end drawables
     * and are always shown; the thirteen middle slots are shown or hidden to match the stream's
     * maximum volume.
     */
    static final int[] barIds = new int[]{
            R.id.imageViewVolume1, R.id.imageViewVolume2, R.id.imageViewVolume3, R.id.imageViewVolume4, R.id.imageViewVolume5,
            R.id.imageViewVolume6, R.id.imageViewVolume7, R.id.imageViewVolume8, R.id.imageViewVolume9, R.id.imageViewVolume10,
            R.id.imageViewVolume11, R.id.imageViewVolume12, R.id.imageViewVolume13, R.id.imageViewVolume14, R.id.imageViewVolume15};
    private final Context context;
    private final AudioManager audioManager;
    private final VolumePrefs volumePrefs;
    private final ProfilesData profileData;
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    /**
     * The four profile id arrays run in parallel: index i in each addresses the text, container,
     * icon and circular background of the same slot. They must keep equal length and order, and
     * their five entries cap how many profiles the notification can show.
     */
    static final int[] profileTextViewIds = new int[]{
            R.id.textViewProfile1, R.id.textViewProfile2, R.id.textViewProfile3, R.id.textViewProfile4, R.id.textViewProfile5,
    };
    static final int[] profileLayoutsIds = new int[]{
            R.id.layoutProfile1, R.id.layoutProfile2, R.id.layoutProfile3, R.id.layoutProfile4, R.id.layoutProfile5,
    };
    static final int[] profileImageViewIds = new int[]{
            R.id.imageViewProfile1, R.id.imageViewProfile2, R.id.imageViewProfile3, R.id.imageViewProfile4, R.id.imageViewProfile5,
    };
    static final int[] profileImageViewBackgroundIds = new int[]{
            R.id.imageViewProfileBackground1, R.id.imageViewProfileBackground2, R.id.imageViewProfileBackground3,
            R.id.imageViewProfileBackground4, R.id.imageViewProfileBackground5,
    };


    public NotificationManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        volumePrefs = new VolumePrefs(context);
        profileData = ProfilesData.getInstance(context);
    }

    /**
     * Does nothing when the notification bar is switched off in VolumePrefs. The builder supplies
     * title, text, icon and ticker; the custom view and the tap intent are then set directly on
     * the built Notification.
     */
    public void createNotification() {
        if (volumePrefs.isNotificationBarActive()) {
            RemoteViews remoteViews = getNotificationRemoteViews(context, true);
            CharSequence contentTitle = context.getString(R.string.notification_title);
            CharSequence contentText = context.getString(R.string.notification_text);
            CharSequence tickerText = context.getString(R.string.notification_title);

            android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context).setContentTitle(contentTitle).setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_notification_icon).setTicker(tickerText);
            Notification notification = builder.build();
            Intent resultIntent = new Intent(context, VolumeActivity.class);
            resultIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);
            // Tapping the notification body opens VolumeActivity with EXTRA_FROM_NOTIFICATION set
            // to true.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

            notification.contentIntent = pIntent;
            // The same RemoteViews serves as the normal layout and, from Jelly Bean on, as the
            // expanded layout too.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                notification.contentView = remoteViews;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = remoteViews;
            }

            // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
            // action.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            NotificationManagerCompat compat = NotificationManagerCompat.from(context);
            compat.notify(SOUND_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Rebuilds the whole view from current prefs, theme and AudioManager state on every call. With
     * asPendingIntent false the view is filled the same way, but no button, bar or profile slot
     * gets a click PendingIntent.
     */
    public static RemoteViews getNotificationRemoteViews(Context context, boolean asPendingIntent) {

        VolumePrefs volumePrefs = new VolumePrefs(context);
        final ThemeHelper.AppTheme theme = ThemeHelper.instance(context).getTheme(volumePrefs.getAppTheme());
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_big_view);

        if (asPendingIntent) {
            remoteViews.setOnClickPendingIntent(R.id.buttonMute, getPendingIntent(context, R.id.buttonMute));
            remoteViews.setOnClickPendingIntent(R.id.buttonPlus, getPendingIntent(context, R.id.buttonPlus));
            remoteViews.setOnClickPendingIntent(R.id.buttonMinus, getPendingIntent(context, R.id.buttonMinus));
            remoteViews.setOnClickPendingIntent(R.id.buttonSwapStream, getPendingIntent(context, R.id.buttonSwapStream));
        }

        // Worked example with maxVolume 7 and currentVolume 3. The left end is filled because 3 >
        // 0, middle slots 1 and 2 are filled because they are below 3, slots 3 to 5 show unfilled
        // and slots 6 to 13 are hidden. The right end is unfilled because 3 != 7, giving seven
        // visible bars with three filled.
        final int currentStream = volumePrefs.getNotificationStream();
        final int currentVolume = audioManager.getStreamVolume(currentStream);
        final int maxVolume = audioManager.getStreamMaxVolume(currentStream);

        setImageBitmap(context, remoteViews, barIds[0], R.drawable.bar_left, currentVolume > 0 ? theme.getActiveColor() : theme.getActiveLighterColor(), 50, 100);

        setImageBitmap(context, remoteViews, barIds[barIds.length - 1], R.drawable.bar_right,
                currentVolume == maxVolume ? theme.getActiveColor() : theme.getActiveLighterColor(), 50, 100);

        // Counts the two end bars up front, and the loop adds each middle bar it shows. The total
        // equals maxVolume for maxima from 2 to 15 and stays at 15 above that.
        int visibleBars = 2;

        // Both bitmaps are rendered once and reused for every middle slot instead of being redrawn
        // per bar.
        final Bitmap bitmapEnabled = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, theme.getActiveColor(), 5, 10);
        final Bitmap bitmapDisabled = BitmapUtil.getBitmapFromVectorDrawable(context, R.drawable.bar, theme.getActiveLighterColor(), 5, 10);

        for (int viewId = 1; viewId < barIds.length - 1; viewId++) {
            boolean visible = viewId < maxVolume - 1;
            visibleBars += visible ? 1 : 0;
            remoteViews.setViewVisibility(barIds[viewId], visible ? View.VISIBLE : View.GONE);
            remoteViews.setBitmap(barIds[viewId], "setImageBitmap", viewId < currentVolume ? bitmapEnabled : bitmapDisabled);
        }

        if (asPendingIntent) {
            int i = 0;
            // Each bar sends its 1-based slot number along with the visible-bar count; for example
            // the third bar sends 3 and 7 when seven bars show. The slot number is also the
            // request code, so the fifteen PendingIntents, whose intents differ only in extras,
            // stay distinct instead of cancelling each other under FLAG_CANCEL_CURRENT.
            for (int id : barIds) {
                remoteViews.setOnClickPendingIntent(id, getPendingStreamVolumeIntent(context, ++i, visibleBars));

            }
        }
        // These visibilities are provisional. When the profile view is enabled,
        // updateProfilesViews hides the title and every slot again and reveals only the ones it
        // fills.
        remoteViews.setViewVisibility(R.id.layoutProfile1, volumePrefs.isNotificationProfileViewVisible() ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, volumePrefs.isNotificationProfileViewVisible() ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.layoutNextAutoProfile, volumePrefs.isNotificationAutoProfileViewVisible() ? View.VISIBLE : View.GONE);
        updateViews(context, theme, volumePrefs, audioManager, remoteViews, asPendingIntent);
        return remoteViews;
    }

    /**
     * Applies the theme colours, the mute and swap icons, the next auto profile line, the stream
     * label and the volume percentage. It fills the profile slots only when the profile view is
     * enabled in prefs.
     */
    private static void updateViews(Context context, ThemeHelper.AppTheme theme, VolumePrefs volumePrefs, AudioManager audioManager,
                                    RemoteViews remoteViews, boolean useIntents) {
        remoteViews.setInt(R.id.layoutNotification, "setBackgroundColor", theme.getBackgroundNotificationBigColor());
        remoteViews.setInt(R.id.relativaLayoutTop, "setBackgroundColor", theme.getBackgroundMainColor());
        remoteViews.setTextColor(R.id.textViewNotificationVolumeLabel, theme.getPassiveColor());
        remoteViews.setTextColor(R.id.textViewNotificationVolumeValue, theme.getActiveColor());
        remoteViews.setTextColor(R.id.textViewNextAutoProfile, theme.getPassiveColor());
        remoteViews.setTextColor(R.id.textViewNotificationsTitle, theme.getPassiveColor());
        setImageBitmap(context, remoteViews, R.id.buttonMute, R.drawable.ic_volume_off_white, theme.getPassiveColor());
        setImageBitmap(context, remoteViews, R.id.buttonSwapStream, R.drawable.ic_swap_vert_white_24dp, theme.getPassiveColor());

        ProfilesData data = ProfilesData.getInstance(context);
        Profile next = data.getNextActiveProfile();
        // With no upcoming auto profile, a fixed placeholder string replaces the name-and-time
        // text.
        if (next != null) {
            remoteViews.setTextViewText(R.id.textViewNextAutoProfile, context.getString(R.string.notification_auto_profile_text,
                    next.getName(), DateUtils.getFormatedTime(context, true, data.getProfileNextAlertTime(next).getTimeInMillis())));
        } else {
            remoteViews.setTextViewText(R.id.textViewNextAutoProfile, context.getString(R.string.notification_auto_profile_no_profiles_text));
        }

        remoteViews.setTextViewText(R.id.textViewNotificationVolumeLabel, getNotificationStreamTitle(context, volumePrefs));
        remoteViews.setTextViewText(R.id.textViewNotificationVolumeValue, getVolume(volumePrefs, audioManager) + "%");


        if (volumePrefs.isNotificationProfileViewVisible()) {
            updateProfilesViews(context, theme, data, remoteViews, useIntents);
        }
    }

    /**
     * Convenience overload that forwards -1 for width and height to the sized version.
     */
    private static void setImageBitmap(Context context, RemoteViews remoteViews, int viewId, int drawableResId, int color) {
        setImageBitmap(context, remoteViews, viewId, drawableResId, color, -1, -1);
    }

    /**
     * Tints the vector drawable into a bitmap and hands it to the ImageView through the
     * RemoteViews reflective setImageBitmap call.
     */
    private static void setImageBitmap(Context context, RemoteViews remoteViews, int viewId, int drawableResId, int color, int width, int height) {
        Bitmap result = BitmapUtil.getBitmapFromVectorDrawable(context, drawableResId, color, width, height);
        remoteViews.setBitmap(viewId, "setImageBitmap", result);
    }

    /**
     * Fills slots in list order and stops when either the list or the five slots run out, so extra
     * profiles are not shown. The section title is hidden first and turned back on inside the
     * loop, which means an empty list leaves the title and all slots hidden.
     */
    private static void updateProfilesViews(Context context, ThemeHelper.AppTheme theme, ProfilesData profileData,
                                            RemoteViews remoteViews, boolean useIntents) {
        remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, View.GONE);

        for (int viewId : profileLayoutsIds) {
            remoteViews.setViewVisibility(viewId, View.GONE);
        }

        List<Profile> list = profileData.getListOfProfilesForNotification();


        // One circle bitmap is drawn once and placed behind every slot's icon.
        final Bitmap activeProfileBackground = getNotificationProfileBackground(context, theme);

        boolean hasActiveProfile = false;

        for (int i = 0; i < list.size() && i < profileLayoutsIds.length; i++) {
            remoteViews.setViewVisibility(R.id.textViewNotificationsTitle, View.VISIBLE);
            Profile profile = list.get(i);
            remoteViews.setViewVisibility(profileLayoutsIds[i], View.VISIBLE);
            remoteViews.setTextViewText(profileTextViewIds[i], profile.getName());
            final IconItem iconItem = IconItem.Factory.getIconItem(profile);
            remoteViews.setBitmap(profileImageViewBackgroundIds[i], "setImageBitmap", activeProfileBackground);
            // Only the first profile that AutoProfileHelper reports as active gets bold text and
            // the active colour. Any later active profile is drawn like an inactive one.
            if (AutoProfileHelper.isActiveProfile(context, profile) && !hasActiveProfile) {
                hasActiveProfile = true;
                remoteViews.setTextColor(profileTextViewIds[i], theme.getActiveColor());
                SpannableString boldProfileName = new SpannableString (profile.getName());
                boldProfileName.setSpan (new StyleSpan(android.graphics.Typeface.BOLD), 0, boldProfileName.length(), 0);
                remoteViews.setTextViewText(profileTextViewIds[i],boldProfileName);
                setImageBitmap(context, remoteViews, profileImageViewIds[i], iconItem.getResID(), theme.getActiveColor());
            } else {
                remoteViews.setTextColor(profileTextViewIds[i], theme.getPassiveColor());
                Bitmap result = BitmapUtil.getBitmapFromVectorDrawable(context,
                        iconItem.getResID(), theme.getPassiveColor());
                remoteViews.setBitmap(profileImageViewIds[i], "setImageBitmap", result);
            }

            // The profile id is the request code, which keeps each slot's PendingIntent separate
            // from the others.
            if (useIntents) {
                remoteViews.setOnClickPendingIntent(profileLayoutsIds[i], getPendingNotificationIntent(context, profile.getId()));

            }
        }
    }

    /**
     * Draws a filled circle in the theme's primary view background colour on a square bitmap sized
     * by notification_profile_imageview_size. For a 48-pixel size the circle is centred at (24,
     * 24) with radius 24.
     */
    private static Bitmap getNotificationProfileBackground(Context context, ThemeHelper.AppTheme theme) {

        Bitmap bitmap = Bitmap.createBitmap(
                context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size),
                context.getResources().getDimensionPixelOffset(R.dimen.notification_profile_imageview_size),
                Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(theme.getBackgroundViewPrimaryColor());
        paint.setStyle(Paint.Style.FILL);

        int radius = bitmap.getWidth() / 2;

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, radius, paint);

        return bitmap;
    }

    /**
     * Maps the chosen notification stream to its label; any stream other than system, music, ring
     * or notification falls back to the media label.
     */
    private static String getNotificationStreamTitle(Context context, VolumePrefs volumePrefs) {
        String title;
        switch (volumePrefs.getNotificationStream()) {
            case AudioManager.STREAM_SYSTEM:
                title = context.getString(R.string.system_sound_control_title);
                break;
            case AudioManager.STREAM_MUSIC:
                title = context.getString(R.string.media_sound_control_title);
                break;
            case AudioManager.STREAM_RING:
                title = context.getString(R.string.ringtone_sound_control_title);
                break;
            case AudioManager.STREAM_NOTIFICATION:
                title = context.getString(R.string.notification_sound_control_title);
                break;
            default:
                title = context.getString(R.string.media_sound_control_title);
                break;
        }
        return title;
    }

    /**
     * Returns the stream volume as a truncated percentage: 7 of 15 gives 46.67 and returns 46. A
     * reading of 0 of 0 gives NaN, which the int cast turns into 0.
     */
    private static int getVolume(VolumePrefs volumePrefs, AudioManager audioManager) {
        int stream = volumePrefs.getNotificationStream();
        double volume = audioManager.getStreamVolume(stream);
        double maxVolume = audioManager.getStreamMaxVolume(stream);
        return (int) ((volume / maxVolume) * 100);
    }

    /**
     * Starts VolumeService with ACTION_MEDIA_SOUND_VOLUME, the tapped slot number and the
     * visible-bar count as extras.
     */
    private static PendingIntent getPendingStreamVolumeIntent(Context context, int volume, int bars) {
        Intent intent = new Intent(context, VolumeService.class);
        intent.setAction("ACTION_MEDIA_SOUND_VOLUME");
        intent.putExtra("EXTRA_STREAM_VOLUME", volume);
        intent.putExtra("EXTRA_VISIBLE_BARS", bars);
        return PendingIntent.getService(context, volume, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Asks VolumeService to switch to the given profile. FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent with the same request code and action, so the service receives the current
     * extra.
     */
    private static PendingIntent getPendingNotificationIntent(Context context, int profileId) {
        Intent intent = new Intent(context, VolumeService.class);
        intent.putExtra("EXTRA_PROFILE_CHANGE_ID", profileId);
        intent.setAction("ACTION_PROFILE_CHANGE");
        return PendingIntent.getService(context,
                profileId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Maps a button view id to a VolumeService action. All four buttons use request code 0 and
     * stay distinct only because their actions differ.
     */
    private static PendingIntent getPendingIntent(Context context, int id) {
        Intent intent = new Intent(context, VolumeService.class);

        if (id == R.id.buttonPlus) {
            intent.setAction("ACTION_MEDIA_SOUND_ENHANCE");
        } else if (id == R.id.buttonMinus) {
            intent.setAction("ACTION_MEDIA_SOUND_DECREASE");
        } else if (id == R.id.buttonMute) {
            intent.setAction("ACTION_MEDIA_SOUND_MUTE");
        } else if (id == R.id.buttonSwapStream) {
            intent.setAction("ACTION_SWAP_STREAM");
        }

        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Cancels only the volume notification; the new-feature notice is left as it is.
     */
    public void removeNotification() {
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        compat.cancel(SOUND_NOTIFICATION_ID);
    }

    /**
     * Posts a dismissible notice that opens AutoProfilesActivity with EXTRA_FROM_NOTIFICATION set;
     * FLAG_AUTO_CANCEL removes it once tapped.
     */
    public void showAutoProfileNewFeatureNotification() {
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.notification_new_feature_title))
                .setContentText(context.getString(R.string.notification_new_feature_text))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setTicker(context.getString(R.string.notification_new_feature_ticker))
                .build();
        Intent resultIntent = new Intent(context, AutoProfilesActivity.class);
        resultIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        notification.contentIntent = pIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        compat.notify(NEW_FEATURE_AUTO_PROFILE_NOTIFICATION_ID, notification);
    }

}
