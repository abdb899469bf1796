// Stand-in for the ad network SDK's Ad type, which is not served here.
package com.facebook.ads;

public interface Ad {
}
