// Stand-in for the engine maker's own player library (hl.productor.ijk.media.player), which can't be had.
// A player is not rebuilt: this is a plain stand-in that lets the engine binding's AVPlayer compile and
// run, with only the members AVPlayer calls. It plays through Android's own MediaPlayer: events come
// back on the looper it is given; content:// sources are opened as the engine opens them (ContentOpenerUtils);
// of the options only "start-on-prepared" is read (the decoder ones are MediaPlayer's own choice); a
// variant speed (the engine's points) is followed by setting the playback speed as the position
// passes its points.
package hl.productor.ijk.media.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import hl.productor.aveditor.AimaVariantSpeed;
import hl.productor.aveditor.utils.ContentOpenerUtils;
import hl.productor.aveditor.utils.MediaUtils;

import java.io.IOException;
import java.util.HashMap;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler;
    private final MediaPlayer mp = new MediaPlayer();
    private final HashMap<String, Object> options = new HashMap<>();
    private String dataSource;
    private boolean prepared = false;
    private boolean released = false;
    private float speed = 1f;
    private long[] curvePtsMs = null;
    private float[] curveSpeeds = null;
    private int curveCount = 0;
    private MediaInfo mediaInfo = null;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable followCurve = new Runnable() {
        @Override
        public void run() {
            if (released || !prepared || curveCount == 0 || !mp.isPlaying()) {
                return;
            }
            applySpeed(curveSpeedAt(mp.getCurrentPosition()));
            handler.postDelayed(this, 100);
        }
    };

    public IjkMediaPlayer(Looper looper) {
        handler = new Handler(looper);
        mp.setOnPreparedListener(p -> handler.post(this::onPrepared));
        mp.setOnCompletionListener(p -> handler.post(() -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion(this);
        }));
        mp.setOnBufferingUpdateListener((p, percent) -> handler.post(() -> {
            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, percent);
        }));
        mp.setOnSeekCompleteListener(p -> handler.post(() -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
        }));
        mp.setOnVideoSizeChangedListener((p, w, h) -> handler.post(() -> {
            // The sample aspect ratio passed on is always 1:1, unlike ijkplayer, which reports the
            // stream's own ratio.
            if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(this, w, h, 1, 1);
        }));
        mp.setOnErrorListener((p, what, extra) -> {
            handler.post(() -> {
                if (onErrorListener != null) onErrorListener.onError(this, what, extra);
            });
            // MediaPlayer is always told the error was handled, and the listener's answer is
            // dropped. So a false answer never leads to onCompletion, unlike ijkplayer, which
            // signals completion when onError returns false.
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            handler.post(() -> {
                if (onInfoListener != null) onInfoListener.onInfo(this, what, extra);
            });
            return true;
        });
    }

    private void onPrepared() {
        if (released) {
            return;
        }
        prepared = true;
        mediaInfo = readMediaInfo();
        Object startOnPrepared = options.get("start-on-prepared");
        // Only a value set through the long setOption counts here. A string "1" leaves playback
        // unstarted, unlike ijkplayer, which parses string option values.
        if (startOnPrepared instanceof Long && (Long) startOnPrepared != 0) {
            start();
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    private AssetFileDescriptor openContent(String path) throws IOException {
        AssetFileDescriptor afd = ContentOpenerUtils.openContentUri(path, "r");
        if (afd == null) {
            throw new IOException("can't open " + path);
        }
        return afd;
    }

    private MediaInfo readMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMeta = new MediaInfo.Meta();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (MediaUtils.isContentPath(dataSource)) {
                AssetFileDescriptor afd = openContent(dataSource);
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                ContentOpenerUtils.closeFileDescriptor(dataSource, "r", afd);
            } else {
                retriever.setDataSource(dataSource);
            }
            String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotate != null) {
                info.mMeta.rotate = Integer.parseInt(rotate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return info;
    }

    private float curveSpeedAt(long posMs) {
        if (posMs <= curvePtsMs[0]) {
            return curveSpeeds[0];
        }
        for (int i = 1; i < curveCount; i++) {
            if (posMs <= curvePtsMs[i]) {
                float t = (float) (posMs - curvePtsMs[i - 1]) / Math.max(1, curvePtsMs[i] - curvePtsMs[i - 1]);
                return curveSpeeds[i - 1] + (curveSpeeds[i] - curveSpeeds[i - 1]) * t;
            }
        }
        return curveSpeeds[curveCount - 1];
    }

    // MediaPlayer starts playing when a speed is set while it is paused: set it only while playing
    private void applySpeed(float s) {
        if (prepared && !released && mp.isPlaying() && s > 0) {
            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(s));
        }
    }

    private void applySpeed() {
        if (curveCount > 0) {
            handler.removeCallbacks(followCurve);
            handler.post(followCurve);
        } else {
            applySpeed(speed);
        }
    }

    /**
     * The category is ignored, so a name set in two categories keeps only the last value, unlike
     * ijkplayer, which keeps options per category.
     */
    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public void setLooping(boolean looping) {
        mp.setLooping(looping);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        dataSource = path;
        if (MediaUtils.isContentPath(path)) {
            AssetFileDescriptor afd = openContent(path);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            ContentOpenerUtils.closeFileDescriptor(path, "r", afd);
        } else {
            mp.setDataSource(path);
        }
    }

    public void prepareAsync() throws IllegalStateException {
        mp.prepareAsync();
    }

    public void start() throws IllegalStateException {
        mp.start();
        applySpeed();
    }

    public void stop() throws IllegalStateException {
        mp.stop();
        prepared = false;
    }

    public void pause() throws IllegalStateException {
        mp.pause();
    }

    public boolean isPlaying() {
        return prepared && !released && mp.isPlaying();
    }

    public void seekTo(long msec) throws IllegalStateException {
        mp.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
    }

    public long getCurrentPosition() {
        return prepared && !released ? mp.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared && !released ? mp.getDuration() : 0;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void release() {
        released = true;
        handler.removeCallbacks(followCurve);
        mp.release();
    }

    public void setSurface(Surface surface) {
        mp.setSurface(surface);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mp.setVolume(leftVolume, rightVolume);
    }

    /**
     * The points in the engine's own string form, read back through the engine's AimaVariantSpeed.
     */
    public void setVariantSpeed(String pointsStr) {
        AimaVariantSpeed variantSpeed = new AimaVariantSpeed().setPointsStr(pointsStr);
        int count = variantSpeed.getPointNum();
        long[] ptsMs = new long[count];
        float[] speeds = new float[count];
        for (int i = 0; i < count; i++) {
            ptsMs[i] = variantSpeed.getPointPtsMs(i);
            speeds[i] = variantSpeed.getPointSpeed(i);
        }
        variantSpeed.release();
        setVariantSpeed(ptsMs, speeds, count);
    }

    /**
     * Speeds at source times (ms), linear in between; no points (count 0) goes back to the set speed.
     */
    public void setVariantSpeed(long[] ptsMs, float[] speeds, int count) {
        curvePtsMs = ptsMs;
        curveSpeeds = speeds;
        curveCount = ptsMs == null || speeds == null ? 0 : count;
        applySpeed();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
