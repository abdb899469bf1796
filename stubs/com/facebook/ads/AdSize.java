// Stand-in for the ad network SDK's AdSize, which is not served here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
