/*
 * Builds audio waveform data for one media file through a native object that reports its progress
 * as string events. A notify event with info "complete" sets inited, after which the sample, peak
 * and duration queries reach the native side; before that they return 0. Both completion and error
 * are forwarded to the main thread, where abort is called first and then the listener.
 */
package hl.productor.aveditor.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmEventReporter;
import hl.productor.aveditor.AmObject;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AmWaveForm extends AmObject implements AmEventReporter.Callback{
	private boolean inited = false;
	private boolean error = false;
	public interface OnAmWaveFormListener{
        void onInited(AmWaveForm waveform);
		void onAudioWaveError(AmWaveForm waveform, String error);
	}

	private OnAmWaveFormListener wavelistener;

	public AmWaveForm(String mediaPath, String cacheDir, OnAmWaveFormListener l){
        super(0);
        AVEditorEnvironment.loadLibOnce();
		wavelistener = l;
		setNdk(nCreate(new WeakReference<AmWaveForm>(this), mediaPath, cacheDir));
	}

	/**
	 * Frees the native object and zeroes the stored handle; finalize also calls this.
	 */
	public void release(){
		nRelease(getNdk());
		setNdk(0);
	}

	public void abort(){
        nAbort(getNdk());
	}


	/**
	 * Returns the lowercase hex MD5 of the text's UTF-8 bytes, or null if the algorithm or the
	 * encoding is unavailable.
	 */
	public static String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
		for (byte secretByte : secretBytes) {
			// Masking widens the signed byte to 0..255, and values below 0x10 get a leading zero
			// so that each byte yields two digits; for example, 0x0A becomes "0a" and 0xFF becomes
			// "ff".
			int v = secretByte & 0xFF;
			if (v < 0x10) {
				md5code.append("0");
			}
			md5code.append(Integer.toHexString(v));
		}
		return md5code.toString();
	}

	public int seekAndGetSampleData(long start, long duration, short[] buf, int downSamplerate){
		// Before completion this returns 0 and leaves buf untouched.
		if(inited){
			return nSeekGetSampleDataMs(getNdk(), start, duration, buf, downSamplerate);
		}
		else{
			return 0;
		}
	}

	public int getMaxValue(){
		if(inited){
			return nGetMaxValue(getNdk());
		}
		return 0;
	}

	public long getDuration(){
		if(inited) {
			return nDurationMs(getNdk());
		}
		return 0;
	}

	public boolean isInited(){
		return inited;
	}

	@Override
	public void onAmEvent(final String type, final String info) {
		if(TextUtils.equals("error", type)){
			error = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					abort();
                    if(wavelistener != null) {
                        wavelistener.onAudioWaveError(AmWaveForm.this, info);
                    }
				}
			});
		}
		else if(TextUtils.equals("notify", type)){
			if(TextUtils.equals("complete", info)) {
				// Set on the reporting thread before the post, so the queries can succeed before
				// onInited runs.
				inited = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						abort();
                        if (wavelistener != null) {
                            wavelistener.onInited(AmWaveForm.this);
                        }
					}
				});
			}
		}
	}

	@Override
	public void onAmTwoArgEvent(int event, long arg1, long arg2) {

	}

	protected Handler handler = new Handler(Looper.getMainLooper());
	private native long	nCreate(Object wavrecv, String nUrl, String dstDir);
	private native void nAbort(long ptr);
	private native int nSeekGetSampleDataMs(long ptr, long ms, long len, short buffer[], int ntype);
	private native void	nRelease(long ptr);
	private native int	nGetMaxValue(long ptr);
	private native long	nDurationMs(long ptr);


	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
