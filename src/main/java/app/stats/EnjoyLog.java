/*
 * Writes debug, warn and error lines under one tag, each prefixed with the calling thread and
 * source location. Output appears only while the public enabled flag is true, and that flag starts
 * false.
 */
package app.stats;

import android.util.Log;

public final class EnjoyLog {
    public static boolean enabled = false;
    private static final String TAG = "EnjoyStatistics";

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, getCallerInfo() + message);
        }
    }

    public static void error(String errorMsg) {
        if (enabled) {
            Log.e(TAG, getCallerInfo() + " ：" + errorMsg);
        }
    }

    public static void warn(String warnMsg) {
        if (enabled) {
            Log.w(TAG, getCallerInfo() + "Enjoy.ToolPreference ：" + warnMsg);
        }
    }

    /**
     * Index 4 of the stack trace is taken as the caller, so the right frame is reported only when
     * this is reached through debug, error or warn. A direct call or an extra wrapper shifts the
     * result by one frame.
     */
    public static String getCallerInfo() {
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();
        sb.append("thread：");

        String threadName = Thread.currentThread().getName();

        String filename = traceElement.getFileName();
        String classname = traceElement.getClassName();
        // Keeps only the simple class name; a class name with no dot is kept whole.
        int i = classname.lastIndexOf('.');
        if (i > -1)
            classname = classname.substring(i + 1, classname.length());
        String method = traceElement.getMethodName();
        long id = Thread.currentThread().getId();
        int lineno = traceElement.getLineNumber();

        sb.append(threadName).append(" [");
        sb.append(id).append("]  ");
        sb.append(classname).append(".");
        sb.append(method).append(" (");
        sb.append(filename).append(":");
        sb.append(lineno).append(")  ");
        return sb.toString();
    }
}
