package nog.myFood;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
