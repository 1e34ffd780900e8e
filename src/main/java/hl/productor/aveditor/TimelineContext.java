/*
 * Wraps a native timeline engine whose handle comes from nCreate, and passes each playback, seek,
 * export and capture request to a native method with that handle. The engine reports back through
 * onAmEvent and onAmTwoArgEvent. Both post their work to a main-looper Handler, so the editor,
 * export and seek-capture listeners run on the main thread. Position and progress reports are
 * coalesced: the callback stores the newest values under locker and keeps at most one update
 * runnable of each kind queued. When a seek returns the "has more" state, a 300 ms delayed task
 * retries it until the engine stops returning that state.
 */
package hl.productor.aveditor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import hl.productor.aveditor.ffmpeg.AmAudioEncSetting;
import hl.productor.aveditor.ffmpeg.AmVideoEncSetting;

import java.lang.ref.WeakReference;

public class TimelineContext extends AmObject
		implements AmEventReporter.Callback
{
	/**
	 * Sees seek completions and captured frames before the editor listener does. Returning true
	 * from onCapturedFrame keeps the frame from reaching EditorListener.onCapturedFrame.
	 */
	public interface SeekCaptureListener
	{
		public void onSeekComplete(int seekComplPeriod);
		public boolean onCapturedFrame(int id, Bitmap bmp);
	}	
	public interface ExporterListener {
		public void onUpdateCurExportPosition(long duration, long value);
		public void onExportError(String extra);
		public void onExportEnd();
		public void onHwVideoEncodeError();
	}	

	public interface EditorListener {
		public void onUpdateCurTlPosition(long duration, long value);
		public void onEndTlPlay();
		public void onChangeTlDur(long value);
		public void onCapturedFrame(int id, Bitmap bmp);
	}

	
	public final static int kExpType_MOV = 0;
	public final static int kExpType_GIF = 1;
	public final static int kExpType_IMAGE = 2;

	/**
	 * Export options passed whole to nExport. Each setter returns this so that calls can chain.
	 * The constructor fixes size and frame rate and sets the video profile to "high" until
	 * setProfileLevel replaces it.
	 */
	public static class ExportSettings {
		public ExportSettings(int width, int height, int framerate) {
			videoEncSetting.width = width;
			videoEncSetting.height = height;
			videoEncSetting.framerate = framerate;
			videoEncSetting.profile = "high";
		}
		public ExportSettings setPath(String p) {
			this.path = p;
			return this;
		}
		/**
		 * Switches only between MOV and GIF; kExpType_IMAGE is never set here.
		 */
		public ExportSettings setGIFMode(boolean enable) {
			if (enable) {
				this.exportType = kExpType_GIF;
			} else {
				this.exportType = kExpType_MOV;
			}			
			return this;
		}

		/**
		 * The hw flag picks which of the two bitrate fields is written. Calling this twice keeps a
		 * hardware and a software bitrate side by side.
		 */
		public ExportSettings setVideoBitrate(boolean hw, long kbps) {
			if (hw) {
				videoEncSetting.hwbitrate = kbps;
			} else {
				videoEncSetting.swbitrate = kbps;
			}

			return this;
		}

		public ExportSettings setAudioBitrate(long kbps) {
			audioEncSetting.bitrate = kbps;

			return this;
		}


		public ExportSettings setAudioParameter(int sampleRate, int channelCout) {
			audioEncSetting.samplerate = sampleRate;
			audioEncSetting.channels = channelCout;
			return this;
		}

		public ExportSettings setVideoParameter(int width, int height, int fps) {
			videoEncSetting.width = width;
			videoEncSetting.height = height;
			videoEncSetting.framerate = fps;
			return this;
		}

		public ExportSettings setHwEncoder(boolean hw) {
			videoEncSetting.hwencoder = hw;
			return this;
		}

		public ExportSettings setGopSec(float gopSec) {
			videoEncSetting.gopsec = gopSec;
			return this;
		}

		public ExportSettings setRefs(int maxBFrames, int refs) {
			videoEncSetting.maxbframes = maxBFrames;
			videoEncSetting.refs = refs;
			return this;
		}

		public ExportSettings setProfileLevel(String profile, String preset, String level) {
			videoEncSetting.profile = profile;
			videoEncSetting.preset = preset;
			return this;
		}


		public String path;
		public int exportType = kExpType_MOV;
		public AmVideoEncSetting videoEncSetting = new AmVideoEncSetting();
		public AmAudioEncSetting audioEncSetting = new AmAudioEncSetting();

	}
	
	
 	/**
 	 * States returned by the native seek calls. HasMore means the seek is not finished yet and
 	 * leads to addSeekTimeOutWork; seek() compares against the same values written as the literals
 	 * -1 and 1.
 	 */
 	private final static int kTlSeekState_Fail = -1;
 	private final static int kTlSeekState_OK = 0;
	private final static int kTLSeekState_HasMore = 1;  
	
	/**
	 * Values returned by nGetState. Only kStreamingCompile is checked, by isExporting.
	 */
	private static final int kStreamingStop = 0;
	private static final int kStreamingPreview = 1;
	private static final int kStreamingCompile = 2;

	/**
	 * Last size given to setImageCacheSize. abortExport uses it to restore the cache after
	 * export() has set the cache size to zero.
	 */
	private static long s_imagecachSize = 0;
	
	/**
	 * Every listener call in this class goes through this main-thread handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private long exportBeginTimeMs = 0;
	/**
	 * Set on the first error event of an export, so later errors in the same export are not
	 * reported again. Only abortExport resets it.
	 */
	private boolean exportErrorCalled = false;
	private boolean bDebug = true;
	private AimaTimeline timeline;	
	private ExporterListener mListener = null;
	private EditorListener mEditorListener = null;

	public void setExportListener(ExporterListener lis) {
		this.mListener = lis;
	}
	public void setEditorListener(EditorListener l) {
		this.mEditorListener = l;
	}
	

	/**
	 * Guards the position values and pending flags that the native callback and the main-thread
	 * runnables below both touch.
	 */
	private final Object locker = new Object();
	
	private boolean hasAutoUpdateEditorPointWork = false;
	private long curEditorPoint = 0;
	private long totalEditorDur = 0;
	/**
	 * Main-thread half of the coalescing. It reads the newest values and clears the flag in one
	 * locked step, so a callback that arrives afterwards posts a fresh update rather than being
	 * lost. Example: callbacks at 100, 140 and 180 ms that arrive before this runs produce one
	 * listener call, with 180 ms passed through nAdjustPlayTime.
	 */
	private Runnable mAutoUpdateEditorPosition = new Runnable() {
		@Override
		public void run() {
			boolean bHas = false;
			long curValue = 0;
			long duration = 0;
			synchronized (locker) {
				bHas = hasAutoUpdateEditorPointWork;
				curValue = curEditorPoint;
				duration = totalEditorDur;
				hasAutoUpdateEditorPointWork = false;
			}

			if(bHas) {
				if(mEditorListener != null) {
					mEditorListener.onUpdateCurTlPosition(duration, nAdjustPlayTime(getNdk(), curValue));
				}
			}
		}
	};
	
	
	private boolean hasAutoUpdateExportPointWork = false;
	private long curExportPoint = 0;
	private long totalExportDur = 0;
	/**
	 * Same coalescing as the editor update, but the export position is passed on without
	 * adjustment.
	 */
	private Runnable mAutoUpdateExportPosition = new Runnable() {
		@Override
		public void run() {
			boolean bHas = false;
			long curValue = 0;
			long duration = 0;
			synchronized (locker) {
				bHas = hasAutoUpdateExportPointWork;
				curValue = curExportPoint;
				duration = totalExportDur;
				hasAutoUpdateExportPointWork = false;
			}
						
			if(bHas) {
				if(mListener != null)
					mListener.onUpdateCurExportPosition(duration, curValue);
			}
		}
	};
	
	/**
	 * Reads the play position straight from the engine. It is posted after pause and seek so the
	 * listener sees the new position without waiting for a play callback.
	 */
	private Runnable mManualUpdateEditorPosition = new Runnable() {
		@Override
		public void run() {
			if(mEditorListener != null)
				mEditorListener.onUpdateCurTlPosition(getTimeline().getDuration(), getPlayPts());
		}
	};

	/**
	 * Engine timestamp of the last seek. It is read when the timeout task is scheduled and handed
	 * back to nSeekWhenTimeOut.
	 */
	long lstSeekHpnTime = 0;
	boolean hasSeekTimeoutWork = false;
	/**
	 * Clears the flag before calling the engine, so a HasMore result can schedule the next round
	 * through addSeekTimeOutWork.
	 */
	private Runnable mSeekTimeOutWork = new Runnable() {
		@Override
		public void run() {
			hasSeekTimeoutWork = false;
			int status = nSeekWhenTimeOut(getNdk(), lstSeekHpnTime);
			if(status == kTLSeekState_HasMore) {
				addSeekTimeOutWork();
			}
		}
	};

	/**
	 * The flag keeps at most one timeout task queued, so repeated seeks during the 300 ms wait
	 * don't stack up delayed tasks.
	 */
	private void addSeekTimeOutWork() {
		if(!hasSeekTimeoutWork) {
			hasSeekTimeoutWork = true;
			lstSeekHpnTime = nGetLstSeekHpnTime(getNdk());
			handler.postDelayed(mSeekTimeOutWork, 300);
		} 
	}

	SeekCaptureListener seekCapListener;
	public void setSeekCaptureListener(SeekCaptureListener l) {
		seekCapListener = l;
	}
	public SeekCaptureListener getSeekCapListener() {
		return seekCapListener;
	}
	
	//event handler
	@Override
	public void onAmEvent(String id, String info) {
		// A captureFrame event carries the capture id as decimal text. The bitmap is read on the
		// callback thread before posting; only its delivery moves to the main thread.
		if(TextUtils.equals("captureFrame", id)) {
			Log.i(TAG, "recv captureFrame");
			final int captureId = Integer.parseInt(info);
			final Bitmap bitmap = FrameCapturer.captureBitmapFromGPU();
			// The frame is delivered only when an editor listener is set, even if the seek-capture
			// listener would have claimed it.
			if(mEditorListener != null) {
				
				handler.post(new Runnable(){
					@Override
					public void run() {
						// The seek-capture listener gets first refusal. The editor listener sees
						// the frame only when that listener is absent or returns false.
						if(seekCapListener != null && seekCapListener.onCapturedFrame(captureId, bitmap)) {
							
						} else {
							mEditorListener.onCapturedFrame(captureId, bitmap);
						}
					}
					
				});
			}
			

			return;
		} 

    	// Error and end notices are handled only while the engine is in the compile state.
    	if(isExporting()) {
 	    	if(TextUtils.equals("error", id) && !exportErrorCalled) {
				// Errors whose text contains hwVencodeError go to onHwVideoEncodeError. The export
				// state is checked again on the main thread, in case the export ended in between.
				// All other errors go to onExportError.
				if (info.contains("hwVencodeError"))
				{
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(mListener != null && isExporting())
								mListener.onHwVideoEncodeError();			
						}
					});
				} else {				
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(mListener != null)
								mListener.onExportError(info);	    				
						}
					});			
				}	    			
				// Set right away, before the posted runnable runs, so a second error event
				// arriving in the meantime is dropped.
				exportErrorCalled = true;
	    	}	    	
	    	
	    	if(TextUtils.equals("notify", id)) {	
	    		// An AVMuxerEnd notice marks the end of the export. The time since export()
	    		// started is logged in seconds.
	    		if(info.contains("AVMuxerEnd") ) {
	    			handler.post(new Runnable() {
						
						@Override
						public void run() {
			    			long exportEndTime = System.currentTimeMillis();
			    			Log.w(TAG, "export cost sec :" + (exportEndTime - exportBeginTimeMs) / 1000.0);

			    			if(mListener != null)
			    				mListener.onExportEnd();			
						Log.d(TAG,"Timeline ExportTask End");
						}
					});	    			
	    		}
			}
    	}
    	
    	// Timeline events go only to a set editor listener. endTlPlay carries a period index and
    	// chgTlDur a new duration, both as decimal text.
    	if(mEditorListener != null) {
			if(TextUtils.equals("endTlPlay", id)) {
				Log.i(TAG, "recv endTlPlay");
				final int periodIndex = Integer.parseInt(info);
				
				handler.post(new Runnable(){
					final int indx = periodIndex;
					@Override
					public void run() {
						Log.i(TAG, "handle endTlPlay");

						// The end of play is reported only when nEndOfPeriod returns true for that
						// period index.
						if(nEndOfPeriod(getNdk(), indx)) {
							mEditorListener.onEndTlPlay();
						}
					}					
				});
			} else if(TextUtils.equals("chgTlDur", id)) {		
				long dur = Long.parseLong(info);
				handler.post(new Runnable(){
					final long value = dur;
					@Override
					public void run() {						
						mEditorListener.onChangeTlDur(value);						
					}					
				});
			}    		
    	}
	}

	
	/**
	 * Two-value engine callback. For codes 0 and 1, value is the position and totalDur the
	 * duration. For code 2, value is the completed seek period, narrowed to int.
	 */
	@Override
	public void onAmTwoArgEvent(int what, long value, long totalDur) {
		// 2: seek complete
		if(what == 2) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "seekComplete " + value);

					if(seekCapListener != null) {
						seekCapListener.onSeekComplete((int)value);
					}
					
					// The seek-capture listener is told first. Then the completed period goes to
					// nSeekWhenLstCompl, and a HasMore result starts the timeout retry.
					int status = nSeekWhenLstCompl(getNdk(), (int)value);
					if(status == kTLSeekState_HasMore) {
						addSeekTimeOutWork();
					}
				}
			});
		}

		synchronized (locker) {
			if(what == 0) {
				// on tl play position change
				curEditorPoint = value;
				totalEditorDur = totalDur;
				// Posts only when no update is pending. While one is queued, later callbacks just
				// overwrite the values it will read.
				if (!hasAutoUpdateEditorPointWork && mEditorListener != null) {
					hasAutoUpdateEditorPointWork = true;
					handler.post(mAutoUpdateEditorPosition);
				}
			} else if (what == 1) {
				// on export progress update 
				curExportPoint = value;
				totalExportDur = totalDur;
				if (!hasAutoUpdateExportPointWork && mListener != null) {
					hasAutoUpdateExportPointWork = true;
					handler.post(mAutoUpdateExportPosition);
				}
			}
		}
	}
	

	
	/**
	 * The engine gets a weak reference, so its callbacks don't keep this context alive. The
	 * returned handle is stored with setNdk and used by every later native call.
	 */
	public TimelineContext() {
		super(0);
		AVEditorEnvironment.loadLibOnce();
		setNdk(nCreate(new WeakReference<AmEventReporter.Callback>(this), false));
	}
	
	/**
	 * Frees the native side and zeroes the handle once the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		nFinalize(getNdk());
		setNdk(0);
		super.finalize();
	}

	/**
	 * Unlike finalize, this leaves the handle set.
	 */
	public void release() {
		nRelease(getNdk());
	}

	/**
	 * Creates the wrapper lazily and returns the same one afterwards. It stays null while the
	 * engine returns a zero handle, so a later call tries again.
	 */
	public synchronized AimaTimeline getTimeline() {
		if(timeline == null) {
			long ndk = nGetTimeline(getNdk());
			if(ndk != 0) {
				timeline = new AimaTimeline(ndk);
			}
		}
		
		return timeline;
	}

	public void connectWindow(AmLiveWindow win) {
		nConnectWindow(getNdk(), win);
	}

	public void setBackgroundColor(AmVec4 color) {
		nSetBackgroundColor(getNdk(), color);
	}

	public void pauseDraw(boolean pause) {
		nPauseDraw(getNdk(), pause);
	}

	public void offScreenDraw(boolean offsreen) {
		nOffScreenDraw(getNdk(), offsreen);
	}
	
	public void setBorderColor(AmVec4 color) {
		nSetBorderColor(getNdk(), color);
	}

	public void setBorderCornerRadius(float radius) {
		nSetBorderCornerRadius(getNdk(), radius);
	}
	
	public void setDrawBorder(boolean should) {
		nSetDrawBorder(getNdk(), should);
	}
	
	public void play() {
		nPlay(getNdk());
	}
	
	/**
	 * After pausing, posts a position update so the listener sees where play stopped.
	 */
	public void pause() {
		nPause(getNdk());
		handler.post(mManualUpdateEditorPosition);
	}
	
	public boolean isPlaying() {
		return nPlaying(getNdk());
	}
	
	/**
	 * A state of -1 means the seek failed and nothing is reported. Otherwise the position is
	 * posted, and state 1 also starts the timeout retry.
	 */
	public void seek(long ptsMs) {
		int seekstate = nSeek(getNdk(), ptsMs, false);
		if(seekstate != -1) {
			handler.post(mManualUpdateEditorPosition);
			if(seekstate == 1) {
				addSeekTimeOutWork();
			} 
		}
	}

	/**
	 * A forced seek skips the timeout retry. It returns the engine's last seek period, which
	 * callers match against onSeekComplete.
	 */
	public int seekForce(long ptsMs) {
		if(nSeek(getNdk(), ptsMs, true) != -1) {				
			handler.post(mManualUpdateEditorPosition);
		}
		return nGetLastSeekPeriod(getNdk());
	}
	
	public void flushADevice() {
		nFlushADevice(getNdk());
	}

	/**
	 * The image cache is shrunk to zero on every call, even when an export is already running and
	 * this request is ignored.
	 */
	public void export(ExportSettings exportSettings) {
		nImageCacheSetSize(0, 0);
		if (!isExporting()) {
			exportBeginTimeMs = System.currentTimeMillis();
			nExport(getNdk(), exportSettings);
		}	    	
	}

	/**
	 * The pending flags are cleared after the queued runnables are dropped. A flag left true with
	 * its runnable gone would block every later update of that kind. Finally the cache size is
	 * restored from s_imagecachSize.
	 */
	public void abortExport() {	    	
		handler.removeCallbacksAndMessages(null); // drop all pending messages, including queued export callbacks
		synchronized (locker) {
			hasAutoUpdateEditorPointWork = false;
			hasAutoUpdateExportPointWork = false;
		}
		hasSeekTimeoutWork = false;
		exportErrorCalled = false;
		if (isExporting()) { 
			nStop(getNdk());
		}
		nImageCacheSetSize(0, s_imagecachSize);
	}
	
	public boolean isExporting() {
		return nGetState(getNdk()) == kStreamingCompile;
	}
	
	public void stop() {
		nStop(getNdk());
	}

	public long getExportPts() {
		return nGetExportPts(getNdk());
	}
	
	public long getPlayPts() {
		return nGetPlayPts(getNdk());
	}
	
	public boolean getSubtitleMode() {
		return nGetSubtitleMode(getNdk());
	}
	
	public void setSubtileMode(boolean isAll) {
		nSetSubtileMode(getNdk(), isAll);
	}
		
	public int captureFrame()
	{
		return nCaptureFrame(getNdk());
	}

	
	/**
	 * The static settings pass a zero handle instead of an instance handle. Each loads the native
	 * library first, since no context need exist yet.
	 */
	public static void setImageCacheSize(long size)
	{
		AVEditorEnvironment.loadLibOnce();
		s_imagecachSize = size;
		nImageCacheSetSize(0, size);		
	}
	
	public static void clearImageCache()
	{
		AVEditorEnvironment.loadLibOnce();
		nImageCacheClear(0);	
	}
	
	public static void setPreviewFps(int fps, boolean forceLowerBuffer)
	{
		AVEditorEnvironment.loadLibOnce();
		nSetPreviewFps(0, fps, forceLowerBuffer);
	}
	
	public static void setPreviewMaxResolution(int w, int h)
	{
		AVEditorEnvironment.loadLibOnce();
		nSetPreviewMaxSize(0, w, h);
	}

	public static void enableFFSoundChanger(boolean enable)
	{
		AVEditorEnvironment.loadLibOnce();
		nEnableFFSoundChanger(0, enable);
	}
	/**
	 * Checks only the Vulkan hardware-level system feature and logs the result either way.
	 */
	public static boolean isVulkanSupport(Context context){
		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL))
		{
			Log.w(TAG,"This device supports Vulkan!");
			return true;
		} else
		{
			Log.e(TAG,"This device does not support Vulkan.");

			return false;
		}
	}
	
	private native void nFinalize(long self);
	private native long nCreate(Object weak, boolean bShareContext);
	private native void nRelease(long self);
	private native long nGetTimeline(long self);
	private native void nConnectWindow(long self, Object window);
	private native void nSetBackgroundColor(long self, AmVec4 color);
	private native void nPauseDraw(long self, boolean pause);	
	private native void nOffScreenDraw(long self, boolean offscreen);
	private native void nSetBorderColor(long self, AmVec4 color);
	private native void nSetBorderCornerRadius(long self, float radius);
	private native void nSetDrawBorder(long self, boolean should);

	private native void nPlay(long self);
	private native void nPause(long self);	
	private native boolean nPlaying(long self);
	private native int nSeek(long self, long ptsMs, boolean force);
	private native void nFlushADevice(long self);	
	private native int nGetLastSeekPeriod(long self);	
	private native boolean nEndOfPeriod(long self, int lastPeriod);
	private native long nAdjustPlayTime(long self, long playpts);
	private native void nExport(long self, ExportSettings exportSettings);
	private native int nGetState(long self);
	private native long nGetExportPts(long self);	
	private native long nGetPlayPts(long self);
	private native void nStop(long self);
	private native boolean nGetSubtitleMode(long self);
	private native void nSetSubtileMode(long self, boolean isAll);	
	private native int nCaptureFrame(long self);	

	// when seek with time out
	private native long nGetLstSeekHpnTime(long self);
	private native int nSeekWhenTimeOut(long self, long lstHpnTs);
	private native int nSeekWhenLstCompl(long self, int lstPertiod);
	

	private static native void nImageCacheSetSize(long self, long size);
	private static native void nImageCacheClear(long self);
	private static native void nSetPreviewFps(long self, int fps, boolean forceLowerBuffer);
	private static native void nSetPreviewMaxSize(long self, int w, int h);
	private static native void nEnableFFSoundChanger(long self, boolean enable);


}
