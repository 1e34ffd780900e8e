/*
 * Keeps one native handle for the wrapper subclasses. setNdk replaces it, and later calls use the
 * new value because every method reads it through getNdk.
 */
package hl.productor.aveditor;

/**
 * Base of the engine wrappers: holds the native handle every call passes to its native method.
 */
public class AmObject {
    public static final String TAG = "AmObject";

    private long ndk;

    public AmObject(long ndk) {
        this.ndk = ndk;
    }

    public long getNdk() {
        return ndk;
    }

    public void setNdk(long ndk) {
        this.ndk = ndk;
    }
}
