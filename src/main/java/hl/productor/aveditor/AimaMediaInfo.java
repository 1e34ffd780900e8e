/*
 * Wraps a native media-probe object opened from a URI. The handle returned by nCreate lives in
 * ndk, and each getter passes it with a small info id to one of four typed native lookups for int,
 * float, string or bool values. The handle is freed by release() or, failing that, in finalize,
 * after which ndk is 0. Native times are in microseconds, and the ms helpers convert by 1000.
 */
package hl.productor.aveditor;

/**
 * 获取媒体文件信息
 */
public class AimaMediaInfo {

    /**
     * Seek modes passed as seekType to getSpotTimeUs and getRealSpotTimeMs.
     */
    public static final byte kSeekTypePrev = 0;
    public static final byte kSeekTypeBack = 1;
    public static final byte kSeekTypeCloset = 2;

    public AimaMediaInfo(String uri) {
        this(uri, false);
    }

    /**
     * Loads the native library first so nCreate is bound before it is called.
     */
    public AimaMediaInfo(String uri, boolean bForceFPS) {
        AVEditorEnvironment.loadLibOnce();
        ndk = nCreate(uri, bForceFPS);
    }

    @Override
    protected void finalize() throws Throwable {
        releaseInternal();
        super.finalize();
    }

    /**
     * Copies the handle, frees it once and sets ndk to 0, so a later call, such as finalize after
     * release, skips nRelease.
     */
    private void releaseInternal() {
        long n = ndk;
        if (n != 0) {
            nRelease(n);
            ndk = 0;
        }
    }

    public synchronized void release() {
        releaseInternal();
    }

    /**
     * The native int lookup returns a long, which is narrowed to int here and in the other
     * dimension and rotation getters.
     */
    public int width() {
        return (int) nGetIntInfo(ndk, kInfoWidth);
    }

    public int height() {
        return (int) nGetIntInfo(ndk, kInfoHeight);
    }

    public int displayWidth() {
        return (int) nGetIntInfo(ndk, kInfoDisWidth);
    }

    public int displayHeight() {
        return (int) nGetIntInfo(ndk, kInfoDisHeight);
    }

    public int rotation() {
        return (int) nGetIntInfo(ndk, kInfoRotate);
    }

    /**
     * Integer division truncates: a native duration of 12,345,678 microseconds gives 12,345 ms.
     */
    public long durationMs() {
        return nGetIntInfo(ndk, kInfoDuration) / 1000;
    }

    public long audioBitrate() {
        return nGetIntInfo(ndk, kInfoABitrate);
    }

    public long videoBitrate() {
        return nGetIntInfo(ndk, kInfoVBitrate);
    }

    public long videoBFrames() {
        return nGetIntInfo(ndk, kInfoVBFrames);
    }

    public float GOPSize() {
        return nGetFloatInfo(ndk, kInfoGopSize);
    }

    public float frameRate() {
        return nGetFloatInfo(ndk, kInfoFrameRate);
    }

    public String audioCodecName() {
        return nGetStringInfo(ndk, kInfoACodec);
    }

    public String videoCodecName() {
        return nGetStringInfo(ndk, kInfoVCodec);
    }

    public String getInfoString() {
        return nGetStringInfo(ndk, kMediaInfo);
    }

    public boolean hasStream(boolean isAudio) {
        return nGetBoolInfo(ndk, isAudio ? kInfoAudioStream : kInfoVideoStream);
    }

    /**
     * The 1000L literal makes each product a long, so endMs 3,000,000 becomes 3,000,000,000 us, a
     * value int arithmetic would overflow.
     */
    public long getLosslessCompressedSize(int fromMs, int endMs) {
        return nGetLosslessCompressedSize(ndk, fromMs * 1000L, endMs * 1000L);
    }

    public long getLosslessCompressBitrate() {
        return nGetCompressBitrate(ndk, null);
    }

    /**
     * Uses a temporary instance and releases it straight away instead of leaving the native handle
     * to finalization.
     */
    static public long getMediaSourceDurationMs(String mediaSource) {
        AimaMediaInfo mediaInfo = new AimaMediaInfo(mediaSource);
        long time = mediaInfo.durationMs();
        mediaInfo.release();
        return time;
    }

    public long getSpotTimeUs(long rawTs, int seekType) {
        return nGetRealSpotTime(ndk, rawTs, seekType);
    }

    /**
     * Converts ms to us and back with truncation: rawTs 1500 is sent as 1,500,000 us, and a native
     * answer of 1,499,999 us returns 1499 ms.
     */
    public long getRealSpotTimeMs(long rawTs, int seekType) {
        return getSpotTimeUs(rawTs * 1000L , seekType) / 1000L;
    }

    private native long nCreate(String uri, boolean bForceFPS);

    private native void nRelease(long ndk);

    private native long nGetIntInfo(long ndk, int infoId);

    private native String nGetStringInfo(long ndk, int infoId);

    private native float nGetFloatInfo(long ndk, int infoId);

    private native boolean nGetBoolInfo(long ndk, int infoId);

    private native long nGetCompressBitrate(long ndk, String extraParam);

    private native long nGetLosslessCompressedSize(long ndk, long fromUs, long toUs);

    private native long nGetRealSpotTime(long ndk, long rawTsUs, int seekType);

    /**
     * Set to 0 by releaseInternal; every getter passes it unchanged to native code.
     */
    private long ndk;

    /// \brief 宽
    private static final byte kInfoWidth = 0;
    /// \brief 高
    private static final byte kInfoHeight = 1;
    /// \brief 显示宽
    private static final byte kInfoDisWidth = 2;
    /// \brief 显示高
    private static final byte kInfoDisHeight = 3;
    /// \brief 旋转角度
    private static final byte kInfoRotate = 4;
    /// \brief GOPSize
    private static final byte kInfoGopSize = 5;
    /// \brief 帧率
    private static final byte kInfoFrameRate = 6;
    /// \brief 总时长
    private static final byte kInfoDuration = 7;
    /// \brief 音频编码器类型
    private static final byte kInfoACodec = 8;
    /// \brief 视频编码器类型
    private static final byte kInfoVCodec = 9;
    /// \brief 是否有音频
    private static final byte kInfoAudioStream = 10;
    /// \brief 是否有视频
    private static final byte kInfoVideoStream = 11;
    /// \brief 获取MediaInfo字符串
    private static final byte kMediaInfo = 12;
    /// \brief 音频码率
    private static final byte kInfoABitrate = 13;
    /// \brief 视频码率
    private static final byte kInfoVBitrate = 14;
    /// \brief 视频bframe
    private static final byte kInfoVBFrames = 15;
}
