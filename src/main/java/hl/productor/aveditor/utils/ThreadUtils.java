/*
 * Helpers for blocking cross-thread calls. invokeAtFrontUninterruptibly posts a Callable to the
 * front of a handler's queue and blocks on a one-shot latch through awaitUninterruptibly. It then
 * returns the result, or rethrows the failure with both stack traces joined by concatStackTraces.
 * Calls made on the handler's own thread run directly. ThreadChecker separately pins an object to
 * one thread.
 */
package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Thread helpers: main-thread test, uninterrupted waits and running work on a handler's thread.
 */
public class ThreadUtils {
    /**
     * Remembers the first thread that checks and tells whether later checks come from it.
     */
    public static class ThreadChecker {
        /**
         * Captures the constructing thread as owner; after detachThread, the next thread that
         * checks becomes the owner.
         */
        private Thread thread = Thread.currentThread();

        public void checkIsOnValidThread() {
            if (thread == null) thread = Thread.currentThread();
            if (Thread.currentThread() != thread) throw new IllegalStateException("Wrong thread");
        }

        public void detachThread() {
            thread = null;
        }
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Waits up to timeoutMs, resuming after interrupts; true when the latch reached zero.
     */
    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
        long end = SystemClock.elapsedRealtime() + timeoutMs;
        boolean interrupted = false;
        boolean done = false;
        long left = timeoutMs;
        while (true) {
            try {
                done = latch.await(left, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                // Each retry waits only for the time left before the original deadline, so
                // interrupts do not extend the total wait.
                left = end - SystemClock.elapsedRealtime();
                if (left <= 0) break;
            }
        }
        // The interrupt flag is restored once the wait is over, so the caller still sees the
        // interrupt.
        if (interrupted) Thread.currentThread().interrupt();
        return done;
    }

    public static void awaitUninterruptibly(CountDownLatch latch) {
        // Long.MAX_VALUE / 2 leaves room to add the current elapsedRealtime without overflowing.
        awaitUninterruptibly(latch, Long.MAX_VALUE / 2);
    }

    /**
     * Runs c on the handler's thread, ahead of its queue, and returns its result; exceptions are
     * thrown again here.
     */
    public static <V> V invokeAtFrontUninterruptibly(Handler handler, final Callable<V> c) {
        // Running inline here is required: posting the work and then waiting on the handler's own
        // thread would block that thread forever.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Single-element arrays let the anonymous Runnable write values that the waiting thread
        // reads after the latch, and the latch orders those writes before the reads.
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        final CountDownLatch barrier = new CountDownLatch(1);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = c.call();
                } catch (Exception e) {
                    error[0] = e;
                }
                barrier.countDown();
            }
        });
        awaitUninterruptibly(barrier);
        if (error[0] != null) {
            RuntimeException re = new RuntimeException(error[0]);
            // The inner frames come first, so the trace shows where c failed, followed by where it
            // was invoked.
            re.setStackTrace(concatStackTraces(error[0].getStackTrace(), re.getStackTrace()));
            throw re;
        }
        @SuppressWarnings("unchecked") V v = (V) result[0];
        return v;
    }

    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable r) {
        invokeAtFrontUninterruptibly(handler, new Callable<Void>() {
            @Override
            public Void call() {
                r.run();
                return null;
            }
        });
    }

    public static StackTraceElement[] concatStackTraces(StackTraceElement[] inner, StackTraceElement[] outer) {
        StackTraceElement[] all = new StackTraceElement[inner.length + outer.length];
        System.arraycopy(inner, 0, all, 0, inner.length);
        System.arraycopy(outer, 0, all, inner.length, outer.length);
        return all;
    }
}
