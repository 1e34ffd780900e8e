/*
 * Plays 16-bit PCM through an Android AudioTrack in streaming mode. The PCM is fed from a direct
 * ByteBuffer that is registered with a native object at construction. The AudioTrack is created
 * lazily when open or writeBuffer first needs it. stop releases it, so the next write builds a new
 * one. The volume is kept across track recreation and re-applied on each start. Subclasses get
 * onInited, onStart, onPause and onStop hooks at the matching points.
 */
package hl.productor.aveditor.audio;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.utils.ThreadUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

class AimaAudioTrack {
    protected static final String TAG = "yzffmpeg";
    protected int bufferSize = 0;
    protected AudioTrack audioTrack;

    protected int sampleRate = 44100;
    protected int channels = 2;
    protected int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    protected int bytesPerFrame = 0;

    /**
     * Wall time of the latest writeBuffer call, from SystemClock.elapsedRealtime, in milliseconds.
     */
    protected long lastFeedElapsedRealtimeMs;

    private long nativeAudioTrack;
    private ByteBuffer byteBuffer;
    /**
     * Kept outside the track so a recreated AudioTrack gets the same gain when start runs.
     */
    private float volume = 1.0F;
    private final ThreadUtils.ThreadChecker threadChecker = new ThreadUtils.ThreadChecker();

    /**
     * Running total of what AudioTrack.write returned, across all tracks.
     */
    protected long writtenPcmBytes = 0L;

    AimaAudioTrack(long _nativeAudioTrack, int _sampleRate, int _channels, int bufferSizeInFrames) {
        nativeAudioTrack = _nativeAudioTrack;

        Log.d(TAG, "AVEditorAudioTrack(sampleRate=" + _sampleRate + ", channels=" + _channels + ", bufferFrameCount=" + bufferSizeInFrames + ", bufferSizeFactor=4.0)");

        int channelConfig = _channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The track buffer is four times the platform minimum; if the minimum were 3528 bytes,
        // bufferSize would be 14112.
        int bufferSizeInBytes = (int) (AudioTrack.getMinBufferSize(_sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT) * 4.0);
        Log.d(TAG, "minBufferSizeInBytes: " + bufferSizeInBytes);

        channels = _channels;
        sampleRate = _sampleRate;
        bufferSize = bufferSizeInBytes;
        // 16-bit samples take 2 bytes each, so stereo is 4 bytes per frame and mono is 2.
        bytesPerFrame = channels * 2;
        this.channelConfig = channelConfig;
        // This staging buffer is sized from the caller's frame count, separately from the
        // AudioTrack buffer; 1024 stereo frames give 4096 bytes.
        byteBuffer = ByteBuffer.allocateDirect(bufferSizeInFrames * bytesPerFrame);
        nCacheDirectBufferAddress(nativeAudioTrack, byteBuffer);

        Log.d(TAG, "byteBuffer.capacity: " + byteBuffer.capacity());
    }

    protected long framesToDurationUs(long frameCount) {
        // Multiplying before dividing keeps precision: 441 frames at 44100 Hz give 10000
        // microseconds.
        return (frameCount * 1000000) / sampleRate;
    }

    public long getAudioTrackBufferSizeInUs() {
        if (audioTrack != null) {
            return framesToDurationUs(audioTrack.getBufferSizeInFrames());
        }
        // Before a track exists, the estimate comes from the requested byte size converted to
        // frames.
        return framesToDurationUs(bufferSize / bytesPerFrame);
    }

    public boolean open() {
        // Creates the track on first use; an existing track that is not playing, e.g. after pause
        // or flush, is started.
        if (audioTrack == null && !initializeAudioTrack()) {
            return false;
        }

        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            return start();
        }

        return true;
    }


    //
    // returns consumed byte count
    //
    public int writeBuffer(int pcmBytesOffset, int pcmBytes) {
        if (!open()) {
            return 0;
        }

        // Rewinding and then positioning makes the write read pcmBytes bytes starting at
        // pcmBytesOffset in the staging buffer.
        byteBuffer.rewind();
        byteBuffer.position(pcmBytesOffset);
        int writesize = audioTrack.write(byteBuffer, pcmBytes, AudioTrack.WRITE_NON_BLOCKING);
        writtenPcmBytes += writesize;
        // Non-blocking writes may take fewer bytes than offered, or return a negative error.
        // Clamping to the range 0..pcmBytes means 4096 offered with 1024 accepted returns 1024,
        // and an error returns 0.
        writesize = Math.max(0, Math.min(pcmBytes, writesize));

        lastFeedElapsedRealtimeMs = SystemClock.elapsedRealtime();
        return writesize;
    }

    public boolean start() {
        Log.d(TAG, "startPlayout");

        try {
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                onStart();
                audioTrack.play();
            }
            // The stored volume is re-applied even when the track was already playing.
            setStreamVolume(this.volume);
        } catch (IllegalStateException e) {
            AVEditorEnvironment.reportError("fatalaudio", "starterr " + e.getMessage());
            Log.e(TAG, "AudioTrack.play failed: " + e.getMessage());
            stop();
            return false;
        }

        // play can return without throwing yet leave the track stopped; stopping releases it so
        // the next open builds a fresh one.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            Log.e(TAG, "AudioTrack.play failed - incorrect state :" + audioTrack.getPlayState());
            stop();
            return false;
        }
        return true;
    }

    public boolean stop() {
        Log.d(TAG, "stopPlayout");
        onStop();
        logUnderrunCount();
        releaseAudioTrack();
        return true;
    }

    public boolean pause() {
        if (audioTrack != null) {
            onPause();
            audioTrack.pause();
        }
        return true;
    }

    public boolean flush() {
        // Below API 25 a flush is done by releasing the whole track, and the next write recreates
        // it. Otherwise the track is paused, its queued data dropped and onInited rerun, and the
        // next open restarts it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            stop();
            return true;
        }

        if (audioTrack != null) {
            audioTrack.pause();
            audioTrack.flush();
            onInited();
        }

        return true;
    }

    public boolean setStreamVolume(float volume) {
        if (this.volume != volume) {
            this.volume = volume;
            Log.d(TAG, "setStreamVolume(" + volume + ")");
        }

        if (audioTrack != null) {
            // The same gain goes to both channels.
            audioTrack.setStereoVolume(volume, volume);
        }

        return true;
    }

    protected void onInited() {

    }

    protected void onStart() {

    }

    protected void onPause() {

    }

    protected void onStop() {

    }

    private native void nAudioTrackReset(long nativeAudioTrack);

    private native void nCacheDirectBufferAddress(long nativeAudioTrack, ByteBuffer buffer);


    private void logUnderrunCount() {
        if (audioTrack != null) {
            Log.d(TAG, "underrun count: " + audioTrack.getUnderrunCount());
        }
    }

    private boolean initializeAudioTrack() {
        if (audioTrack == null) {
            // Create an AudioTrack object and initialize its associated audio buffer.
            // The size of this buffer determines how long an AudioTrack can play
            // before running out of data.
            try {
                audioTrack = createAudioTrackOnLollipopOrHigher(
                        sampleRate, channelConfig, bufferSize);
            } catch (IllegalArgumentException e) {
                AVEditorEnvironment.reportError("fatalaudio",  "initerr " +e.getMessage());
                Log.e(TAG, e.getMessage());
                releaseAudioTrack();
                return false;
            }
        }

        // This also catches a constructor that returned without throwing but left the track
        // uninitialized.
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(TAG, "Initialization of audio track failed.");
            AVEditorEnvironment.reportError("fatalaudio", "Initialization failed");
            releaseAudioTrack();
            return false;
        }

        onInited();

        return true;
    }

    private void releaseAudioTrack() {
        final AudioTrack toRelease = this.audioTrack;
        if (toRelease != null) {
            // The field is cleared first so other methods see no track while the old one is
            // released.
            this.audioTrack = null;

            if (toRelease != null) {
                final CountDownLatch releaseDone = new CountDownLatch(1);
                new Thread("AudioTrackReleaseThread") {
                    public void run() {
                        try {
                            toRelease.flush();
                            toRelease.release();
                        } finally {
                            releaseDone.countDown();
                        }
                    }
                }.start();

                // The flush and release run on a separate thread, and the caller waits at most
                // 2000 ms. On timeout it only logs, and the thread keeps going.
                boolean awaitRet = ThreadUtils.awaitUninterruptibly(releaseDone, 2000);
                if (!awaitRet) {
                    Log.e(TAG, "AudioTrack Release Timeout");
                }
            }
        }
    }

    @TargetApi(21)
    private static AudioTrack createAudioTrackOnLollipopOrHigher(int sampleRateInHz, int channelConfig, int bufferSizeInBytes) {
        Log.d(TAG, "createAudioTrackOnLollipopOrHigher");
        int nativeOutputSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "nativeOutputSampleRate: " + nativeOutputSampleRate);
        // A non-native rate only produces a warning; the track is still created at the requested
        // rate.
        if (sampleRateInHz != nativeOutputSampleRate) {
            Log.w(TAG, "Unable to use fast mode since requested sample rate is not native");
        }

        // Create an audio track where the audio usage is media and the content type is unknown.
        return new AudioTrack(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .build(),
                new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRateInHz)
                        .setChannelMask(channelConfig)
                        .build(),
                bufferSizeInBytes, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
    }

    @SuppressWarnings("deprecation")
    private static AudioTrack createAudioTrackOnLowerThanLollipop(
            int sampleRateInHz, int channelConfig, int bufferSizeInBytes) {
        return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
    }
}
