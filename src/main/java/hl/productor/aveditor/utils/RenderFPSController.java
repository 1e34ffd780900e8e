/*
 * The only state kept is the time of the previous sync on one loop; outputFPS is volatile so that
 * another thread can change the rate.
 */
package hl.productor.aveditor.utils;

import android.os.SystemClock;

/**
 * Paces a render loop to an output frame rate: sync() waits until one frame interval has passed
 * since the previous sync. A rate of 0 or less sets no limit.
 */
public class RenderFPSController {
    private volatile int outputFPS = 0;
    private long lastSyncMs = 0;

    public void setOutputFPS(int fps) {
        outputFPS = fps;
    }

    public void sync() {
        int fps = outputFPS;
        long now = SystemClock.uptimeMillis();
        if (fps > 0 && lastSyncMs != 0) {
            // Example: at 30 fps the interval is 1000/30 = 33 ms, so a sync 20 ms after the
            // previous one sleeps 13 ms. The first call never waits.
            long wait = lastSyncMs + 1000 / fps - now;
            if (wait > 0) {
                SystemClock.sleep(wait);
                now = SystemClock.uptimeMillis();
            }
        }
        lastSyncMs = now;
    }
}
