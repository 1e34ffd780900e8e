/*
 * Global entry point to the native editor library. Each public method that reaches native code
 * first calls loadLibOnce, which loads the library behind loadFFmpegLibOnce before "aveditor", so
 * the native methods are bound before use. Two static callbacks are held here. The first is the
 * log listener given to startLogging, which onLogFileCreated forwards file paths to. The second is
 * the error reporter, which reportError calls from Java and which native code receives only as a
 * WeakReference.
 */
package hl.productor.aveditor;

import android.content.Context;

import java.lang.ref.WeakReference;

// aveditor全局环境
public class AVEditorEnvironment {
    /**
     * Values rise from DEBUG at 0 to PANIC at 5 and are passed unchanged to setLogLevel.
     */
    public static final int kLogLevel_DEBUG = 0;
    public static final int kLogLevel_INFO = 1;
    public static final int kLogLevel_WARN = 2;
    public static final int kLogLevel_ERROR = 3;
    public static final int kLogLevel_FATAL = 4;
    public static final int kLogLevel_PANIC = 5;

    public static interface LogEventListener {
        void onLogFileCreated(String filePath);
    }

    public static void setLogLevel(int level) {
        loadLibOnce();
        nativeSetLogLevel(level);
    }

    /**
     * The listener is stored before logging starts, so it is already in place for any log-file
     * notification that follows.
     */
    public static void startLogging(String fileDir, String logFileHeadStr,
                                    LogEventListener listener) {
        loadLibOnce();
        logEventListener = listener;
        nativeStartLogging(fileDir, logFileHeadStr);
    }

    public static void endLogging() {
        loadLibOnce();
        nativeEndLogging();
    }

    public static boolean checkAuthority(Context context) {
        loadLibOnce();
        return nativeCheckAuthority(context);
    }

    public static void manualAbort() {
        loadLibOnce();
        nativeAbort();
    }

    /**
     * The static field keeps a strong reference, which stops the WeakReference handed to native
     * code from being cleared. Passing null makes reportError a no-op but makes no native call, so
     * the native side keeps whatever it was given before.
     */
    public static void setGlobalErrorReporter(AmEventReporter.DefaultCallback callback) {
        loadLibOnce();
        //保存默认的上传monitor
        errorReporter = callback;
        if (callback != null) {
            nativeSetGlobalErrorReporter(new WeakReference<AmEventReporter.DefaultCallback>(callback));
        }
    }

    public static void reportError(String type, String message) {
        // Read once into a local, so a concurrent reset to null between the check and the call
        // cannot cause a NullPointerException.
        AmEventReporter.DefaultCallback errorReporterTemp = errorReporter;
        if (errorReporterTemp != null) {
            errorReporterTemp.onAmEvent(type, message);
        }
    }

    private static void onLogFileCreated(Object fileNameObj) {
        String filePathStr = (String) fileNameObj;
        if (filePathStr != null) {
            logEventListener.onLogFileCreated(filePathStr);
        }
    }

    private static volatile boolean mIsFFmpegLoaded = false;

    /**
     * Double-checked locking: the flag is volatile, so another thread sees it true only after
     * loadLibrary has returned. The second check under the class lock, which all three loaders
     * share, keeps a library from being loaded twice.
     */
    private static void loadFFmpegLibOnce() {
        if (!mIsFFmpegLoaded) {
            synchronized (AVEditorEnvironment.class) {
                if (!mIsFFmpegLoaded) {
                    System.loadLibrary("yzffmpeg");
                    mIsFFmpegLoaded = true;
                }
            }
        }
    }

    private static volatile boolean mIsIjkLibLoaded = false;

    public static void loadIJKLibOnce() {
        if (!mIsIjkLibLoaded) {
            loadFFmpegLibOnce();
            synchronized (AVEditorEnvironment.class) {
                if (!mIsIjkLibLoaded) {
                    System.loadLibrary("yzijksdl");
                    System.loadLibrary("yzijkplayer");
                    mIsIjkLibLoaded = true;
                }
            }
        }
    }

    private static volatile boolean mIsLibLoaded = false;

    public static void loadLibOnce() {
        if (!mIsLibLoaded) {
            loadFFmpegLibOnce();
            synchronized (AVEditorEnvironment.class) {
                if (!mIsLibLoaded) {
                    System.loadLibrary("aveditor");
                    mIsLibLoaded = true;
                }
            }
        }
    }

    private static native void nativeSetLogLevel(int level);

    private static native void nativeStartLogging(String fileDir, String logFileHeadStr);

    private static native void nativeEndLogging();

    private static native boolean nativeCheckAuthority(Object context);

    private static native void nativeSetGlobalErrorReporter(Object weakRefErrorReporter);

    private static native void nativeAbort();

    private static AmEventReporter.DefaultCallback errorReporter;
    private static LogEventListener logEventListener;
}
