// Stand-in for the ad network SDK's AdError, which is not served here.
package com.facebook.ads;

public class AdError {
}
