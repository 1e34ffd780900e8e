/*
 * Holds process-wide mutable settings for the FX and export code: rendering switches, cache flags,
 * frame and buffer sizes, text size ranges and standard video dimensions, all as static fields
 * that any caller can read or overwrite with no locking. A few accessors gate values behind
 * Tools.isAllowed(context), so the same stored value can read differently depending on the context
 * passed. Other helpers pass through to GuideUtils for the persisted rate control id and to
 * AppConfig for debug switches, and log each call through LogUtil.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.obsavel.feature.FeatureChecker;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigTransActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.GuideUtils;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * Global FX configuration values.
 */
public class FxConfig {
    public static boolean USE_PREBUILT_SHADER_BLOCKS;
    public static boolean FORCE_DISABLE_CACHE;
    public static boolean USE_PICTRUE_IMAGE_DISK_CACHE;
    public static boolean USE_PICTRUE_IMAGE_DATA;
    public static boolean _ENCODE_USE_OES_;
    public static boolean _FX_USE_TEXTURE_VBO_ = true;
    public static boolean enableFxFilter = true;
    public static int video_fx_mode;
    public static boolean _ENCODE_FBO_COLOR32_;
    public static boolean _USE_SMALL_VBO_ = true;
    public static boolean ALLOW_TEMP_FILTER = true;
    public static int SHOW_FLOAT_WINDOW_TIP;
    public static boolean USE_HARDWARE_CACHE = true;
    public static int _VBO_WHS_SMALL_LEVEL_ = 3;
    public static boolean _ENCODE_FORCE_EGL8885_;
    public static int _DEFAULT_FRAME_RATE_ = 50;
    public static int _VBO_WHS_MAX_LEVEL_ = 9;
    public static boolean CUT_USE_PICTRUE_VFILE = true;
    public static boolean ENABLE_SKIA_EDITOR = true;
    public static boolean USE_PICTRUE_IMAGE_SORT_PIPELINE;
    public static boolean ENABLE_UPLOAD_LOG;
    public static boolean ENABLE_VIPASSET_SETTING;
    public static int FORCE_DECODER_TYPE = -1;
    public static boolean ENABLE_HALF_EXPORT;
    public static boolean USE_NEW_LYRIC_CACHE = true;
    public static int BUFFER_ALIGN_SIZE = 256;
    public static int HARDWARE_THREAD_COUNT = 1;
    public static int DEFAULT_LYRIC_SEED = 1330664787;
    public static boolean ENABLE_DEBUG_FILE_PATH;
    public static boolean ENABLE_ASSETS_RES_FROM_SERVER;
    public static String DEFAULT_ASSETS_LYRIC_NAME = "";
    public static boolean ENABLE_SUBTITLE_TMP_BMP;
    public static boolean USE_ONLINE_MUSIC_LYRIC;
    /**
     * Written only through setBufferSize, which rejects non-positive values, so starting at 1
     * keeps it positive for the whole process.
     */
    private static int bufferSize = 1;
    private static boolean autoBufferSize = true;
    private static int cur_bufType;
    public static float BLOCK_SCALE_FACTOR = 1.1f;
    public static boolean USE_WRITE_LYRIC_CACHE = true;
    public static boolean USE_MANUAL_RESAMPLE = true;
    public static int MAX_SIZE_MODE;
    public static int EXPORT_4K_HEIGHT = 2176;
    public static int EXPORT_4K_WIDTH = 3840;
    public static boolean USE_ASSETS_MUSIC_LYRIC;
    public static int RENDER_WIDTH;
    public static int RENDER_HEIGHT;
    public static boolean disable_video_fx = true;
    public static boolean USE_FLOAT_WND_TEST;
    public static int MIN_FRAME_STEP = 1;
    public static float TEXT_SIZE_MIN = 30.0f;
    public static float TEXT_SIZE_MAX = 40.0f;
    public static float SUBTITLE_SIZE_MIN = 18.0f;
    public static float SUBTITLE_SIZE_MAX = 23.0f;
    public static float TITLE_SIZE_MIN = 40.0f;
    public static float TITLE_SIZE_MAX = 55.0f;
    public static float CAPTION_SIZE_MIN = 23.0f;
    public static float CAPTION_SIZE_MAX = 36.0f;
    public static int EXPORT_MODE;
    public static int SAMPLE_STEP = 1;
    public static boolean debug_gpu_info;
    public static boolean CUT_USE_ANIMATION_BLOCK_SHADER;
    public static boolean CUT_USE_DOODLE;
    public static int CODEC_H265 = 1211250229;
    public static int VIDEO_4K_HEIGHT = 2176;
    public static int VIDEO_4K_WIDTH = 3840;
    public static int VIDEO_1080P_HEIGHT = 1088;
    public static int VIDEO_720P_HEIGHT = 720;
    public static int VIDEO_720P_WIDTH = 1280;
    public static int EXPORT_1080P_HEIGHT = 1088;
    public static int VIDEO_1080P_WIDTH = 1920;
    public static int VIDEO_480P_HEIGHT = 480;
    public static int EXPORT_480P_HEIGHT = 480;
    public static int VIDEO_360P_HEIGHT = 360;
    public static boolean ENABLE_TEXTURE_CACHE = true;
    public static boolean ENABLE_FX_DEBUG;
    public static boolean ENABLE_FBO_REUSE = true;
    public static float FROM_TIME_OFFSET;
    public static float TO_TIME_OFFSET;
    public static float DURATION_OFFSET;
    public static boolean ENABLE_RENDER_LOG;
    public static boolean ENABLE_FRAME_DUMP;
    public static boolean FORCE_SOFT_DECODE;
    public static boolean ENABLE_AUDIO_MIX = true;
    public static boolean USE_GL_FINISH;
    public static boolean ENABLE_PREVIEW_SYNC;
    public static boolean ENABLE_EXPORT_SYNC;
    /**
     * Evaluated once when FxConfig loads, so loading this class also forces ConfigTransActivity's
     * static setup; an empty transItems array would make this -1.
     */
    public static final int LAST_TRANS_INDEX = ConfigTransActivity.transItems.length - 1;
    /**
     * Copied once at class initialization, when USE_GL_FINISH still holds its default false; later
     * writes to USE_GL_FINISH do not change this snapshot.
     */
    public static boolean USE_GL_FINISH_DEFAULT = FxConfig.USE_GL_FINISH;

	/**
	 * When the context is not allowed the call is silently ignored and the previous value stays.
	 */
	public static void setAutoBufferSize(Context context,boolean autoSize){
		if(Tools.isAllowed(context)){
			autoBufferSize = autoSize;
		}
	}
	/**
	 * A disallowed context reads false without touching the stored flag, so an allowed context
	 * still sees whatever was set last.
	 */
	public static boolean getAutoBufferSize(Context context){
		if(Tools.isAllowed(context)){
			return autoBufferSize;
		}else{
			return false;
		}
	}

    /**
     * Zero or negative input is dropped and the previous size kept.
     */
    public static void setBufferSize(int value) {
        if (value > 0) bufferSize = value;
    }

    public static int getBufferSize() {
        return bufferSize;
    }

    /**
     * Returns FeatureChecker's answer unchanged; the branch only restates it as a boolean.
     */
    public static boolean isFeatureEnabled(Context context) {
        if(FeatureChecker.isEnabled(context)){
            return true;
        }
        return false;
    }

    /**
     * Reading with a disallowed context has a side effect: it writes false into the public flag,
     * so later calls with an allowed context also return false unless other code sets
     * enableFxFilter back to true.
     */
    public static boolean isFxFilterEnabled(Context context) {
        if (!Tools.isAllowed(context)) {
            enableFxFilter = false;

        }
        return enableFxFilter;
    }

    /**
     * Starts from 1920 for width or 1080 for height and caps it by the long or short screen side.
     * With a 720x1280 screen, width gives min(1920, 1280) = 1280 and height gives min(1080, 720) =
     * 720; when the screen size is still zero the defaults stay.
     */
    public static int getDefaultCachePictrueMaxWH(boolean isWidth) {
        int size = 1920;
        if (isWidth) {
            size = 1920;
        } else {
            size = 1080;
        }
        if (isWidth) {
            int wh = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            if (wh > 0) {
                size = Math.min(size, wh);
            }
        } else {
            int hh = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            if (hh > 0) {
                size = Math.min(size, hh);
            }
        }
        LogUtil.log(null, "FxConfig.getDefaultCachePictrueMaxWH  isWidth:" + isWidth + " size:" + size);
        return size;
    }

    /**
     * Reads the persisted id through the application singleton, with 0 as the default when nothing
     * has been stored.
     */
    public static int getVideoRateControlId() {
        int videoRateControlId = GuideUtils.getVideoRateControlId(VideoEditorApplication
                .getInstance(), 0);
        LogUtil.log("FxConfig", "getVideoRateControlId videoRateControlId:" + videoRateControlId);
        return videoRateControlId;
    }

    /**
     * The returned boolean is whatever GuideUtils reports for the write.
     */
    public static boolean setVideoRateControlId(int videoRateControlId) {
        LogUtil.log("FxConfig", "setVideoRateControlId videoRateControlId:" + videoRateControlId);
        return GuideUtils.setVideoRateControlId(VideoEditorApplication
                .getInstance(), videoRateControlId);
    }

    /**
     * The path is always logged; the 3000 duration toast appears only when AppConfig enables
     * server path display.
     */
    public static void displayServerPath(String serverPath) {
        LogUtil.log("FxConfig", "displayServerPath path:" + serverPath);
        if (AppConfig.isDisplayServerPath(null)) {
            ToastUtil.show(serverPath, -1, 3000);
        }
    }

    public static boolean isDebugFilePath(Context context) {
        return AppConfig.isDebugFilePath(context);
    }

    /**
     * Maps true to 5 and false to 50.
     */
    public static int getDefaultHtmlTagColor(boolean v_type) {
        return v_type ? 5 : 50;
    }
}
