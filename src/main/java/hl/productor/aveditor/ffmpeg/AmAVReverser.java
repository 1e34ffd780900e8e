/*
 * Creates its native job at construction, after making sure the library is loaded. It passes a
 * weak reference to itself so native events can reach it without keeping it alive.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;

import java.lang.ref.WeakReference;

/**
 * Writes the desc's first input played backwards to its output; encSetting may be null.
 */
public class AmAVReverser extends AmJobRunner {
    public AmAVReverser(AmJobDesc desc, AmVideoEncSetting encSetting) {
        super(0);
        AVEditorEnvironment.loadLibOnce();
        setNdk(nCreate(new WeakReference<AmAVReverser>(this), desc, encSetting));
    }

    @Override
    public boolean startJob() {
        // Sets the running flag before the native start. A fast "end" event then clears it
        // afterwards instead of being overwritten.
        super.startJob();
        return nStartJob(getNdk());
    }

    @Override
    public void stopJob() {
        nStopJob(getNdk());
        super.stopJob();
    }

    private native long nCreate(Object listener, Object desc, Object encSetting);
    private native boolean nStartJob(long ndk);
    private native void nStopJob(long ndk);
}
