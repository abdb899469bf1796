/*
 * Main screen that shows the per-stream volume tabs and the profiles list, and keeps both in step
 * with volume and profile changes made elsewhere. Refreshes come from four sources. The auto
 * profile activation observable and a Settings.System content observer are held from onCreate to
 * onDestroy. A headset and SCO broadcast receiver and a ProfilesData listener are held only
 * between onResume and onPause. On creation the screen also reposts the volume notification if it
 * is enabled, starts loading a native ad for non-pro users and may show the rate dialog.
 */
package il.meltarel.volumecontrolads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import il.meltarel.volumecontrolads.ads.FacebookAdsHelper;
import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.autoprofiles.AutoProfileHelper;
import il.meltarel.volumecontrolads.data.ProfilesData;
import il.meltarel.volumecontrolads.data.VolumePrefs;
import il.meltarel.volumecontrolads.settings.SettingsActivity;
import il.meltarel.volumecontrolads.views.ProfilesView;
import il.meltarel.volumecontrolads.views.StreamTabbedView;

import java.util.Observable;
import java.util.Observer;

public class VolumeActivity extends BaseActivity {

    private static final String TAG = "VolumeActivity";
    /**
     * Registered with AutoProfileHelper in onCreate and removed in onDestroy; any profile
     * activation redraws both views.
     */
    private Observer profileActiveObservable = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            updateAllViews();
        }
    };
    private StreamTabbedView streamTabbedView;
    /**
     * The Handler is created while the activity is constructed, so change callbacks arrive on that
     * thread's looper and can update views directly.
     */
    private ContentObserver mediaVolumeContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateAllViews();
        }
    };
    private VolumePrefs volumePrefs;
    private ProfilesView profilesView;
    /**
     * Registered only while resumed. Each headset plug or SCO audio state broadcast triggers a
     * full refresh.
     */
    private BroadcastReceiver updateViewsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAllViews();
        }
    };
    /**
     * Attached in onResume and detached in onPause, so profile data edits refresh only the
     * profiles view, and only while the screen is in front.
     */
    ProfilesData.ProfilesDataListener profilesDataListener = new ProfilesData.ProfilesDataListener() {
        @Override
        public void onChange() {
            profilesView.updateViews();
        }
    };
    /**
     * Stays null for pro users because loadAds creates it only otherwise; onDestroy checks for
     * that before destroying it.
     */
    private NativeAd facebookNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_volume_layout);
        AutoProfileHelper.addProfileActivateObservable(profileActiveObservable);
        volumePrefs = new VolumePrefs(this);
        streamTabbedView = findViewById(R.id.streamTabedView);
        profilesView = findViewById(R.id.profilesView);

        profilesView.setActivity(this);
        findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendAnalyticsEvent(VolumeActivity.this, SCREEN_NAME, "settings", "button", "");
                openSettings();
            }
        });
        // Reposts the notification on launch so it reflects the current volume and theme.
        if (volumePrefs.isNotificationBarActive()) {
            NotificationManager notificationManager = new NotificationManager(
                    getApplicationContext());
            notificationManager.createNotification();
        }

        // Hidden before loading starts; on a successful load the view and the ad are passed to
        // FacebookAdsHelper.showAd.
        View facebookNativeAdView = findViewById(R.id.facebookNativeAdView);
        facebookNativeAdView.setVisibility(View.GONE);
        loadAds(facebookNativeAdView);


        // Watches Settings.System and everything under it. A registration failure is only logged,
        // which leaves the screen without these live updates.
        try {
            getApplicationContext().getContentResolver()
                    .registerContentObserver(
                            Settings.System.CONTENT_URI,
                            true, mediaVolumeContentObserver);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // Skipped when the activity is recreated from saved state, so only fresh launches count as
        // opens for the rate prompt.
        if (savedInstanceState == null) {
            showRateDialog();
        }
    }

    /**
     * Chooses the pro or free title. It runs from onResume, so a purchase made on another screen
     * shows on return.
     */
    private void setTitle() {
        if (volumePrefs.isProPurchased()) {
            setTitle(R.string.app_name_pro);
        }  else {
            setTitle(R.string.app_name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AutoProfileHelper.removeProfileActivateObservable(profileActiveObservable);
        getApplicationContext().getContentResolver().unregisterContentObserver(mediaVolumeContentObserver);
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
        }
    }

    /**
     * Does nothing for pro users. If the native ad fails to load, initAds is called instead.
     */
    private void loadAds(final View facebookNativeAdView) {
        if (!volumePrefs.isProPurchased()) {
            facebookNativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            facebookNativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Log.d(TAG, "onError: loading facebook ad... try google banner?");
                    initAds();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "onAdLoaded: Facebook loaded!!!!");
                    FacebookAdsHelper.showAd(facebookNativeAdView, facebookNativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            facebookNativeAd.loadAd();
        }
    }

    /**
     * Increments the stored open count before checking it, so this launch counts toward the
     * threshold. The analytics event records the count at which the dialog appeared.
     */
    private void showRateDialog() {
        RateManager rateManager = new RateManager(getApplicationContext());
        rateManager.increaseOpenedTimes();
        if (rateManager.needToShowRateUs()) {
            Analytics.sendAnalyticsEvent(this, SCREEN_NAME, "show_rate_us", "opened", "" + rateManager.getOpenedTimes());
            RateDialogFragment rateDialogFragment = new RateDialogFragment();
            rateDialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the views to catch changes made while paused, because the receiver and the
        // data listener were detached during that time.
        super.onResume();
        setTitle();
        updateAllViews();
        ProfilesData.getInstance(this).addListener(profilesDataListener);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
        registerReceiver(updateViewsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProfilesData.getInstance(this).removeListener(profilesDataListener);
        unregisterReceiver(updateViewsReceiver);
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    private void updateAllViews() {
        streamTabbedView.updateViews();
        profilesView.updateViews();
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));

    }

    public static final String SCREEN_NAME = "Main";
}
