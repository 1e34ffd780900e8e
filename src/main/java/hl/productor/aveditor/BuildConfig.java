package hl.productor.aveditor;

/**
 * Build constants of the editor library.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "hl.productor.aveditor";
    public static final String BUILD_TYPE = "release";
}
