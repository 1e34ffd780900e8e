/*
 * Creates an empty native runner at construction. createAudioTrimmer attaches the "audiotrim"
 * command with its desc and returns this, so it can be chained before startJob.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;

import java.lang.ref.WeakReference;

/**
 * Runs one ffmpeg command job; createAudioTrimmer sets it up to cut the desc's audio inputs
 * into its output.
 */
public class AmFFmpegCmdRunner extends AmJobRunner {
    public AmFFmpegCmdRunner() {
        super(0);
        AVEditorEnvironment.loadLibOnce();
        setNdk(nCreate(new WeakReference<AmFFmpegCmdRunner>(this)));
    }

    public AmFFmpegCmdRunner createAudioTrimmer(AmJobDesc desc) {
        nSetJob(getNdk(), "audiotrim", desc);
        return this;
    }

    @Override
    public boolean startJob() {
        super.startJob();
        return nStartJob(getNdk());
    }

    @Override
    public void stopJob() {
        // Stops natively before clearing the flag, so isRunning stays true until the native stop
        // call returns.
        nStopJob(getNdk());
        super.stopJob();
    }

    private native long nCreate(Object listener);
    private native void nSetJob(long ndk, String cmd, Object desc);
    private native boolean nStartJob(long ndk);
    private native void nStopJob(long ndk);
}
