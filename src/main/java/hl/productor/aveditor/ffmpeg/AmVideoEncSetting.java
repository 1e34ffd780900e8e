/*
 * Holds encoder options as public fields for other code to read. Two presets switch codec, profile
 * and preset together. Static helpers load the native library and ask it for an export size or a
 * default bitrate from a resolution mode, a bitrate mode and a frame rate. The RCMODE,
 * kResolutionMode and kBitRateMode constants are the integer codes that those fields and helpers
 * take.
 */
package hl.productor.aveditor.ffmpeg;

import android.util.Size;

import hl.productor.aveditor.AVEditorEnvironment;

public class AmVideoEncSetting {

    public static final int RCMODE_CRF = 0;
    public static final int RCMODE_VBR = 1;
    public static final int RCMODE_ABR = 2;
    public static final int RCMODE_CQP = 3;
    public static final int RCMODE_CBR = 4;

    public static final int kResolutionMode_360P = 0;
    public static final int kResolutionMode_480P = 1;
    public static final int kResolutionMode_720P = 2;
    public static final int kResolutionMode_1080P = 3;
    public static final int kResolutionMode_2K = 4;
    public static final int kResolutionMode_4K = 5;

    public static final int kBitRateModeLow = 0;
    public static final int kBitRateModeMiddle = 1;
    public static final int kBitRateModeHigh = 2;

    public String codecname = "libx264";//编码器名
    public boolean hwencoder = true;//是否硬件编码
    public int width = 0;//视频尺寸
    public int height = 0;
    public int framerate = 0;//码率帧率
    public int rcmode = RCMODE_VBR;//码率控制模式

    public int crf = 23; //RCMODE_CRF模式下的crf值
    public int qp = 23; //RCMODE_CQP模式下的qp值

    /**
     * All four bitrates start at 0 and are left for the caller to fill, for example from the
     * static default-bitrate helpers.
     */
    public long hwbitrate = 0;//硬件码率
    public long swbitrate = 0;//软件平均码率
    public long swmaxrate = 0;//软件最大码率
    public long swbufsize = 0;//软件码率控制缓冲区大小

    public float gopsec = 1.0f;//GOP秒数
    public int maxbframes = 0;//最大B帧数量
    public int refs = 1;//参考帧数量

    //profile一般是baseline, main, high
    //preset一般是ultrafast, superfast, medium, veryfast, placebo
    public String profile = "baseline";
    public String preset = "superfast";

    public AmVideoEncSetting() {

    }

    /**
     * With useHevc true this selects libx265 with the main profile, otherwise libx264 with
     * baseline; the preset is superfast either way.
     */
    public void setFastEnc(boolean useHevc){
        codecname = useHevc?"libx265":"libx264";
        profile = useHevc?"main":"baseline";
        preset = "superfast";
    }

    /**
     * Like setFastEnc, but the profile is main for both codecs and the preset is medium.
     */
    public void setHighQualityEnc(boolean useHevc){
        codecname = useHevc?"libx265":"libx264";
        profile = "main";
        preset = "medium";
    }


    /**
     * Width and height come from two calls to the same native function, told apart by the isWidth
     * flag, with 0 as the first argument each time.
     */
    public static Size getExportSizeFromResMode(float aspectRatio, int resolutionMode, boolean landscape){
        AVEditorEnvironment.loadLibOnce();
        int width = nGetSizeFromResMode(0, true, aspectRatio, resolutionMode, landscape);
        int height = nGetSizeFromResMode(0, false, aspectRatio, resolutionMode, landscape);
        return new Size(width, height);
    }

    public static long getExportHwDefaultBitrateFromMode(int resolutionMode, int bitRateMode, int framerate){
        AVEditorEnvironment.loadLibOnce();
        return nGetHwBitrateFromMode(0, resolutionMode, bitRateMode, framerate);
    }

    public static long getExportSwDefaultBitrate(int resolutionMode, int bitRateMode, int framerate){
        AVEditorEnvironment.loadLibOnce();
        return nGetSwBitrate(0, resolutionMode, bitRateMode, framerate);
    }

    private static native int nGetSizeFromResMode(long ptr, boolean isWidth, float aspectRatio, int resMode, boolean landscape);
    private static native long nGetHwBitrateFromMode(long ptr, int resolutionMode, int bitRateMode, int framerate);
    private static native long nGetSwBitrate(long ptr, int resolutionMode, int bitRateMode, int framerate);
}
