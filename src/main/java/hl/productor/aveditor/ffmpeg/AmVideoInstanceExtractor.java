/*
 * Runs native instance extraction on one input video as a job, then serves the results by frame
 * index. For each frame it can return the bitmap, the source time or index, the tracked object,
 * the point groups and whether each instance is present, plus the instance count and names. The
 * constructor rejects a config whose model paths fail isValid before any native object is made.
 * Otherwise it creates one holding a weak reference to this object, and every accessor passes that
 * object's long to the native side. startJob and startExtraction both start the work, but startJob
 * runs the parent's start first.
 */
package hl.productor.aveditor.ffmpeg;

import android.graphics.Bitmap;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmVec2;

import java.lang.ref.WeakReference;

public class AmVideoInstanceExtractor extends AmJobRunner {
	public AmVideoInstanceExtractor(AmJobDesc.AmJobInput input, AmVideoInstanceExtractionConfig extractionParam) {
		super(0);
		AVEditorEnvironment.loadLibOnce();
		// Checked before nCreate, so an invalid config throws IllegalArgumentException and no
		// native object is created.
		if(extractionParam.isValid()) {
			setNdk(nCreate(new WeakReference<AmVideoInstanceExtractor>(this), input, extractionParam));
		}
		else{
			throw new IllegalArgumentException("Invalid AmVideoInstanceExtractionConfig: model paths must be set");
		}
	}

	public boolean startExtraction(){
		return nStartExtraction(getNdk());
	}

	@Override
	public boolean startJob(){
		super.startJob();
		return startExtraction();
	}

	@Override
	public void stopJob(){
		nStopExtraction(getNdk());
		super.stopJob();
	}

	/**
	 * 获取经过提取后的帧的总数
	 * @return 帧总数
	 */
	public int getFrameCount(){
		return nGetFrameCount(getNdk());
	}

	/**
	 * 根据视频中某一时刻找到对应的帧索引
	 * @param posUs 某一时刻，单位微秒
	 * @return 对应的帧索引
	 */
	public int getFrameIndexInVideoByTs(long posUs){
		return nGetFrameIndexByTs(getNdk(), posUs);
	}

	public Bitmap getFrameBitmap(int frameIndex){
		return (Bitmap)nGetFrameBitmap(getNdk(), frameIndex);
	}

	public int getFrameIndexInVideo(int frameIndex){
		// Shares one native call with getFrameTime; false asks for the frame's index in the source
		// video, and the long result is narrowed to int.
		return (int)nGetFrameTimeOrIndex(getNdk(), frameIndex, false);
	}

	public long getFrameTime(int frameIndex){
		// Passing true makes the same native call return the frame's time instead of its index.
		return nGetFrameTimeOrIndex(getNdk(), frameIndex, true);
	}

	public AmTrackedObject getFrameTrackObject(int frameIndex, int instanceIndex){
		return (AmTrackedObject)nGetFrameTrackObject(getNdk(), frameIndex, instanceIndex);
	}

	/**
	 * The frame and instance indexes go straight to the native side with no range check here.
	 */
	public boolean frameHasInstance(int frameIndex, int instanceIndex){
		return nFrameHasInstance(getNdk(), frameIndex, instanceIndex);
	}

	public AmVec2[] getFrameInstancePoints(int frameIndex, int instanceIndex, int pointGroupIndex){
		return (AmVec2[])nGetFrameInstancePoints(getNdk(), frameIndex, instanceIndex, pointGroupIndex);
	}

	public int getInstanceCount(){
		return nGetInstanceCount(getNdk());
	}

	public String getInstanceName(int instIndex){
		return nGetInstanceName(getNdk(), instIndex);
	}

	@Override
	protected void finalize() throws Throwable {
		nFinalize(getNdk());
		setNdk(0);
		super.finalize();
	}

	private native void nFinalize(long ptr);
	private native long nCreate(Object listener, AmJobDesc.AmJobInput input, AmVideoInstanceExtractionConfig paramInfo);
	private native boolean nStartExtraction(long ptr);
	private native void nStopExtraction(long ptr);
	private native int nGetFrameCount(long ptr);
	private native int nGetFrameIndexByTs(long ptr, long pos);
	private native Object nGetFrameBitmap(long ptr, int frameIndex);
	private native long nGetFrameTimeOrIndex(long ptr, int frameIndex, boolean givenTime);
	private native Object nGetFrameTrackObject(long ptr, int frameIndex, int instanceIndex);
	private native Object nGetFrameInstancePoints(long ptr, int frameIndex, int instanceIndex, int pointGroup);
	private native boolean nFrameHasInstance(long ptr, int frameIndex, int instanceIndex);
	private native int nGetInstanceCount(long ptr);
	private native String nGetInstanceName(long ptr, int instanceIndex);
}
