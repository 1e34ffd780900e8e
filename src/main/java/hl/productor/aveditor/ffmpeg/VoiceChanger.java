/*
 * Wraps a native voice-changing context whose handle is stored through AmObject's setNdk and
 * getNdk. The constructor loads the native library and creates the context. After that, callers
 * set the audio format and tone (speed, pitch, rate), push PCM bytes with put and pull processed
 * bytes with recv. release frees the native context and sets the handle to 0. testTone is static
 * and runs the same processing on files, using handle 0 with no instance.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmObject;

public class VoiceChanger extends AmObject {

	public VoiceChanger(boolean is_music)
	{
	    super(0L);
	    AVEditorEnvironment.loadLibOnce();
	    
	    // The library must be loaded before the first native call, which is why loadLibOnce comes
	    // first.
	    long ndk = nCreate(is_music);
	    setNdk(ndk);
	}

	private native long nCreate(boolean is_music);

	public void release()
	{
		nFinalize(getNdk());
		setNdk(0);
	}

	private native void nFinalize(long ctx);

	public void setAudioParameter(int channel, int sample_format, String layout)
	{
		nSetAudioParameter(getNdk(), channel, sample_format, layout);
	}

	private native void nSetAudioParameter(long ctx, int channel, int sample_format, String layout);

	public static void testTone(boolean is_music, String in_file, String out_file, double speed, double pitch, double rate)
	{
	    nTestTone(0, is_music, in_file, out_file, speed, pitch, rate);
	}

	private static native void nTestTone(long ctx, boolean is_music, String in_file, String out_file, double speed, double pitch, double rate);

	public void setTone(double speed, double pitch, double rate)
	{
	    nSetTone(getNdk(), speed, pitch, rate);
	}

	private native void nSetTone(long ctx, double speed, double pitch, double rate);
	
	public void put(byte[] data, int bytes)
	{
	    nPut(getNdk(), data, bytes);
	}
	
	private native void nPut(long ctx, byte[] data, int bytes);
	
	/**
	 * Copies processed bytes into data starting at off and returns the count the native side
	 * reports.
	 */
	public int recv(byte[] data, int off, int bytes)
	{
		return nRecv(getNdk(), data, off, bytes);
	}

	private native int nRecv(long ctx, byte[] data, int off, int bytes);

	@Override
	protected void finalize() throws Throwable 
	{
		// Frees the native context when the wrapper is garbage-collected.
		release();
		super.finalize();
	}
}
