/*
 * Runs native frame interpolation as a job. VideoInterpDesc adds a target rate, a model directory
 * and a model name to the input and output paths, and the constructor passes it to nCreate
 * together with the encoder settings. startJob runs the parent's start and then the native one,
 * stopJob stops the native side first, and finalize frees and zeroes the native handle.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;

import java.lang.ref.WeakReference;

public class AmVideoInterpolator extends AmJobRunner {

    public static class VideoInterpDesc extends AmJobDesc {
        public int interpFps = 120;
        public String modelDir;
        public String modelName;

        public VideoInterpDesc(String inputPath, String outputPath) {
            super(inputPath, outputPath);
        }
    }

    public AmVideoInterpolator(VideoInterpDesc desc, AmVideoEncSetting encset) {
        super(0);
        AVEditorEnvironment.loadLibOnce();
        setNdk(nCreate(new WeakReference<AmVideoInterpolator>(this), desc, encset));
    }

    @Override
    protected void finalize() throws Throwable {
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    @Override
    public boolean startJob() {
        super.startJob();
        return nStartInterp(getNdk());
    }

    @Override
    public void stopJob() {
        nStopInterp(getNdk());
        super.stopJob();
    }

    private native long nCreate(Object listener, Object desc, Object encsetting);

    private native void nFinalize(long ptr);

    private native boolean nStartInterp(long ptr);

    private native void nStopInterp(long ptr);
}
