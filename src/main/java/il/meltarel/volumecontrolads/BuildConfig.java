package il.meltarel.volumecontrolads;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "il.meltarel.volumecontrolads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "3.1.3.27";
  public static final boolean SHOW_RATE = true;
  public static final boolean HAS_AD = true;
  public static final boolean SEND_ANALYTICS = true;
  public static final String ANALYTICS_TRACKER_ID = "YOUR_ANALYTICS_TRACKER_ID";
}
