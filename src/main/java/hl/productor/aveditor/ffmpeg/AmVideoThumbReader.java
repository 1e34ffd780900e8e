/*
 * Requests video thumbnails from a native reader and reports them back asynchronously. Ready
 * events are posted to one callback thread shared by all readers; it is created on first use and
 * quit when the last reader that obtained it releases it. Error events go to the main thread
 * instead. Each request returns an id, and cancelPengingReqs records the highest id seen so far so
 * that late ready events for cancelled requests are dropped before they reach the listener.
 */
package hl.productor.aveditor.ffmpeg;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import hl.productor.aveditor.AmEventReporter;
import hl.productor.aveditor.AmObject;
import hl.productor.aveditor.utils.WorkHandlerThread;

import java.lang.ref.WeakReference;

public class AmVideoThumbReader extends AmObject implements AmEventReporter.Callback {

	public static void setMaxConCurrentCount(int cnt){
		nSetMaxConcurCount(0, cnt);
	}

	/**
	 * Guards against releasing the shared thread twice; only finalize clears it.
	 */
	private boolean thumbcb_thread_valid = true;

	/**
	 * Number of outstanding obtains of the shared thread, read and changed only under the class
	 * lock.
	 */
	private static volatile int s_thumbcb_count = 0;
	private static WorkHandlerThread s_thumbcb_thread = null;
	/**
	 * Creates the thread on the first call and counts every call, so each caller must pair it with
	 * exactly one releaseThumbcbThread.
	 */
	public static WorkHandlerThread obtainThumbcbThread(){
        synchronized (AmVideoThumbReader.class){
            if(s_thumbcb_thread == null) {
                s_thumbcb_thread = new WorkHandlerThread("msgrecv");
            }

            s_thumbcb_count++;

            return s_thumbcb_thread;
        }
    }

    public static void releaseThumbcbThread(){
        synchronized (AmVideoThumbReader.class){
            s_thumbcb_count--;
            // Quits and forgets the thread when the count reaches zero. For example, if two
            // readers obtain it, the count is 2; the first release leaves 1 and the thread keeps
            // running, the second drops the count to 0 and quits the thread, and the next obtain
            // creates a new one.
            if (s_thumbcb_count == 0){
                if (s_thumbcb_thread != null){
                    s_thumbcb_thread.quitThread();
                    s_thumbcb_thread = null;
                }
            }
        }
    }

	private WorkHandlerThread thumbcb_thread;

	/**
	 * lastReqId is the highest request id returned so far, and discardReqId is the value lastReqId
	 * had at the last cancel; ready events with an id at or below discardReqId are dropped.
	 */
	private long lastReqId = 0;
	private long discardReqId = 0;
    public static interface AmThumbReaderListener{
        void onThumbReady(AmVideoThumbReader reader, long reqId, long posUs);
        void onThumbCanceled(AmVideoThumbReader reader, long startReqId, long endReqId);
        void onThumbError(AmVideoThumbReader reader, String error);
    }

    private AmThumbReaderListener readerListener = null;
    public AmVideoThumbReader(String procDir, String videoPath,
                              int thumbWidth, int thumbHeight, int rotMode, String outPngPrefix) {
        super(0);

        setNdk(nCreate(new WeakReference<AmVideoThumbReader>(this),
                procDir, videoPath,
                thumbWidth, thumbHeight,
                rotMode, outPngPrefix));

		thumbcb_thread = obtainThumbcbThread();
		thumbcb_thread_valid = true;
    }

    public void release(){
        nRelease(getNdk());
    }

    public void setReaderListener(AmThumbReaderListener listener){
        readerListener = listener;
    }

    private native void nCancelPengingReqs(long ptr);
    private native long nCreate(Object listener, String procDir, String videoPath,
                                int thumbWidth, int thumbHeight,
                                int rotMode, String outPngPrefix);
    private native void nFinalize(long ptr);
    private native void nRelease(long ptr);
    private native long nRequestThumb(long ptr, long posUs);
    private native long nRequestThumbs(long ptr, long[] poss, int count);
	static native void  nSetMaxConcurCount(long ptr, int cnt);
	private native Object nGetThumb(long ptr, long posUs, int retMaxPriority);

    @Override
    protected void finalize() throws Throwable {
		if(thumbcb_thread != null && thumbcb_thread_valid) {
			releaseThumbcbThread();
			thumbcb_thread_valid = false;
		}
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

	public Bitmap getThumb(long posUs, int retMaxPriority){
		return (Bitmap) nGetThumb(getNdk(), posUs, retMaxPriority);
	}

    public long requestThumb(long posUs){
        long reqId = nRequestThumb(getNdk(), posUs);
        // Keeps only the largest id seen, so a later cancel covers every request made before it.
        lastReqId = Math.max(reqId, lastReqId);
        return reqId;
    }

    public long requestThumbs(long[] poss, int count){
        long reqId = nRequestThumbs(getNdk(), poss, count);
		lastReqId = Math.max(reqId, lastReqId);
        return reqId;
    }

    public long requestThumbs(long[] poss){
        return requestThumbs(poss, poss.length);
    }

    public void cancelPengingReqs(){
	    // Set before the native cancel. For example, after requests 5, 6 and 7, discardReqId
	    // becomes 7, so a ready event for 6 that is still in flight is ignored, while an id of 8
	    // would still be delivered.
	    discardReqId = lastReqId;
        nCancelPengingReqs(getNdk());
    }

    @Override
    public void onAmEvent(final String type, final String info) {
        if(TextUtils.equals("error", type)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(readerListener != null){
                        readerListener.onThumbError(AmVideoThumbReader.this, info);
                    }
                }
            });
        }
    }

    protected Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onAmTwoArgEvent(int event, final long arg1, final long arg2) {
        // 3: 缩略图已就绪
        if(event == 3){
            Log.i(TAG, String.format("onThumbReady %d, position = %f\n", arg1, arg2/1000000.0));
            thumbcb_thread.post(new Runnable() {
                @Override
                public void run() {
                    if(arg1 > discardReqId && readerListener != null) {
                        readerListener.onThumbReady(AmVideoThumbReader.this, arg1, arg2);
                    }
                }
            });
        }
    }
}
