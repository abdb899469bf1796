/*
 * Base for screens that log each resume to Analytics under the subclass's screen name and can show
 * a banner ad. A subclass calls initAds once its layout holds layoutAdsContainer, and onDestroy
 * releases the banner.
 */
package il.meltarel.volumecontrolads;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import il.meltarel.volumecontrolads.analytics.Analytics;
import il.meltarel.volumecontrolads.data.VolumePrefs;

public abstract class BaseActivity extends AppCompatActivity {

    private AdView adView;

    /**
     * Sent as the first field of every resume event.
     */
    protected abstract String getScreenName();

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on creation, so one visit can log
        // several events.
        Analytics.sendAnalyticsEvent(this, getScreenName(), "screen", "shown", "");
    }

    /**
     * The banner fallback, loaded into R.id.layoutAdsContainer; pro users get none.
     */
    protected void initAds() {
        if (new VolumePrefs(this).isProPurchased()) {
            return;
        }
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ((ViewGroup) findViewById(R.id.layoutAdsContainer)).addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null when initAds was never called or returned early for a pro user.
        if (adView != null) {
            adView.destroy();
        }
    }
}
