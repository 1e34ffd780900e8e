/*
 * Starts background work on the executor the app supplied if one is set, otherwise on a new
 * unpooled thread for each call.
 */
package hl.productor.aveditor.utils;

public class ASyncExecutor {

    public interface Executor {
        void execute(Runnable runnable);
    } ;

    private static Executor customExecutor = null;

    public static void setCustomExecutor(Executor customExecutor) {
        ASyncExecutor.customExecutor = customExecutor;
    }

    public static void RunASyncTask(Runnable runnable) {
        if (customExecutor == null) {
            new Thread(runnable).start();
        } else {
            customExecutor.execute(runnable);
        }
    }
}
