/*
 * Captures frames of the timeline at a list of times by taking over the context's seek-capture
 * slot. captureFrames saves the play state, switches to off-screen drawing and pauses. For each
 * time it force-seeks and waits for onSeekComplete with the matching period, then asks the first
 * video track to capture. A captured frame whose id matches goes to the listener with its
 * requested time, which starts the next seek. After the last frame, the saved position is sought
 * again; when that seek completes, or after 5 seconds, the listener slot, drawing mode and play
 * state are put back.
 */
package hl.productor.aveditor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class TimelineFrameCapturer implements TimelineContext.SeekCaptureListener
{
	public interface CaptureListener {
		public void onCapturedFrame(long tsMs, Bitmap bmp);
	}
	
	private final TimelineContext timelineContext;
	private AimaVideoTrack videoTrack;
	CaptureListener capListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean prePlaying = false;
	private long prePlayTime = 0;
	private int curSeekComplPeriod = 0;
	private Runnable curSeekComplRunable = null;
	private int curCaptureID = 0;
	private long curCaptureTime = 0;
	private int curCapTimeIndex = 0;
	private long[] captureTimes;
	
	public TimelineFrameCapturer(TimelineContext context) {
		timelineContext = context;
	}
	
	
	/**
	 * Returns early if this capturer already holds the slot, so a second captureFrames call during
	 * a run keeps the first saved play state.
	 */
	private void prepareCaptureFrame() {
		if(this == timelineContext.getSeekCapListener()) {
			return;
		}
		
		timelineContext.setSeekCaptureListener(this);
		prePlaying = timelineContext.isPlaying();
		prePlayTime = timelineContext.getPlayPts();

		timelineContext.offScreenDraw(true);
		timelineContext.pause();
		videoTrack = timelineContext.getTimeline().getVideoTrackByIndex(0);
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Drops any queued restore task before scheduling this one.
	 */
	private void postCaptureFrame() {
		handler.removeCallbacksAndMessages(null);
		if(this == timelineContext.getSeekCapListener()) {
			curSeekComplPeriod = timelineContext.seekForce(prePlayTime);
			curSeekComplRunable = new Runnable() {
				
				@Override
				public void run() {
					if(TimelineFrameCapturer.this == timelineContext.getSeekCapListener()) {
						timelineContext.setSeekCaptureListener(null);
						timelineContext.offScreenDraw(false);
						if(prePlaying) {
							timelineContext.play();
						} else {
							timelineContext.pause();
						}

					}
					handler.removeCallbacksAndMessages(null);
				}
			};
			
			handler.postDelayed(curSeekComplRunable, 5000);
		}
	}
	
	private void captureNextFrame(int tmIndex) {
		if(tmIndex >= captureTimes.length) {
			postCaptureFrame();
			return;
		}
		if(this == timelineContext.getSeekCapListener()) {

			handler.removeCallbacksAndMessages(null);
			// Stays -1 until the capture request for this time is made, so frames from earlier
			// requests don't match meanwhile.
			curCaptureID = -1;
			curCapTimeIndex = tmIndex;
			curCaptureTime = captureTimes[tmIndex];
			
			curSeekComplPeriod = timelineContext.seekForce(curCaptureTime);
			// Run by onSeekComplete rather than posted, so the capture waits until the seek to
			// this time has finished.
			curSeekComplRunable = new Runnable() {
				
				@Override
				public void run() {
					if(TimelineFrameCapturer.this == timelineContext.getSeekCapListener()) {
						curCaptureID = videoTrack.captureFrame();
					}
				}
			};
		}	
	}
	
	/**
	 * A null or empty array only stores the arguments and captures nothing.
	 */
	public void captureFrames(long[] nearTimes, CaptureListener listener) {
		capListener = listener;
		captureTimes = nearTimes;
		if(nearTimes != null && nearTimes.length != 0) {
			prepareCaptureFrame();
			captureNextFrame(0);
		}
	}

	/**
	 * Runs the pending step once, when the completed period matches the last seekForce result.
	 * Other periods are ignored.
	 */
	@Override
	public void onSeekComplete(int seekComplPeriod) {
		if(curSeekComplPeriod == seekComplPeriod) {
			if(curSeekComplRunable != null) {
				curSeekComplRunable.run();
				curSeekComplRunable = null;
			}
		}
	}


	/**
	 * Returning true claims the frame, so TimelineContext doesn't also hand it to its editor
	 * listener.
	 */
	@Override
	public boolean onCapturedFrame(int id, Bitmap bmp) {
		if(id == curCaptureID) {
			if(capListener != null) {
				capListener.onCapturedFrame(curCaptureTime, bmp);
			}
			captureNextFrame(curCapTimeIndex + 1);

			return true;
		}
		
		return false;
	}
	

}
