/*
 * Drives native video analysis as a job: the constructor loads the library and creates a native
 * analyser that holds a weak reference to this object, setJobs or setJob stores the job list and
 * the two step counts, and startJob hands them all to the native side. findBestSegments and
 * findFixDurBestSegments query the same native object and return segment arrays, or null when it
 * returns none. The long stored by setNdk is the one state every native call shares, and finalize
 * frees it and zeroes it.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmAVSegment;

import java.lang.ref.WeakReference;

public class AmVideoAnalyserMgr extends AmJobRunner {

    /**
     * Null until setJobs or setJob runs; startJob passes it as it is.
     */
    private AmJobDesc[] descArray = null;
    private int steps = 10;
    private int odsteps = 15;

	public AmVideoAnalyserMgr(String mdldir, boolean enableGpuDecode) {
        super(0);
        AVEditorEnvironment.loadLibOnce();

        setNdk(nCreate(new WeakReference<AmVideoAnalyserMgr>(this), mdldir, enableGpuDecode));
	}

    public void setJobs(final AmJobDesc[] descs, int steps, int odsteps) {
        descArray = descs;
        this.steps = steps;
        this.odsteps = odsteps;
    }

    public void setJob(final AmJobDesc desc, int steps, int odsteps){
        setJobs(new AmJobDesc[]{desc}, steps, odsteps);
    }

    @Override
    public boolean startJob() {
        super.startJob();
        // The parent's startJob runs first and its result is dropped, so the return value comes
        // only from the native start.
        return nStartAnalyse(getNdk(), descArray, steps, odsteps);
    }

    @Override
    public void stopJob() {
        // Native analysis is stopped before the parent's stopJob runs, which is the reverse of
        // startJob's order.
        nStopAnalyse(getNdk());
        super.stopJob();
    }

    public AmAVSegment[] findBestSegments(int framerate, int maxSegPerVideo, long maxSegmentDurationMs) {
        Object obj = nFindBestSegments(getNdk(), framerate, maxSegPerVideo, maxSegmentDurationMs);
        if(obj != null){
            return (AmAVSegment[])obj;
        }
        return null;
    }

    public AmAVSegment[] findFixDurBestSegments(long[] segmentDurationMs) {
        Object obj = nFindFixDurBestSegments(getNdk(), segmentDurationMs);
        if(obj != null){
            return (AmAVSegment[])obj;
        }
        return null;
    }

    public void release(){
        nRelease(getNdk());
    }

    @Override
    protected void finalize() throws Throwable {
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    private native void nFinalize(long ndk);
    private native void nRelease(long ndk);
    private native long nCreate(Object mediaAnalyser, String modelDir, boolean enableGpuDecode);
    private native boolean nStartAnalyse(long ndk, Object[] descArray, int steps, int odsteps);
    private native void nStopAnalyse(long ndk);
    private native Object[] nFindBestSegments(long ndk, int framerate, int maxSegPerVideo, long maxSegmentDurationMs);
    private native Object[] nFindFixDurBestSegments(long ndk, long[] segmentDurationMs);
}
