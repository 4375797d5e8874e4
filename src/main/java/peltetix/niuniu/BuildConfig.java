package peltetix.niuniu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
