/*
 * Runs callables on one dedicated high-priority HandlerThread and blocks the caller until the task
 * finishes or a timeout passes. A call made from the worker thread itself runs directly, because
 * posting and then waiting there would block the only thread able to run the task. The volatile
 * flags and the pending counter are written by the worker and read from other threads, which lets
 * a pool rank workers by queue length and by time spent on the current task.
 */
package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class ANRAvoidThread {
    /**
     * Shared counter that gives each worker a distinct thread name; it is read and incremented
     * only under the class lock in the constructor.
     */
    private static int s_index = 1;
    private HandlerThread workThread;
    private Handler workHandler;
    private volatile boolean taskRunning = false;
    private volatile long lastTaskBeginMs = 0;
    private final AtomicInteger pendingTasks = new AtomicInteger(0);

    public ANRAvoidThread() {
        synchronized (ANRAvoidThread.class) {
            workThread = new HandlerThread("ANRAvoidThread" + s_index, Process.THREAD_PRIORITY_URGENT_AUDIO);
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            s_index++;
        }
    }

    public boolean isDeath() {
        return !workThread.isAlive();
    }
    public long getRunningTime() {
        // Milliseconds since the current task started, or 0 while no task is running.
        return taskRunning ? (System.currentTimeMillis() - lastTaskBeginMs) : 0;
    }

    public int getPendingTask(){
        return pendingTasks.get();
    }

    public boolean isFree(){
        return !taskRunning && getPendingTask() == 0;
    }

    public <V> V invokeAtFrontUninterruptibly(final Callable<V> callable, long timeoutMs) {
        // Running inline here avoids a deadlock, since the looper thread would otherwise wait on a
        // latch that only it can release. An exception from the callable becomes a null result.
        if (workHandler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                return null;
            }
        } else if (isDeath()) {
            return null;
        }

        final class Result {
            public V value;
        }
        final Result result = new Result();
        final class CaughtException {
            Exception e;
        }
        final CaughtException caughtException = new CaughtException();
        final CountDownLatch barrier = new CountDownLatch(1);
        // Counted before posting and decremented when the task starts, so isFree already sees a
        // queued task before it begins to run.
        pendingTasks.incrementAndGet();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                pendingTasks.decrementAndGet();
                lastTaskBeginMs = System.currentTimeMillis();
                taskRunning = true;
                try {
                    result.value = callable.call();
                } catch (Exception e) {
                    caughtException.e = e;
                }
                // The latch opens before taskRunning is cleared, so a caller that has just been
                // released may briefly still see this worker as busy.
                barrier.countDown();
                taskRunning = false;
            }
        });
        // If the timeout passes first, the value returned stays null unless the task has already
        // stored its result.
        ThreadUtils.awaitUninterruptibly(barrier, timeoutMs);
        if(caughtException.e != null) {
            RuntimeException runtimeException = new RuntimeException(caughtException.e);
            runtimeException.setStackTrace(ThreadUtils.concatStackTraces(
                    caughtException.e.getStackTrace(), runtimeException.getStackTrace()));
            result.value = null;
        }
        return result.value;
    }

    public void quitThread() {
        if (workThread != null && workThread.isAlive()) {
            workThread.quit();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (workThread != null && workThread.isAlive()) {
            workThread.quit();
            workThread = null;
        }
    }
}
