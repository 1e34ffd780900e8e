package hl.productor.aveditor;

import hl.productor.aveditor.ffmpeg.VoiceToneParameter;

/**
 * 所有Clip的基类，提供通用功能
 */
public class AimaClip extends AmObject {
    
    /**
     * Base wrapper around a native clip handle. Every accessor forwards getNdk() to the native
     * side.
     */
    public AimaClip(long ndk) {
        super(ndk);
    }

    /**
     * Releases the native clip when garbage-collected, then zeroes the handle so any later call
     * passes 0.
     */
    @Override
    protected void finalize() throws Throwable {
      
        nFinalize(getNdk());
        setNdk(0);

        super.finalize();
    }

    /**
     * 获取clip唯一标示符ID
     * @return 唯一标示符ID
     */
    public long getUUID() {
        return nGetUUID(getNdk());
    }

    /**
     * 获取文件路径
     * @return 文件路径
     */
    public String getFilePath() {
        return nGetFilePath(getNdk());
    }

    /**
     * 获取素材索引
     * @return 素材索引
     */
    public int getIndex() {
        return nGetIndex(getNdk());
    }

    /**
     * 获取素材文件内起始位置
     * @return 起始位置
     */
    public long getTrimIn() {
        return nGetTrimIn(getNdk());
    }

    /**
     * 获取素材文件内结束位置
     * @return 结束位置
     */
    public long getTrimOut() {
        return nGetTrimOut(getNdk());
    }

    /**
     * 获取当前素材在轨道上的某个时间点
     * @param isIn true为起始点, false为结束点
     * @param onTrack true为轨道上的时间点，false为Clip上的时间点
     * @return 时间点
     */
    public long getTrackPoint(boolean isIn, boolean onTrack) {
        // There are four combinations: isIn picks the start or the end, and onTrack picks timeline
        // time or clip-local time.
        return nGetTrackPoint(getNdk(), isIn, onTrack);
    }

    /**
     * 获取当前素材在轨道上的起始时间点
     * @return 时间点
     */
    public long getTrackIn() {
        // Timeline start, including any transition overlap. Use getTrackClipInExcludeTransition
        // for the start of the clip content itself.
        return getTrackPoint(true, true);
    }

    /**
     * 获取当前素材在轨道上的结束时间点
     * @return 时间点
     */
    public long getTrackOut() {
        // Timeline end, including any transition overlap.
        return getTrackPoint(false, true);
    }

    /**
     * 获取素材在轨道上不含转场的起始时间点
     * @return 时间点
     */
    public long getTrackClipInExcludeTransition() {
        return getTrackClipPointExcludeTransition(true, true);
    }

    /**
     * 获取素材在轨道上不含转场的结束时间点
     * @return 时间点
     */
    public long getTrackClipOutExcludeTransition() {
        return getTrackClipPointExcludeTransition(false, true);
    }

    /**
     * 获取素材在轨道上不含转场的某个时间点
     * @param isIn true为素材内容起始点, false为素材内容结束点
     * @param onTrack true为轨道上的时间点，false为Clip上的时间点
     * @return 时间点
     */
    public long getTrackClipPointExcludeTransition(boolean isIn, boolean onTrack) {
        // Same axes as getTrackPoint, but measured at the clip content with transitions excluded.
        return nGetTrackClipPoint(getNdk(), isIn, onTrack);
    }

    /**
     * 获取当前素材的播放时间点
     * @param isIn true为起始点, false为结束点
     * @param onTrack true为轨道上的时间点，false为Clip上的时间点
     * @return 时间点
     */
    public long getPlayPointOnTrack(boolean isIn, boolean onTrack) {
        return nGetPlayPoint(getNdk(), isIn, onTrack);
    }

    /**
     * 获取素材根据实时间戳解析到的源文件时间戳
     * @param realPts 实时间戳
     * @return 源文件时间戳
     */
    public long getRawPtsFromRealPts(long realPts) {
        // Maps a real timestamp to a timestamp in the source file. getRealPtsFromRawPts goes the
        // other direction.
        return nGetRawPtsFromRealPts(getNdk(), realPts);
    }

    /**
     * 获取实时间戳根据源文件时间戳
     * @param rawPts 源文件时间戳
     * @return 实时间戳
     */
    public long getRealPtsFromRawPts(long rawPts) {
        return nGetRealPtsFromRawPts(getNdk(), rawPts);
    }

    /**
     * 获取音频速度
     * @return 音频速度
     */
    public double getSpeed() {
        return nGetSpeed(getNdk());
    }

    /**
     * 获取变速信息
     * @return 变速信息
     */
    public String getVariantSpeed() {
        return nGetVariantSpeed(getNdk());
    }

    /**
     * 获取音频淡入淡出时间
     * @param isFadeIn 淡进还是淡出
     * @return 淡入淡出时长
     */
    public long getFadeDur(boolean isFadeIn) {
        return nGetFadeDur(getNdk(), isFadeIn);
    }

    /**
     * 该素材是否需要循环
     * @return true为需要循环, false为不循环
     */
    public boolean isLoop() {
        return nIsLoop(getNdk());
    }

    /**
     * 获取素材的音调变换
     * @return true为变化音调
     */
    public boolean isChangePitch() {
        return nIsChangePitch(getNdk());
    }

    /**
     * 音量大小
     * @return 音量大小
     */
    public double getVolume() {
        return nGetVolume(getNdk());
    }

    /**
     * 获取Clip源时长
     * @return Clip源时长
     */
    public long getSourceDur() {
        return nGetSourceDur(getNdk());
    }

    /**
     * 设置素材文件路径
     * @param filePath 文件路径
     */
    public void setFilePath(String filePath) {
        nSetFilePath(getNdk(), filePath);
    }

    /**
     * 设置素材起始位置
     * @param trimIn 素材起始位置
     */
    public void setTrimIn(long trimIn) {
        nSetTrimIn(getNdk(), trimIn);
    }

    /**
     * 设置素材结束位置
     * @param trimOut 素材结束位置
     */
    public void setTrimOut(long trimOut) {
        nSetTrimOut(getNdk(), trimOut);
    }

    /**
     * 设置裁剪range
     * @param trimIn 素材起始位置
     * @param trimOut 素材结束位置
     */
    public void setTrimRange(long trimIn, long trimOut) {
        // Sets both trim ends in a single native call rather than two separate setter calls.
        nSetTrimRange(getNdk(), trimIn, trimOut);
    }

    /**
     * 设置Clip的起始时间戳在时间轴上的位置
     * @param trackIn 时间戳
     */
    public void setTrackIn(long trackIn) {
        nSetTrackIn(getNdk(), trackIn);
    }

    /**
     * 设置Clip的结束时间戳在时间轴上的位置
     * @param trackout 时间戳
     */
    public void setTrackOut(long trackout) {
        nSetTrackOut(getNdk(), trackout);
    }

    /**
     * 设置Clip的轨道时长
     * @param trackDur 轨道时长
     */
    public void setTrackDuration(long trackDur) {
        nSetTrackDur(getNdk(), trackDur);
    }

    /**
     * 设置Clip在轨道上的范围
     * @param trackIn 时间戳
     * @param trackout 时间戳
     */
    public void setTrackRange(long trackIn, long trackout) {
        // Sets both timeline ends in a single native call.
        nSetTrackRange(getNdk(), trackIn, trackout);
    }

    /**
     * 设置Clip的最小时长
     * @param minDur 时长
     */
    public void setMinDuration(long minDur) {
        nSetMinDur(getNdk(), minDur);
    }

    /**
     * 设置音频的速度
     * @param speed 速度
     */
    public void setSpeed(double speed) {
        nSetSpeed(getNdk(), speed);
    }

    /**
     * 设置change pitch参数
     * @param parameter 音调参数
     */
    public void setTone(VoiceToneParameter parameter) {
        // parameter must be non-null. Its three values are forwarded in the same order as the
        // explicit-value overload.
        nSetTone(getNdk(), parameter.getPitchSemiTones(), parameter.getTempoChange(), parameter.getRateChange());
    }

    /**
     * 设置change pitch参数
     * @param semiTones  pitch变化值
     * @param tempoChange tempo变化值
     * @param rateChange rate变化值
     */
    public void setTone(double semiTones, double tempoChange, double rateChange) {
        nSetTone(getNdk(), semiTones, tempoChange, rateChange);
    }

    /**
     * 设置音频的音量
     * @param volume 音量
     */
    public void setVolume(double volume) {
        nSetVolume(getNdk(), volume);
    }

    /**
     * 设置音频的变速信息
     * @param variantSpeed 变速信息
     */
    public void setVaraintSpeed(String variantSpeed) {
        // Takes variant-speed information as a String, the same form that getVariantSpeed returns.
        nSetVaraintSpeed(getNdk(), variantSpeed);
    }

    /**
     * 设置音频的循环属性
     * @param isLoop 循环否
     */
    public void setLoop(boolean isLoop) {
        nSetLoop(getNdk(), isLoop);
    }

    /**
     * 设置音频的音调变换属性
     * @param isChange 是否变化
     */
    public void setChangePitch(boolean isChange) {
        nSetChangePitch(getNdk(), isChange);
    }

    /**
     * 设置素材的淡进淡出时长
     * @param fadeInDurationUs fadein时长
     * @param fadeOutDurationUs fadeout时长
     * @param isSameDuration 是否使用相同时长
     */
    public void setFadeDur(long fadeInDurationUs, long fadeOutDurationUs, boolean isSameDuration) {
        // Both durations are in microseconds.
        nSetFadeDur(getNdk(), fadeInDurationUs, fadeOutDurationUs, isSameDuration);
    }

    private AmAudioEffectManager audioEffectMgr = null;
    /**
     * 获取音频特效管理器
     * @return effectMgr
     */
    public AmAudioEffectManager getAudioEffectMgr() {
        // Created on first call and cached, so later calls return the same manager. The flags
        // request the track-level variant, not the TS variant.
        if (audioEffectMgr == null) {
            audioEffectMgr = new AmAudioEffectManager(nGetEffectMgr(getNdk(), true, false));
        }
        return audioEffectMgr;
    }

    /**
     * 从父对象中删除Clip
     */
    public void removeFromParent() {
        // Detaches the clip in native code; this Java object keeps its handle.
        nRemoveFromParent(getNdk());
    }

    private native long nGetUUID(long ndk);
    private native String nGetFilePath(long ndk);
    private native int nGetIndex(long ndk);
    private native long nGetTrimIn(long ndk);
    private native long nGetTrimOut(long ndk);
    private native long nGetTrackPoint(long ndk, boolean isIn, boolean onTrack);
    private native long nGetTrackClipPoint(long ndk, boolean isIn, boolean onTrack);
    private native long nGetPlayPoint(long ndk, boolean isIn, boolean onTrack);
    private native long nGetRawPtsFromRealPts(long ndk, long realPts);
    private native long nGetRealPtsFromRawPts(long ndk, long rawPts);
    private native double nGetSpeed(long ndk);
    private native String nGetVariantSpeed(long ndk);
    private native long nGetFadeDur(long ndk, boolean isFadeIn);
    private native boolean nIsLoop(long ndk);
    private native boolean nIsChangePitch(long ndk);
    private native double nGetVolume(long ndk);
    private native long nGetSourceDur(long ndk);
    private native void nSetFilePath(long ndk, String filePath);
    private native void nSetTrimIn(long ndk, long trimIn);
    private native void nSetTrimOut(long ndk, long trimOut);
    private native void nSetTrimRange(long ndk, long trimIn, long trimOut);
    private native void nSetTrackIn(long ndk, long trackIn);
    private native void nSetTrackOut(long ndk, long trackOut);
    private native void nSetTrackDur(long ndk, long trackDur);
    private native void nSetTrackRange(long ndk, long trackIn, long trackOut);
    private native void nSetMinDur(long ndk, long minDur);
    private native void nSetSpeed(long ndk, double speed);
    private native void nSetTone(long ndk, double semiTones, double tempoChange, double rateChange);
    private native void nSetVolume(long ndk, double volume);
    private native void nSetVaraintSpeed(long ndk, String variantSpeed);
    private native void nSetLoop(long ndk, boolean isLoop);
    private native void nSetChangePitch(long ndk, boolean isChange);
    private native void nSetFadeDur(long ndk, long fadeInDurationUs, long fadeOutDurationUs,
                                  boolean isSameDuration);
    private native void nRemoveFromParent(long ndk);
    private native void nFinalize(long ndk);

    /**
     * Protected so subclasses can request other effect-manager variants.
     */
    protected native long nGetEffectMgr(long ndk, boolean isTrackLevel, boolean isTS);
}
