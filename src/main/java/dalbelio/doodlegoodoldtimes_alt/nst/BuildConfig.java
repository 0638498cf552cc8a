package dalbelio.doodlegoodoldtimes_alt.nst;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "dalbelio.doodlegoodoldtimes_alt.nst";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "arm_only";
    public static final int VERSION_CODE = 10000;
    public static final String VERSION_NAME = "1.0.0";
}
