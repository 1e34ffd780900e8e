/*
 * Drives an IjkMediaPlayer through a worker thread shared by all instances, and passes the
 * player's callbacks on to listeners set by the caller. The public setters store speed, volume,
 * looping and the data source in fields, then post a task to the worker. prepareAsync and reset
 * rebuild the native player through reset_w, which applies those stored settings again, so they
 * survive a rebuild. prepare and seekWait block the caller on monitors that the prepared, error,
 * completion and seek-complete callbacks notify. Size and rotation from callbacks are cached here,
 * so they can be read without going through the worker.
 */
package hl.productor.aveditor.avplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import hl.productor.aveditor.AimaMediaInfo;
import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.oldtimeline.AVSyncVideoSurface;
import hl.productor.aveditor.utils.ASyncExecutor;
import hl.productor.aveditor.utils.ThreadUtils;
import hl.productor.aveditor.utils.WorkHandlerThread;
import hl.productor.ijk.media.player.IMediaPlayer;
import hl.productor.ijk.media.player.IjkMediaPlayer;
import hl.productor.ijk.media.player.MediaInfo;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class AVPlayer implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;

    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private IMediaPlayer.OnErrorListener mOnErrorListener;

    private IMediaPlayer.OnInfoListener mOnInfoListener;

    private IjkMediaPlayer player;
    private final String TAG = "AVPlayer";
    private String dataSource;

    /**
     * Created lazily by getWorkThread_s and shared by every AVPlayer; createPlayer_w builds each
     * native player on this thread's looper.
     */
    static WorkHandlerThread s_workThread;

    private boolean looping;



    /**
     * The class lock makes concurrent constructors get the same thread instead of each creating
     * one.
     */
    static WorkHandlerThread getWorkThread_s() {
        synchronized (AVPlayer.class) {
           if (s_workThread==null) {
               s_workThread = new WorkHandlerThread("avPlay");
           }
           return s_workThread;
        }
    }

    private Context context;

    /**
     * Supplies the Surface the native player decodes into. reset_w retains one only when hasVideo
     * is set, and resetSurface_w gives it back.
     */
    AVSyncVideoSurface surfaceTextureProvider = new AVSyncVideoSurface();


    /**
     * Non-null only while a surface from surfaceTextureProvider is held. resetSurface_w checks it
     * so the provider is released once per retain.
     */
    private Surface currentSurface = null;
    private boolean hwDecoding = true;
    private float volume = 1.0f;

    private float speed=1.0f;


    private boolean glesOverlay = true;
    private boolean hasVideo = false;

    private boolean prepared = false;
    /**
     * Rotation in degrees, from the media metadata or from info event 10001. Any value that is not
     * a multiple of 180 makes getVideoWidth and getVideoHeight swap width and height.
     */
    private int curRotate = 0;

    private int width = 0;
    private int height = 0;
    /**
     * Cached duration in ms, where 0 means unknown and makes mediaDuration probe the file.
     * setDataSource resets it to 0.
     */
    private long duration = 0 ;

    /**
     * prepare waits on this monitor. The prepared, error and completion callbacks all notify it,
     * so a failing source does not hold the caller for the full timeout.
     */
    private Object signal = new Object();

    /**
     * seekWait waits on this monitor, and every seek-complete callback notifies it.
     */
    private Object seekSignal = new Object();

    private void resetStatus_w() {
        prepared = false;
    }

    /**
     * forceRelease is passed through to the provider. Clearing currentSurface makes the next
     * reset_w retain a fresh surface for the new player.
     */
    private void resetSurface_w(boolean forceRelease) {
        if (currentSurface!=null) {
            surfaceTextureProvider.releaseSurface(forceRelease);
            currentSurface = null;
        }
    }

    /**
     * Kept so reset_w can apply it to each rebuilt player; null or empty means no variant speed is
     * set.
     */
    private String variantSpeed = null;

    // option category 4 is the player category
    private void setAttribute_w() {
        // Called right after the player is built and before reset_w gives it a data source. Every
        // option reads the current fields, so changes to hwDecoding, glesOverlay or hasVideo only
        // take effect on the next rebuild.
        if (player != null) {
            player.setOption(4, "mediacodec", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-all-videos", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-avc", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-hevc", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-mpeg2", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-mpeg4", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-auto-rotate", 0);

            if (glesOverlay) {
                player.setOption(4, "overlay-format", "fcc-_es2");
            } else {
                // RV32 fourcc
                player.setOption(4, "overlay-format", 842225234L);
            }
            player.setOption(4, "source-has-video", hasVideo? 1 : 0);

            // With hasVideo false the video stream is disabled, so only audio is decoded.
            player.setOption(4, "vn", hasVideo? 0 : 1);

            player.setOption(4, "start-on-prepared", 1);
            player.setOption(4, "soundtouch", 1);
            player.setOption(4, "enable-accurate-seek", 1);
            player.setOption(4, "render-wait-start", 0);
            player.setOption(4, "source-has-video", 1);
            player.setOption(4, "packet-buffering", 0);
            player.setOption(4, "accurate-video-need-wait", 0);
            player.setLooping(looping);

            // This object registers for every callback. Most handlers compare mp with player, so
            // events from a player that has already been replaced are dropped.
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
        }
    }

    /**
     * Runs on the worker. It clears prepared and drops any held surface, so the new player has no
     * surface until reset_w retains one for it.
     */
    private void createPlayer_w() {
        player = new IjkMediaPlayer(getWorkThread_s().getWorkLooper());
        setAttribute_w();
        resetStatus_w();
        resetSurface_w(true);
    }

    /**
     * Runs on the caller's thread. If the probe also returns 0, nothing is cached and the next
     * call probes again.
     */
    private long mediaDuration() {
        if (duration == 0 && dataSource != null) {
            AimaMediaInfo mediaInfo = new AimaMediaInfo(dataSource);
            duration = mediaInfo.durationMs();
            mediaInfo.release();
        }
        return duration;
    }

    /**
     * Rotation, duration and prepared are set before notifying, so a caller woken in prepare reads
     * up-to-date values.
     */
    private void onPrepared_w() {
        MediaInfo mediaInfo = player.getMediaInfo();
        if (mediaInfo != null && mediaInfo.mMeta != null) {
            curRotate = mediaInfo.mMeta.rotate;
        }
        duration = player.getDuration();
        prepared = true;
        synchronized (signal) {
            signal.notifyAll();
        }
        Log.d(TAG, "onPrepared " + dataSource);
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(player);
        }
    }

    /**
     * Stores the unrotated size but reports the rotated one; e.g. 1920x1080 with curRotate 90
     * reaches the listener as 1080x1920.
     */
    private void onVideoSizeChanged_w(int width, int height, int numerator, int denominator) {
        this.width = width;
        this.height = height;
        Log.d(TAG, "onVideoSizeChanged width-height=" + getVideoWidth() + "-" + getVideoHeight());
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(player, getVideoWidth(), getVideoHeight(), numerator, denominator);
        }
    }

    /**
     * Wakes prepare so it returns at once on failure instead of after its 1000 ms timeout.
     */
    private boolean onError_w(int what, int extra) {
        synchronized (signal) {
            signal.notifyAll();
        }
        Log.d(TAG, "onError " + dataSource);
        if (mOnErrorListener != null) {
            return mOnErrorListener.onError(player, what, extra);
        }
        return false;
    }

    /**
     * After a rotation change the size listener is called again with the swapped dimensions and a
     * 1:1 aspect.
     */
    private boolean onInfo_w(int what, int extra) {
        // 10001: video rotation changed, extra carries the new rotation
        if (what == 10001) {
            curRotate = extra;
            Log.d(TAG, "onVideoSizeChanged width-height=" + getVideoWidth() + "-" + getVideoHeight());
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(player, getVideoWidth(), getVideoHeight(), 1, 1);
            }
        }

        if (mOnInfoListener != null) {
            return mOnInfoListener.onInfo(player, what, extra);
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Ignores callbacks from any player other than the current one, such as one already
        // replaced by reset_w.
        if (mp == player && player != null) {
            onPrepared_w();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }


    /**
     * There is no player-identity check here, so a seek completion from any player wakes seekWait.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        synchronized (seekSignal) {
            seekSignal.notifyAll();
        }
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (mp == player && player != null) {
            onVideoSizeChanged_w(width, height, sar_num, sar_den);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mp == player && player != null) {
            onError_w(what, extra);
        }
        return true;
    }

    /**
     * Completion also wakes prepare.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mp == player && player != null) {
            synchronized (signal) {
                signal.notifyAll();
            }
            Log.d(TAG, "onCompletion " + dataSource);
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(player);
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mp == player && player != null) {
            onInfo_w(what, extra);
        }
        return true;
    }


    /**
     * Defaults to a GLES overlay and no video.
     */
    public AVPlayer(Context ctx) {
        this(ctx, true, false);
    }

    public AVPlayer(Context ctx, boolean hasVideo) {
        this(ctx, true, hasVideo);
    }

    /**
     * Only the application context is kept. Player creation is posted to the worker, so player
     * stays null until that task runs; start, stop, pause, setVolume, setLooping and setSpeed
     * check player on the caller's thread and skip posting when it is still null.
     */
    public AVPlayer(Context ctx, boolean useGLES, boolean hasVideo) {
        context = ctx.getApplicationContext();
        this.glesOverlay = useGLES;
        this.hasVideo = hasVideo;
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                createPlayer_w();
            }
        });
    }

    /**
     * Only stored. It takes effect when reset_w next builds a player: the vn and source-has-video
     * options, and whether a surface is attached.
     */
    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public AVSyncVideoSurface getVideoSurface() {
        return surfaceTextureProvider;
    }

    /**
     * The path is wrapped by ScopedStorageURI and the cached duration is cleared. The native call
     * runs later on the worker, and reset_w sets the source again on each rebuild.
     */
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "setDataSource: " + path);
        dataSource = ScopedStorageURI.wrapperPathForJNI(path, false);
        duration = 0;
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null && dataSource != null) {
                        player.setDataSource(dataSource);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getDataSource() {
        if (dataSource != null) {
            return dataSource;
        }
        return null;
    }


    /**
     * Clears prepared, then blocks for up to 1000 ms until a prepared, error or completion
     * callback fires. The check and the wait run under the monitor, and onPrepared_w sets prepared
     * before notifying, so the wake-up cannot be missed. A timeout returns the same way as
     * success.
     */
    public void prepare() throws IllegalStateException {
        prepared = false;
        prepareAsync();
        Log.d(TAG, "start prepare wait");
        synchronized (signal) {
            try {
                if (!prepared) {
                    signal.wait(1000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Log.d(TAG, "end prepare wait");
    }

    /**
     * Each prepare first rebuilds the native player through reset_w, so earlier playback state is
     * dropped and the stored settings are applied again.
     */
    public void prepareAsync() throws IllegalStateException {
        Log.d(TAG, "prepareAsync " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reset_w();
                    if (player != null) {
                        player.prepareAsync();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    public void start() throws IllegalStateException {
        Log.d(TAG, "start " + dataSource);
        if (player!=null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.start();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public void stop() throws IllegalStateException {
        Log.d(TAG, "stop " + dataSource);
        if (player!=null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.stop();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public void pause() throws IllegalStateException {
        Log.d(TAG, "pause " + dataSource);
        if (player!=null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.pause();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Returns height instead of width when curRotate is 90 or 270; e.g. a stored 1920x1080 with
     * curRotate 270 gives 1080.
     */
    public int getVideoWidth() {
        if ((curRotate%180)!=0) {
            return height;
        } else {
            return width;
        }
    }

    public int getVideoHeight() {
        if ((curRotate%180)!=0) {
            return width;
        } else {
            return height;
        }
    }

    /**
     * Swaps 90 and 270; 0, 180 and any other value are returned unchanged.
     */
    public int getRotate() {
        if (curRotate==90) {
            return 270;
        } else if (curRotate==270) {
            return 90;
        } else {
            return curRotate;
        }
    }

    /**
     * Asks the native player directly on the caller's thread, not through the worker.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * The seek finishes asynchronously and is reported through onSeekComplete.
     */
    public void seekTo(final long msec) throws IllegalStateException {
        Log.d(TAG, "seekTo " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        player.seekTo(msec);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the seek, then waits up to timeout ms on seekSignal and returns on the notify or the
     * timeout, whichever comes first. A timeout of 0 makes Object.wait wait with no limit.
     */
    public void seekWait(long pos, long timeout) {
        seekTo(pos);
        long startTime = System.currentTimeMillis();
        synchronized (seekSignal) {
            try {
                seekSignal.wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "seekWait " + (endTime - startTime));
    }


    public long getCurrentPositionL() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The narrowing cast keeps only the low 32 bits of positions above Integer.MAX_VALUE ms.
     */
    public int getCurrentPosition() {
        return (int) getCurrentPositionL();
    }

    public long getDurationL() {
        return mediaDuration();
    }

    public int getDuration() {
        return (int) getDurationL();
    }

    /**
     * Release happens later on the worker, so the caller returns before the native player is gone.
     */
    public void release() {
        Log.d(TAG, "release " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    release_w();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The native release runs on a separate executor while the worker waits up to 5000 ms, so a
     * hung release cannot stall the worker beyond that. On timeout the surface is still released
     * and player set to null.
     */
    private void release_w() {
        if (player != null) {
            CountDownLatch sig = new CountDownLatch(1);
            ASyncExecutor.RunASyncTask(new Runnable() {
                @Override
                public void run() {
                    IjkMediaPlayer tempRef = player;
                    try {
                        Log.d(TAG, "IjkMediaPlayer Release");
                        tempRef.release();
                        Log.d(TAG, "IjkMediaPlayer Release Done");
                    } catch (Exception e) {
                        Log.d(TAG, "IjkMediaPlayer release failed", e);
                    }
                    sig.countDown();
                }
            });
            boolean couldAwait = ThreadUtils.awaitUninterruptibly(sig, 5000);
            if (!couldAwait) {
                Log.d(TAG, "IjkMediaPlayer release timeout");
            }
            resetSurface_w(true);
            player = null;
        }
        // Runs even when no player exists, so prepared is always false afterwards.
        resetStatus_w();
    }

    public void reset() {
        Log.d(TAG, "reset " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reset_w();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Replaces the player with a fresh one, then applies stored state in this order: surface (only
     * when hasVideo), data source, speed, volume and variant speed. Speed and volume are skipped
     * at their default of 1.0. An exception stops the remaining steps.
     */
    private void reset_w() {
        release_w();
        createPlayer_w();
        try {
            if (player != null && hasVideo) {
                // createPlayer_w has just cleared currentSurface, so a new surface is retained for
                // this player.
                if (currentSurface == null) {
                    currentSurface = surfaceTextureProvider.retainSurface(player);
                }
                player.setSurface(currentSurface);
            }
            if (dataSource != null) {
                if (player != null) {
                    player.setDataSource(dataSource);
                }
            }
            if (speed != 1.0f) {
                if (player != null) {
                    player.setSpeed(speed);
                }
            }
            if (volume != 1.0) {
                if (player != null) {
                    player.setVolume(volume, volume);
                }
            }
            if (!TextUtils.isEmpty(variantSpeed)) {
                player.setVariantSpeed(variantSpeed);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only leftVolume is kept and it is applied to both channels. It is stored even before the
     * player exists, so reset_w applies it later.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        volume = leftVolume;
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.setVolume(volume, volume);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * The task reads the field when it runs, so after several quick calls the last stored value is
     * used.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.setLooping(AVPlayer.this.looping);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Applied now if a player exists, and applied again by reset_w on each rebuild while it
     * differs from 1.0.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.setSpeed(AVPlayer.this.speed);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public float getSpeed() {
        return this.speed;
    }

    /**
     * Unlike the other setters it posts even when there is no player yet. A null or empty value
     * clears variant speed through the three-argument form.
     */
    public void setVariantSpeed(String variantSpeed) {
        this.variantSpeed = variantSpeed;
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        if (!TextUtils.isEmpty(AVPlayer.this.variantSpeed)) {
                            player.setVariantSpeed(AVPlayer.this.variantSpeed);
                        } else {
                            player.setVariantSpeed(null, null, 0);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    public final void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public final void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public final void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public final void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
