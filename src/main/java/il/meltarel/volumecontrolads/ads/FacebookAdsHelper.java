/*
 * Fills a native ad layout with the ad's title and call-to-action text, ties the view to the ad
 * and makes it visible.
 */
package il.meltarel.volumecontrolads.ads;

import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import il.meltarel.volumecontrolads.R;

public class FacebookAdsHelper {

    public static void showAd(View adView, NativeAd nativeAd) {
        ((TextView) adView.findViewById(R.id.nativeAdTitle)).setText(nativeAd.getAdTitle());
        ((TextView) adView.findViewById(R.id.nativeAdCallToAction)).setText(nativeAd.getAdCallToAction());
        // Registered before the view is shown, so clicks on the view count for this ad.
        nativeAd.registerViewForInteraction(adView);
        adView.setVisibility(View.VISIBLE);
    }
}
