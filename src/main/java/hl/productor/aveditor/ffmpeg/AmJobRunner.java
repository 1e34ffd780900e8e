/*
 * Keeps a running flag that startJob sets and that stopJob or an "end" event clears. Native
 * callbacks are forwarded to one listener through a main-looper Handler, so listener methods
 * always run on the main thread.
 */
package hl.productor.aveditor.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import hl.productor.aveditor.AmEventReporter;
import hl.productor.aveditor.AmObject;

/**
 * Base of the native background jobs (reverse, trim, analyse …). Native events reach the
 * listener on the main looper: two-arg events are progress (position, duration), "end" ends the
 * job, any other event is passed on, as an error when its id is "error".
 */
public class AmJobRunner extends AmObject implements AmEventReporter.Callback {
    public interface AmJobListener {
        void onJobEnd(AmJobRunner runner);

        void onJobProgress(AmJobRunner runner, long position, long duration);

        void onJobEvent(AmJobRunner runner, boolean error, String value);
    }

    /**
     * Bound to the main looper whichever thread creates the runner.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private AmJobListener listener;
    /**
     * Volatile because event callbacks clear it on their own thread while isRunning may be read on
     * another.
     */
    private volatile boolean running = false;

    public AmJobRunner(long ndk) {
        super(ndk);
    }

    public void setJobListener(AmJobListener l) {
        listener = l;
    }

    public boolean startJob() {
        running = true;
        return true;
    }

    public void stopJob() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onAmEvent(final String id, final String info) {
        final boolean end = TextUtils.equals("end", id);
        // Cleared at once on the calling thread before the post, so isRunning is already false
        // when onJobEnd runs.
        if (end) running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so replacing or clearing it in the
                // meantime decides who hears the event.
                if (listener == null) return;
                if (end) listener.onJobEnd(AmJobRunner.this);
                else listener.onJobEvent(AmJobRunner.this, TextUtils.equals("error", id), info);
            }
        });
    }

    @Override
    public void onAmTwoArgEvent(int what, final long position, final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onJobProgress(AmJobRunner.this, position, duration);
            }
        });
    }
}
