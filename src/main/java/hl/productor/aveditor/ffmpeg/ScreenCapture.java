/*
 * Mirrors the screen into a caller-supplied Surface through a VirtualDisplay and records 16-bit
 * stereo PCM from the microphone and, on Android 10 and later, from app playback. The
 * MediaProjection is held in a static field, so setMediaProjection must run before the screen or
 * app audio is started. Each audio source keeps its recorder, buffers, timing and read state in
 * its own AudioStreamInfo. readAudio picks a source by its mix flag, fills that source's buffer,
 * stamps it with a presentation time and hands it to nOnReadAudioData. It then returns how many
 * microseconds to wait before the next read.
 */
package hl.productor.aveditor.ffmpeg;

import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import hl.productor.aveditor.AmObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenCapture {
	private VirtualDisplay virtualDisplay = null;
    /**
     * Shared by every instance; both the virtual display and the playback-capture recorder are
     * built from it.
     */
    private static MediaProjection mediaProjection = null;
    private static final int MICRO_SECOND = 1000 * 1000;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int screenDensity = 0;
    private boolean micAudioEnable = false;
    private boolean internalAudioEnable = false;

    public static void setMediaProjection(MediaProjection mpj)
    {
        mediaProjection = mpj;
    }

    /**
     * Per-source recorder state: the recorder, a direct buffer holding one batch of data,
     * read-step sizes and the timestamp history used by sendAudioData.
     */
    private static class AudioStreamInfo {
        private AudioRecord rec;
        private int min_buffer_size;
        private int bytes_per_sample = 0;
        private long min_buffer_dur = 0;
        private ByteBuffer byteBuffer;
        private ByteBuffer stepByteBuffer;
        private int min_buffer_samples = 0;
        private int actual_buffer_samples = 0;
        private long actual_buffer_dur = 0;
        private int onestep_read_samples = 0;
        private long wait_dur = 0;
        /**
         * Starts one second in the past so the first computed pts comes from the wall-clock
         * estimate rather than this floor.
         */
        private long last_pts = -MICRO_SECOND;
        private long last_dur = 0;
        /**
         * Set after the first non-empty delivery; readAudio switches from stepped blocking reads
         * to one non-blocking read once it is true.
         */
        private boolean first_readed = false;
        private long readed_samples = 0;
        AudioStreamInfo(String tag, AudioRecord audioRecord, int minBufferSize, int bufferSize) {
            this.rec = audioRecord;
            this.min_buffer_size = minBufferSize;

            byteBuffer = ByteBuffer.allocateDirect(bufferSize);
            Log.d(AmObject.TAG, String.format("%s byteBuffer.capacity:%d", tag, byteBuffer.capacity()));
            // Samples here are frames across all channels at 2 bytes each, so stereo gives 4 bytes
            // per sample.
            this.bytes_per_sample = rec.getChannelCount() * 2;
            this.min_buffer_samples = this.min_buffer_size / this.bytes_per_sample;
            this.min_buffer_dur = this.min_buffer_samples * (long) MICRO_SECOND / rec.getSampleRate();
            this.actual_buffer_samples = rec.getBufferSizeInFrames();
            this.actual_buffer_dur = this.actual_buffer_samples * (long) MICRO_SECOND / rec.getSampleRate();
            // Example at 44100 Hz with a 3528-byte minimum buffer: min_buffer_samples=882 and
            // min_buffer_dur=20000 µs. With a 3528-frame actual buffer, stepSamples=min(1024,
            // min(882, 220))=220, onestep_read_samples=256 and wait_dur=4988 µs.
            int stepSamples = Math.min(1024, Math.min(this.actual_buffer_samples / 4, this.min_buffer_samples / 4));
            this.onestep_read_samples = Math.max(256, stepSamples);
            // the wait duration is based on the step size before the lower bound is applied
            this.wait_dur = stepSamples * (long) MICRO_SECOND / rec.getSampleRate();

            Log.i(AmObject.TAG, String.format("%s: bytes_per_sample=%d, min_buffer_samples=%d, actual_buffer_samples=%d, onestep_read_samples=%d, minBufferDur=%d, actualBufferDur=%d, waitDur=%d", tag, bytes_per_sample, min_buffer_samples, actual_buffer_samples, onestep_read_samples, min_buffer_dur, actual_buffer_dur, wait_dur));
        }
        void release() {
            rec.stop();
            rec.release();
        }
    }

    private boolean startOrUpdateScreen(Surface surface, SurfaceTexture surfaceTexture, int rotation) {
        int trueWidth = screenWidth;
        int trueHeight = screenHeight;
        // Quarter-turn rotations swap the dimensions, so a 1080x1920 screen at 90 degrees is
        // captured as 1920x1080.
        if (rotation == AVRecordSetting.kOrientation_90 || rotation == AVRecordSetting.kOrientation_270) {
            trueWidth = screenHeight;
            trueHeight = screenWidth;
        }

        // On the first call the display is created, and the projection gets a callback on the main
        // looper before that. On later calls the existing display is resized and pointed at the
        // new surface, which handles a change of orientation.
        if (virtualDisplay == null) {
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {}
            }, new Handler(Looper.getMainLooper()));
            // The texture's default buffer size must match the display size so frames are not
            // scaled.
            surfaceTexture.setDefaultBufferSize(trueWidth, trueHeight);
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecording",
                    trueWidth, trueHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
        } else {
            //切换屏幕旋转方向
            surfaceTexture.setDefaultBufferSize(trueWidth, trueHeight);
            virtualDisplay.resize(trueWidth, trueHeight, screenDensity);
            virtualDisplay.setSurface(surface);
        }

        return true;
    }

    private void stopScreen() {
        // The projection is stopped inside a try so that a failure there still lets the virtual
        // display be released below.
        try {
            if (null != mediaProjection) {
                mediaProjection.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (null != virtualDisplay) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    // stereo(2 channel), 16bits
    int sampleRate = 0;
    AudioStreamInfo micRecordInfo = null;
    AudioStreamInfo appRecordInfo = null;

    ScreenCapture(int width, int height, int density, boolean micAudio, boolean internalAudio, int sample_rate) {
        screenWidth = width;
        screenHeight = height;
        screenDensity = density;
        micAudioEnable = micAudio;
        internalAudioEnable = internalAudio;
        sampleRate = sample_rate;
    }

    /**
     * Each source is tried on its own; a failure is only logged, its AudioStreamInfo stays null,
     * and the method still returns true. Buffers are four times the platform minimum.
     */
    private boolean startAudio() {
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        if (micAudioEnable) {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            int bufferSize = minBufferSize * 4;
            try {
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
                int state = audioRecord.getState();
                if (AudioRecord.STATE_INITIALIZED != state) {
                    throw new RuntimeException("MicRecord state is not INITIALIZED");
                }
                audioRecord.startRecording();
                micRecordInfo = new AudioStreamInfo("mic", audioRecord, minBufferSize, bufferSize);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (internalAudioEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            int bufferSize = minBufferSize * 4;
            try {
                // Captures other apps' playback with usage unknown, media or game; this needs the
                // static projection to be set.
                AudioPlaybackCaptureConfiguration.Builder builder = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
                builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
                builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
                builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
                AudioRecord audioRecord = new AudioRecord.Builder()
                        .setAudioPlaybackCaptureConfig(builder.build())
                        .setBufferSizeInBytes(bufferSize)
                        .setAudioFormat(new AudioFormat.Builder()
                                .setChannelMask(channelConfig)
                                .setEncoding(audioFormat)
                                .setSampleRate(sampleRate)
                                .build())
                        .build();
                int state = audioRecord.getState();
                if (AudioRecord.STATE_INITIALIZED != state) {
                    throw new RuntimeException("MicRecord state is not INITIALIZED");
                }
                audioRecord.startRecording();
                appRecordInfo = new AudioStreamInfo("app", audioRecord, minBufferSize, bufferSize);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    private void stopAudio() {
        // Fields are nulled after release, so calling this again does nothing.
        if (null != micRecordInfo) {
            micRecordInfo.release();
            micRecordInfo = null;
        }
        if (null != appRecordInfo) {
            appRecordInfo.release();
            appRecordInfo = null;
        }
    }

    private native void nOnReadAudioData(long playTime, boolean mix, int sampleFormat, int channelCount, int readSamples, long readTime, ByteBuffer byteBuffer, int byteCount);

    /**
     * Reads in steps of onestep_read_samples, appending each chunk to byteBuffer, and returns the
     * total bytes gathered. Example: 256-sample steps in stereo are 1024 bytes, or 5804 µs at
     * 44100 Hz. The loop ends if a read takes over 1451 µs, returns fewer bytes, or leaves less
     * than one step of room. A negative read result returns what was gathered so far.
     */
    private int readAudioBlock(AudioStreamInfo audio_stream) {
        int bufferSize = audio_stream.onestep_read_samples * audio_stream.bytes_per_sample;
        int dataSize = 0;
        int readed = 0;
        long beg = 0;
        long cost = 0;
        do {
            // The step buffer is reused across calls while its size still fits the step.
            if (null == audio_stream.stepByteBuffer || audio_stream.stepByteBuffer.capacity() != bufferSize) {
                audio_stream.stepByteBuffer = ByteBuffer.allocateDirect(bufferSize);
            }
            ((Buffer) audio_stream.stepByteBuffer).rewind();
            beg = System.nanoTime();
            readed = audio_stream.rec.read(audio_stream.stepByteBuffer, bufferSize);
            cost = (System.nanoTime() - beg) / 1000;
            if (readed < 0)
                return dataSize;
            ((Buffer) audio_stream.stepByteBuffer).rewind();
            ((Buffer) audio_stream.stepByteBuffer).limit(readed);
            dataSize += readed;
            audio_stream.byteBuffer.put(audio_stream.stepByteBuffer);

            // Duration in microseconds of the bytes just read; cost is also in microseconds, which
            // makes the comparison below valid.
            long dur = readed / audio_stream.bytes_per_sample * (long) MICRO_SECOND / sampleRate;
            // stop once a read falls short, takes more than a quarter of the data's duration, or the buffer is full
            if (readed < bufferSize || cost * 4 > dur || (audio_stream.byteBuffer.capacity() - dataSize) < bufferSize) {
                break;
            }
        } while (true);
        return dataSize;
    }

    /**
     * The pts is estimated as the current time minus the batch's duration, but it may not advance
     * less than two thirds of the previous batch's duration. Example: a last pts of 1000000 and
     * last_dur of 30000 give a floor of 1020000, so an estimate of 1015000 becomes 1020000. Zero
     * or negative sizes send nothing and leave the timing state as it was.
     */
    private void sendAudioData(long playTime, boolean mix, AudioStreamInfo audio_stream, int dataSize) {
        if (dataSize > 0) {
            audio_stream.first_readed = true;
            long samples = dataSize / audio_stream.bytes_per_sample;
            long fake_dur = MICRO_SECOND * samples / sampleRate;
            long est_read_time = System.nanoTime() / 1000 - fake_dur;
            audio_stream.last_pts = Math.max(audio_stream.last_pts + (audio_stream.last_dur * 2 / 3), est_read_time);
            audio_stream.last_dur = fake_dur;
            audio_stream.readed_samples += samples;
            // Sends the recorder's sample rate and channel count, the minimum buffer duration, the
            // computed pts, and the first dataSize bytes of byteBuffer.
            nOnReadAudioData(playTime, mix, audio_stream.rec.getSampleRate(), audio_stream.rec.getChannelCount(), (int) audio_stream.min_buffer_dur, audio_stream.last_pts, audio_stream.byteBuffer, dataSize);
        }
    }

    private long readAudio(long playTime, boolean mix)
    {
        AudioStreamInfo audio_stream = mix ? appRecordInfo : micRecordInfo;
        if (null == audio_stream || audio_stream.rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // With no active recorder, the caller is told to retry in 25 ms.
            return 25000L;
        }
        ((Buffer) audio_stream.byteBuffer).rewind();
        if (!audio_stream.first_readed) {
            // mic is low cost device, read by step
            sendAudioData(playTime, mix, audio_stream, readAudioBlock(audio_stream));
        } else {
            // After the first batch the step buffer is no longer needed and is dropped.
            audio_stream.stepByteBuffer = null;
            // 非阻塞方式读音频, 数据立即返回
            int readed = audio_stream.rec.read(audio_stream.byteBuffer, audio_stream.byteBuffer.capacity(), AudioRecord.READ_NON_BLOCKING);
            sendAudioData(playTime, mix, audio_stream, readed);
        }
        // Both paths return the same wait, which is derived from the read-step size.
        return audio_stream.wait_dur;
    }

    @Override
    protected void finalize() throws Throwable {
        stopScreen();
        stopAudio();
        super.finalize();
    }
}
