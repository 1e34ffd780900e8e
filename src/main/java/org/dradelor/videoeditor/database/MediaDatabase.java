/*
 * Holds one serializable video-editing project: a MediaCollection with the clip list, background
 * music, voice-overs, U3D effects, several sticker lists, subtitles and mosaics, plus loose
 * project flags kept as public fields. The addClip family classifies a file by its suffix, probes
 * its size and rotation, enforces count and size limits, and returns either a STATE_ code or the
 * clip. Image clips may start a background thread that writes a scaled cache copy. Unchecked
 * videos start a thread that verifies them and removes unsupported ones on the main thread. Theme
 * methods rewrite per-clip transitions, filters and photo durations, and insert placeholder head
 * and tail clips flagged isAppendClip, which updateIndex, the duration sums and getClipType treat
 * specially; calculateGlViewSizeDynamic turns clips, mode and theme into a preview size, and
 * deepCopy clones the whole project through Java serialization.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.entity.FxU3DSoundEntity;
import com.obsavel.videoeditor.entity.U3DThemeEffectEntity;
import com.obsavel.videoeditor.event.ClipRemovedEvent;
import com.obsavel.videoeditor.subtitle.PathConfig;
import com.obsavel.videoeditor.manager.ThemeManager;
import com.obsavel.videoeditor.media.MediaInfoHelper;
import com.obsavel.videoeditor.render.ThemeTextRenderer;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MosaicEffect;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.CloneUtil;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.util.FileUtils;

import draw.text.measure.TextMeasurer;

import hl.productor.fxlib.FxConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * 存储聚合数据类
 */
public class MediaDatabase implements Serializable {

    /**
     * deepCopy writes this object to a byte stream and reads it back in the same process. Every
     * object reachable from these fields must therefore be Serializable. If one is not,
     * writeObject throws, the exception is caught, and deepCopy returns null instead of a copy.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Project title entity, set by addThemeDefault. getConvertType refuses a plain copy when its
     * index is above 1. calculateGlViewSizeDynamic reads its foldSize and themeFilePath to pick a
     * preview ratio. Null means no title, and both places accept that.
     */
    public FxTitleEntity titleEntity;
    /**
     * Passed together with outputFilePath to every MediaClip that the add and create methods
     * construct, so each new clip gets the project's working folders.
     */
    public String tempDir = null;
    /**
     * 保存视频文件路径
     */
    public String outputFilePath = null;
    /**
     * Counter of background video checks. initVideoRealClip increments it, and each check thread
     * keeps its own ticket. A finishing thread sets the counter back to 0 when no newer check
     * started after it. A nonzero value therefore means the most recently started check has not
     * finished; older checks can still be running after it drops to 0.
     */
    public int isPrcVideoRel = 0;
    /**
     * Title text drawn into the theme's head effect by initThemeU3D when that effect has a
     * positive textWhRatio. Null makes initThemeU3D use the default start-text string resource
     * instead.
     */
    public String themeTitle;
    /**
     * Tail text drawn into the theme's tail effect by initThemeU3D when that effect has a positive
     * textWhRatio. Null selects the default end-text string resource.
     */
    public String themeTail;
    /**
     * Set by addThemeDefault from its loadType argument before it is tested. Only the value
     * "image" makes that method assign a title entity and transitions.
     */
    public String load_type = "";
    public boolean isExecution = false;
    // 编辑视频声音大小（0~1.0）
    public float f_video = 0.5f;
    // 编辑音乐声音大小（0~1.0）
    public float f_music = 0.5f;
    // 编辑视频音量大小（0~100）
    public int voiceset_video = 50;
    // 编辑音乐音量大小（0~100）
    public int voiceset_voice = 50;
    public int musicset_video = 50;// 编辑视频音乐
    public int musicset_voice = 50;// 编辑音乐音乐
    /**
     * Gate for addCameraClipAudio. That method does nothing while this is false, clears it on
     * entry, and sets it again only if some clip carries a videoSound. upCameraClipAudio also
     * clears it after turning camera sounds into ordinary music.
     */
    public boolean isCameraAudio;
    public boolean isComplete;
    public boolean isOpenPIP;
    /**
     * When true, initThemeU3D leaves photos at their current length instead of applying the
     * theme's clipDuration values, and restores any length saved in durationTmp.
     */
    public boolean isUpDurtion;
    public int mFilterMode = -1;

    public boolean isDraft = false;

    public boolean isDraftNewOpgl = true;
    public int mTransMode;
    public int transPosition = 0;
    public boolean squareModeEnabled = false;
    private final String TAG = "MediaDatabase";
    /*
     * MediaCollection 保存成功
     * */
    public static final int STATE_OK = 0;
    /* 单个视频素材过大，播放将造成手机卡死 */
    public static final int STATE_TOO_BIG = 1;
    /* 视频素材格式不被支持 */
    public static final int STATE_UNRECOGNIZED_FORMAT = 2;
    /* 不支持的格式或视频没有音频流 */
    public static final int STATE_NOSUPPORT_FORMAT = 3;
    /* 素材数量超出上限 */
    public static final int STATE_COUNT_UP_PHOTO = 4;
    /* 一个工程中，最多只能有60个视频 */
    public static final int STATE_COUNT_UP_VIDEO = 5;
    /* 不支持的文件格式 */
    public static final int STATE_FORMAT_ERROR = 6;
    /*暂时不支持4K超清视频*/
    public static final int STATE_PRO_4K = 7;

    /**
     * 视频拍摄模式
     */
    public int videoMode = -1;
    //各个贴纸排序begin
    //字幕排序
    public int textCount = 0;
    /**
     * Sort value for the next subtitle. addText stamps it on the new entity and then advances it.
     * updateTextSort and updateFxSort both draw from it, so subtitles and U3D effects share one
     * rising sequence. findTextByTime and findFxCell use that sequence to choose the topmost item
     * at a time.
     */
    public int textSort = 0;
    //老贴纸排序
    public int stickerCount = 0;
    /**
     * Next sort value for ordinary stickers. addSticker stamps it and advances it together with
     * stickerCount. updateStickerSort uses it to lift an entity above the others.
     */
    public int stickerSort = 0;
    //涂鸦贴纸排序
    public int drawStickerCount = 0;
    /**
     * Next sort value for draw stickers. addDrawSticker stamps it but does not advance it, so only
     * updateDrawStickerSort moves it forward.
     */
    public int drawStickerSort = 0;
    //动态贴纸排序
    public int gifStickerCount = 0;
    /**
     * Next sort value for gif stickers. addGifSticker stamps it without advancing it;
     * updateGifStickerSort is what moves it forward.
     */
    public int gifStickerSort = 0;
    //水印贴纸排序
    public int waterMarkStickerCount = 0;
    //动画特效排序
    public int fxCount = 0;
    public int fxSort = 0;
    //主题贴纸排序
    public int themeStickerCount = 0;
    //end
    //马赛克计数
    public int mosaicCount = 0;
    //草稿箱
    public boolean isDraftMultEditor = true;
    public boolean isViewChangeEditor = false;

    /**
     * Marks that the clip set was edited. While this is true, getConvertType always returns 1,
     * meaning transcode.
     */
    public boolean isEditorClip = false;//是否进行过素材改变
    /**
     * Set to true by clearClipZoomValue after it resets every clip's zoom and crop fields.
     */
    public boolean isEditorClipUI = false;
    public int background_color = 0;// 缺省背景色

    public int durationBatchType = 0;
    /**
     * While on, addSoundEntity moves a new sound's musicset_video into musicset_video_tmp and
     * zeroes it. It also lets getConvertType turn a single untrimmed clip into a full-length copy
     * by setting its endTime to its duration.
     */
    public boolean isVideosMute = false;//是否开启一键消除
    public boolean isVideosMuteExceptSoundArea = false;
    public boolean isVideosMuteAdjustVolume = false;//消除前调节了音量
    /**
     * Current U3D theme. getIsThemeSupportSize checks its supportSize list. getConvertType forces
     * a transcode when its fxThemeId is above 0. calculateGlViewSizeDynamic switches to the theme
     * ratio ladder when fxThemeId is above 1.
     */
    private FxThemeU3DEntity fxThemeU3DEntity;
    private int FX_CURRENT_VALUES = -1;
    private int TR_CURRENT_VALUES = -1;
    /**
     * Set by addThemeDefault from isImgRm. While true, getConvertType transcodes and
     * calculateGlViewSizeDynamic skips the title-based ratio choice.
     */
    public boolean autoNobgcolorModeCut = false;//自动推荐的无限制模式

    public int isDraftExportSuccessful = -1;//是否草稿导出成功

    public boolean isSWEncodeMode = false;
    public boolean isSWDecodeMode = false;

    public boolean isEditorModeEasy = false;//是否为easy模式
    /**
     * When isEditorModeEasy is set and this value is nonzero, getTotalDuration returns it directly
     * instead of summing the clips.
     */
    public int easyTotalDuration = 0;           //easy模式下的总时长
    public int editor_mode_easy_video_rate = -1;     //easy模式下的视频比例
    /**
     * Chosen preview ratio. calculateGlViewSizeDynamic handles the values as follows: -1 is
     * unresolved and is filled from videoMode; 0 or less is automatic, derived from the clips.
     * Values 1 to 5 are fixed sizes: 1 gives height baseSize*9/16, 2 height *3/4, 3 square, 4
     * width *3/4, and 5 width *9/16. getConvertType allows a copy in mode 3 only when the clip's
     * real width equals its height.
     */
    public int videoModeSelect = -1;              //选择的视频比例

    private int mOutputQuality = 1;
    /**
     * Backing store for every list and output setting. The constructor creates it with an empty
     * clipArray and no method here replaces it, so most methods read it without a null check. The
     * lists inside it are created lazily.
     */
    private MediaCollection mMediaCollection = null;
    /**
     * Playback cursor into clipArray. setCurrentClip and setToNextClip move it without bounds
     * checks. getCurrentClip resets it to 0 once it reaches the list size.
     */
    private int mPlayIndex = 0;
    /**
     * Incremented once per addClipVoice call.
     */
    private int step;

    /**
     * The two paths are stored for later MediaClip construction. clipArray starts empty rather
     * than null, so the add methods can append at once.
     */
    public MediaDatabase(String outputFilePath, String tempDir) {
        mMediaCollection = new MediaCollection();
        mMediaCollection.clipArray = new ArrayList<MediaClip>();
        this.outputFilePath = outputFilePath;
        this.tempDir = tempDir;
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    public void setTitleEntity(FxTitleEntity titleEntity) {
        this.titleEntity = titleEntity;
    }

    public int getFX_CURRENT_VALUES() {
        return FX_CURRENT_VALUES;
    }

    public void setFX_CURRENT_VALUES(int fX_CURRENT_VALUES) {
        FX_CURRENT_VALUES = fX_CURRENT_VALUES;
    }
    public int getTR_CURRENT_VALUES() {
        return TR_CURRENT_VALUES;
    }

    public void setTR_CURRENT_VALUES(int tR_CURRENT_VALUES) {
        TR_CURRENT_VALUES = tR_CURRENT_VALUES;
    }

    public void setThemeU3dEntity(FxThemeU3DEntity filterEntity) {
        fxThemeU3DEntity = filterEntity;
    }

    public FxThemeU3DEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    /**
     * Returns true only when a current theme exists, it has a supportSize list, and that list
     * contains size exactly. calculateGlViewSizeDynamic passes the videoModeSelect codes 1 to 5
     * here to ask whether the theme offers that ratio.
     */
    public boolean getIsThemeSupportSize(int size) {
        if (fxThemeU3DEntity != null && fxThemeU3DEntity.supportSize != null) {
            for (int i : fxThemeU3DEntity.supportSize) {
                int sz = Integer.valueOf(i);
                if (size == sz) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Same lookup as getIsThemeSupportSize, but against the given entity, so a caller can test a
     * theme before setThemeU3dEntity makes it current. A null entity or a null list gives false.
     */
    public boolean getIsThemeSupportSize2(int size, FxThemeU3DEntity fxThemeU3DEntity2) {
        if (fxThemeU3DEntity2 != null && fxThemeU3DEntity2.supportSize != null) {
            for (int i : fxThemeU3DEntity2.supportSize) {
                int sz = Integer.valueOf(i);
                if (size == sz) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 获取MediaCollection 获取U3D特效数据列表
     *
     * @return fxU3DEntityList
     */
    public ArrayList<FxU3DEntity> getFxU3DEntityList() {
        // Creates the list on first use, so this getter always returns a live list that callers
        // can add to. setFxU3DEntityList may install null; the next call here then replaces it
        // with a fresh empty list.
        if (mMediaCollection.fxU3DEntityList == null) {
            mMediaCollection.fxU3DEntityList = new ArrayList<FxU3DEntity>();
        }
        return mMediaCollection.fxU3DEntityList;
    }

    /**
     * 设置MediaCollection U3D特效数据
     *
     * @param fxU3DEntityList the fxU3DEntityList to set
     */
    public void setFxU3DEntityList(ArrayList<FxU3DEntity> fxU3DEntityList) {
        mMediaCollection.fxU3DEntityList = fxU3DEntityList;
    }

    /**
     * 添加一个U3D特效数据对象
     *
     * @param fxU3DEntity
     */
    public void addFxU3DEntity(FxU3DEntity fxU3DEntity) {

        // Appends the effect, then re-sorts the whole list by gVideoStartTime. Collections.sort is
        // stable, so an effect with the same start time as an existing one lands after it, keeping
        // insertion order among ties. requestFxU3DSpace depends on this order.
        if (mMediaCollection.fxU3DEntityList == null) {
            mMediaCollection.fxU3DEntityList = new ArrayList<FxU3DEntity>();
        }
        boolean independentVolume = FxConfig.independentMusicVolume;
        mMediaCollection.fxU3DEntityList.add(fxU3DEntity);
        Comparator<FxU3DEntity> comparator = new Comparator<FxU3DEntity>() {

            @Override
            public int compare(FxU3DEntity lhs, FxU3DEntity rhs) {
                return Integer.valueOf(lhs.gVideoStartTime).compareTo(
                        Integer.valueOf(rhs.gVideoStartTime));
            }

        };
        //重排序
        Collections.sort(mMediaCollection.fxU3DEntityList, comparator);
    }

    /**
     * 根据时间节点定位特效数据，多个命中时取排序值最大的
     *
     * @param position
     * @return
     */
    public FxU3DEntity findFxCell(float position) {
        // Among effects whose [startTime, endTime) contains position, picks the one with the
        // highest sort; on an equal sort the earlier list entry is kept. Example: A covers 0 to
        // 5000 with sort 2, and B covers 1000 to 3000 with sort 5. Position 2000 gives B, 4000
        // gives A, and 5000 gives null because endTime is exclusive.
        FxU3DEntity fxId = null;
        ArrayList<FxU3DEntity> fxs = null;
        if (mMediaCollection.fxU3DEntityList == null) {
            return null;
        }
        fxs = getFxU3DEntityList();
        Iterator<FxU3DEntity> it = fxs.iterator();
        int compareSort = -1;
        while (it.hasNext()) {
            FxU3DEntity fxEntity = it.next();
            if (position >= fxEntity.startTime && position < fxEntity.endTime) {
                if (fxId == null) {
                    fxId = fxEntity;
                    compareSort = fxId.sort;
                } else {
                    if (fxEntity.sort > compareSort) {
                        compareSort = fxEntity.sort;
                        fxId = fxEntity;
                    }
                }
            }
        }
        return fxId;
    }

    public List<FxU3DSoundEntity> getFxSoundEntityList() {
        List<FxU3DSoundEntity> soundArr = null;
        // Returns null, not an empty list, when there are no effects, so callers must check for
        // null. Otherwise it flattens every effect's u3dFxSoundArr in list order, which is
        // gVideoStartTime order when effects came through addFxU3DEntity. Each effect's array must
        // be non-null here.
        if (mMediaCollection.fxU3DEntityList == null || mMediaCollection.fxU3DEntityList.size() == 0) {
            return null;
        }
        soundArr = new ArrayList<FxU3DSoundEntity>();
        for (FxU3DEntity u3d : mMediaCollection.fxU3DEntityList) {
            if (u3d.u3dFxSoundArr.size() > 0) {
                soundArr.addAll(u3d.u3dFxSoundArr);
            }
        }
        return soundArr;
    }

    /**
     * 导出文件地址
     */
    public String getResultFilePath() {
        return mMediaCollection.resultFilePath;
    }

    public void setResultFilePath(String resultFilePath) {
        mMediaCollection.resultFilePath = resultFilePath;
    }

    /**
     * 获取素材在列表中的位置，不存在返回-1
     */
    public int getPositionForClip(MediaClip clip) {
        // Matches by object identity, so an equal but separate MediaClip is not found. Returns -1
        // when the list is null or the clip is absent.
        if (mMediaCollection.clipArray == null) {
            return -1;
        }
        for (int i = 0; i < mMediaCollection.clipArray.size(); i++) {
            if (mMediaCollection.clipArray.get(i) == clip) {
                return i;
            }
        }
        return -1;
    }

    public MediaClip addClipEntity(String path) {
        // Variant of addClip(String) that returns the added clip, or null wherever that method
        // would return a non-OK STATE_ code. These keys label the parameters sent with the
        // oversize analytics event.
        final String DURING_KEY = "videowh",
                ROTATION_KEY = "rotation",
                APP_KEY = "appver",
                OS_KEY = "os:",
                CPU_NAME_KEY = "cpuname",
                MODEL_KEY = "model",
                ANDROID_KEY = "androidid";
        // At 60 clips or more the file is rejected before anything is probed or counted. A null
        // list is created here instead of being checked, so the first clip is never refused by the
        // cap.
        if (mMediaCollection.clipArray == null) {
            mMediaCollection.clipArray = new ArrayList<MediaClip>();
        } else {
            if (mMediaCollection.clipArray.size() >= 60) {
                // 一个工程中，最多只能有60个clip
                return null;
            }
        }

        MediaClip clip;
        String prefix = null;
        // Native helpers are initialised before the Tools suffix and media probes below use them.
        Tools.initNative();
        clip = new MediaClip(outputFilePath, tempDir);
        clip.path = path;
        clip.fileSize = FileUtils.getFileSize(path);
        mMediaCollection.clipTotalNum += 1;
        // The suffix comparison below is exact and case-sensitive against lowercase names. A null
        // suffix, or anything outside the seven listed suffixes, ends in the null return at the
        // bottom.
        prefix = Tools.getFileSuffix(clip.path);
        if (prefix != null) {
            if (prefix.equals("bmp")
                    || prefix.equals("png")
                    || prefix.equals("jpg")
                    || prefix.equals("jpeg")
                    || prefix.equals("3gp")
                    || prefix.equals("mp4")
                    || prefix.equals("m4v")) {
                // 3gp, mp4 and m4v are treated as video; bmp, png, jpg and jpeg fall to the photo
                // branch.
                if (prefix.equals("3gp") || prefix.equals("mp4")
                        || prefix.equals("m4v")) {
                    clip.mediaType = 0;// 0 is video
                    // The returned array is read as: width, height, rotation in degrees, and the
                    // duration stored on the clip. At index 4 it holds a value that, when 0, is
                    // reported as a video without audio.
                    int[] wh = Tools.getVideoRealWidthHeight(clip.path);

                    // Runs before FxConfig.maxVideoWidth and maxVideoHeight are read for the size
                    // check below.
                    Tools.checkDisplaySize();
                    boolean videoDisplayOK = true;
                    int videoWidth = wh[0];
                    int videoHeight = wh[1];
                    int displayWidth = FxConfig.maxVideoWidth;
                    int displayHeight = FxConfig.maxVideoHeight;
                    // The limit is on pixel area, not on each side. Example: with a 1920x1080
                    // limit the area is 2,073,600. A 2560x1440 video (3,686,400) is rejected,
                    // while a portrait 1080x1920 video has the same area as the limit and passes.
                    if (videoWidth * videoHeight > displayHeight * displayWidth) {
                        videoDisplayOK = false;
                    }
                    // A rejection sends the video size, rotation, limit and device details as an
                    // analytics event, then returns without adding the clip.
                    if (!videoDisplayOK) {
                        //将超出的视频宽高传递统计
                        HashMap<String, String> map = new HashMap<String, String>();
                        VideoEditorApplication context = VideoEditorApplication.getInstance();
                        map.put(DURING_KEY, wh[0] + "*" + wh[1]);
                        map.put(ROTATION_KEY, "" + wh[2]);
                        map.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);
                        map.put(APP_KEY, CommonUtil.getVersionName(context));
                        map.put(OS_KEY, CommonUtil.getOsVersion());
                        map.put(CPU_NAME_KEY, CommonUtil.getCpuName());
                        map.put(MODEL_KEY, CommonUtil.getModel());
                        map.put(ANDROID_KEY, CommonUtil.getAndroidId(context));
                        MobclickAgent.onEvent(context, "TOO_BIG_VIDEO_ADD", map);
                        //单个视频素材的参数大于屏幕的参数，可能会对低端手机产生对机的影响
                        return null;
                    }
                    // video_w and video_h are the displayed size after rotation. Example: a
                    // 1920x1080 stream with rotation 90 gets video_w 1080 and video_h 1920, while
                    // video_w_real and video_h_real keep 1920x1080 as probed.
                    if (wh[2] % 180 == 0) {
                        clip.video_w = wh[0];
                        clip.video_h = wh[1];
                    } else {
                        clip.video_h = wh[0];
                        clip.video_w = wh[1];
                    }
                    clip.video_w_real = wh[0];
                    clip.video_h_real = wh[1];
                    clip.video_rotate = wh[2];
                    clip.duration = wh[3];
                    if (wh[4] == 0) {
                        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
                    }

                } else {
                    // Photos get a fixed 2000 ms length. startTime and endTime of 0 mark the clip
                    // as untrimmed, which getTotalDuration and the offset sums read as its full
                    // duration.
                    clip.mediaType = 1;// 1 is photo
                    // 图片素材显示时间为2秒
                    clip.duration = 2000;// 2000ms
                    int[] wh_real = MediaInfoHelper.getImageInfo(clip.path);
                    clip.video_w_real = wh_real[0];
                    clip.video_h_real = wh_real[1];
                    clip.video_rotate = wh_real[2];
                    clip.startTime = 0;
                    clip.endTime = 0;
                }
                // updateIndex renumbers all non-append clips so that the new clip's index matches
                // its position.
                mMediaCollection.clipArray.add(clip);
                updateIndex();
                return clip;
            }
        }
        return null;
    }

    /**
     * 添加素材clip
     *
     * @param path
     * @return 返回值
     * 0 ok;
     * 1 单个视频素材过大，播放将造成手机卡死;
     * 2 视频素材格式不被支持;
     * 4 素材数量超出上限
     */
    public int addClip(String path) {
        // Same flow as addClipEntity, but the outcome is reported as a STATE_ code:
        // STATE_COUNT_UP_PHOTO at 60 clips, STATE_TOO_BIG for an oversized video,
        // STATE_UNRECOGNIZED_FORMAT for a null or unlisted suffix, and STATE_OK after the clip is
        // added.
        final String DURING_KEY = "videowh",
                ROTATION_KEY = "rotation",
                APP_KEY = "appver",
                OS_KEY = "os:",
                CPU_NAME_KEY = "cpuname",
                MODEL_KEY = "model",
                ANDROID_KEY = "androidid";

        if (mMediaCollection.clipArray == null) {
            mMediaCollection.clipArray = new ArrayList<MediaClip>();
        } else {
            if (mMediaCollection.clipArray.size() >= 60) {
                // 一个工程中，最多只能有60个clip
                return STATE_COUNT_UP_PHOTO;
            }
        }

        MediaClip clip;
        String prefix = null;// define the file type
        Tools.initNative();
        clip = new MediaClip(outputFilePath, tempDir);
        clip.path = path;
        clip.fileSize = FileUtils.getFileSize(path);
        mMediaCollection.clipTotalNum += 1;
        prefix = Tools.getFileSuffix(clip.path);
        if (prefix != null) {
            if (prefix.equals("bmp")
                    || prefix.equals("png")
                    || prefix.equals("jpg")
                    || prefix.equals("jpeg")
                    || prefix.equals("3gp")
                    || prefix.equals("mp4")
                    || prefix.equals("m4v")) {
                if (prefix.equals("3gp") || prefix.equals("mp4")
                        || prefix.equals("m4v")) {
                    clip.mediaType = 0;// 0 is video
                    int[] wh = Tools.getVideoRealWidthHeight(clip.path);

                    Tools.checkDisplaySize();

                    boolean videoDisplayOK = true;
                    int videoWidth = wh[0];
                    int videoHeight = wh[1];
                    int displayWidth = FxConfig.maxVideoWidth;
                    int displayHeight = FxConfig.maxVideoHeight;
                    // Same area test as in addClipEntity: a video is refused when width times
                    // height exceeds maxVideoWidth times maxVideoHeight.
                    if (videoWidth * videoHeight > displayHeight * displayWidth) {
                        videoDisplayOK = false;
                    }
                    if (!videoDisplayOK) {
                        //将超出的视频宽高传递统计
                        HashMap<String, String> map = new HashMap<String, String>();
                        VideoEditorApplication context = VideoEditorApplication.getInstance();
                        map.put(DURING_KEY, wh[0] + "*" + wh[1]);
                        map.put(ROTATION_KEY, "" + wh[2]);
                        map.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);
                        map.put(APP_KEY, CommonUtil.getVersionName(context));
                        map.put(OS_KEY, CommonUtil.getOsVersion());
                        map.put(CPU_NAME_KEY, CommonUtil.getCpuName());
                        map.put(MODEL_KEY, CommonUtil.getModel());
                        map.put(ANDROID_KEY, CommonUtil.getAndroidId(context));
                        MobclickAgent.onEvent(context, "TOO_BIG_VIDEO_ADD", map);
                        //单个视频素材的参数大于屏幕的参数，可能会对低端手机产生对机的影响
                        return STATE_TOO_BIG;
                    }
                    if (wh[2] % 180 == 0) {
                        clip.video_w = wh[0];
                        clip.video_h = wh[1];
                    } else {
                        clip.video_h = wh[0];
                        clip.video_w = wh[1];
                    }
                    clip.video_w_real = wh[0];
                    clip.video_h_real = wh[1];
                    clip.video_rotate = wh[2];
                    clip.duration = wh[3];
                    if (wh[4] == 0) {
                        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
                    }

                } else {
                    clip.mediaType = 1;// 1 is photo
                    // 图片素材显示时间为2秒
                    clip.duration = 2000;// 2000ms
                    int[] wh_real = MediaInfoHelper.getImageInfo(clip.path);
                    clip.video_w_real = wh_real[0];
                    clip.video_h_real = wh_real[1];
                    clip.video_rotate = wh_real[2];
                    clip.startTime = 0;
                    clip.endTime = 0;
                }
                mMediaCollection.clipArray.add(clip);
                updateIndex();
                return STATE_OK;
            } else {
                // A suffix outside the seven accepted ones ends here without adding the clip.
                return STATE_UNRECOGNIZED_FORMAT;
            }
        }
        return STATE_UNRECOGNIZED_FORMAT;
    }

    /**
     * 添加素材clip
     *
     * @param path
     * @return 返回值
     * 0 ok;
     * 1 单个视频素材过大，播放将造成手机卡死;
     * 2 视频素材格式不被支持;
     * 4 素材数量超出上限
     */
    public int addClip(String path, int clipType) {
        // Same as addClip(String), except that clipType is stored on the new clip before probing.
        // The 60-clip cap and the return codes are identical.
        final String DURING_KEY = "videowh",
                ROTATION_KEY = "rotation",
                APP_KEY = "appver",
                OS_KEY = "os:",
                CPU_NAME_KEY = "cpuname",
                MODEL_KEY = "model",
                ANDROID_KEY = "androidid";

        if (mMediaCollection.clipArray == null) {
            mMediaCollection.clipArray = new ArrayList<MediaClip>();
        } else {
            if (mMediaCollection.clipArray.size() >= 60) {
                // 一个工程中，最多只能有60个clip
                return STATE_COUNT_UP_PHOTO;
            }
        }

        MediaClip clip;
        String prefix = null;// define the file type
        Tools.initNative();
        clip = new MediaClip(outputFilePath, tempDir);
        clip.path = path;
        clip.fileSize = FileUtils.getFileSize(path);
        clip.clipType = clipType;
        mMediaCollection.clipTotalNum += 1;
        prefix = Tools.getFileSuffix(clip.path);
        if (prefix != null) {
            if (prefix.equals("bmp")
                    || prefix.equals("png")
                    || prefix.equals("jpg")
                    || prefix.equals("jpeg")
                    || prefix.equals("3gp")
                    || prefix.equals("mp4")
                    || prefix.equals("m4v")) {
                if (prefix.equals("3gp") || prefix.equals("mp4")
                        || prefix.equals("m4v")) {
                    clip.mediaType = 0;// 0 is video
                    int[] wh = Tools.getVideoRealWidthHeight(clip.path);

                    Tools.checkDisplaySize();

                    boolean videoDisplayOK = true;
                    int videoWidth = wh[0];
                    int videoHeight = wh[1];
                    int displayWidth = FxConfig.maxVideoWidth;
                    int displayHeight = FxConfig.maxVideoHeight;
                    if (videoWidth * videoHeight > displayHeight * displayWidth) {
                        videoDisplayOK = false;
                    }
                    if (!videoDisplayOK) {
                        //将超出的视频宽高传递统计
                        HashMap<String, String> map = new HashMap<String, String>();
                        VideoEditorApplication context = VideoEditorApplication.getInstance();
                        map.put(DURING_KEY, wh[0] + "*" + wh[1]);
                        map.put(ROTATION_KEY, "" + wh[2]);
                        map.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);
                        map.put(APP_KEY, CommonUtil.getVersionName(context));
                        map.put(OS_KEY, CommonUtil.getOsVersion());
                        map.put(CPU_NAME_KEY, CommonUtil.getCpuName());
                        map.put(MODEL_KEY, CommonUtil.getModel());
                        map.put(ANDROID_KEY, CommonUtil.getAndroidId(context));
                        MobclickAgent.onEvent(context, "TOO_BIG_VIDEO_ADD", map);
                        //单个视频素材的参数大于屏幕的参数，可能会对低端手机产生对机的影响
                        return STATE_TOO_BIG;
                    }
                    if (wh[2] % 180 == 0) {
                        clip.video_w = wh[0];
                        clip.video_h = wh[1];
                    } else {
                        clip.video_h = wh[0];
                        clip.video_w = wh[1];
                    }
                    clip.video_w_real = wh[0];
                    clip.video_h_real = wh[1];
                    clip.video_rotate = wh[2];
                    clip.duration = wh[3];
                    if (wh[4] == 0) {
                        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
                    }
                } else {
                    clip.mediaType = 1;// 1 is photo
                    // 图片素材显示时间为2秒
                    clip.duration = 2000;// 2000ms
                    int[] wh_real = MediaInfoHelper.getImageInfo(clip.path);
                    clip.video_w_real = wh_real[0];
                    clip.video_h_real = wh_real[1];
                    clip.video_rotate = wh_real[2];
                    clip.startTime = 0;
                    clip.endTime = 0;
                }
                mMediaCollection.clipArray.add(clip);
                updateIndex();
                return STATE_OK;
            } else {
                return STATE_UNRECOGNIZED_FORMAT;
            }
        }
        return STATE_UNRECOGNIZED_FORMAT;
    }

    /**
     * 创建素材clip
     *
     * @param path
     * @return 创建的文件
     */
    public MediaClip createClip(String path) {
        // Builds and probes a clip exactly like addClipEntity but does not add it to the project.
        // There is no clip-count cap, clipTotalNum is untouched, and updateIndex is not called, so
        // the caller owns the returned clip.
        final String DURING_KEY = "videowh",
                ROTATION_KEY = "rotation",
                APP_KEY = "appver",
                OS_KEY = "os:",
                CPU_NAME_KEY = "cpuname",
                MODEL_KEY = "model",
                ANDROID_KEY = "androidid";
        MediaClip clip;
        String prefix = null;// define the file type
        Tools.initNative();
        clip = new MediaClip(outputFilePath, tempDir);
        clip.path = path;
        clip.fileSize = FileUtils.getFileSize(path);
        prefix = Tools.getFileSuffix(clip.path);
        if (prefix != null) {
            if (prefix.equals("bmp")
                    || prefix.equals("png")
                    || prefix.equals("jpg")
                    || prefix.equals("jpeg")
                    || prefix.equals("3gp")
                    || prefix.equals("mp4")
                    || prefix.equals("m4v")) {
                if (prefix.equals("3gp") || prefix.equals("mp4")
                        || prefix.equals("m4v")) {
                    clip.mediaType = 0;// 0 is video
                    int[] wh = Tools.getVideoRealWidthHeight(clip.path);

                    Tools.checkDisplaySize();
                    boolean videoDisplayOK = true;
                    int videoWidth = wh[0];
                    int videoHeight = wh[1];
                    int displayWidth = FxConfig.maxVideoWidth;
                    int displayHeight = FxConfig.maxVideoHeight;
                    // Area limit as in the add methods; an oversized video is reported and null is
                    // returned.
                    if (videoWidth * videoHeight > displayHeight * displayWidth) {
                        videoDisplayOK = false;
                    }
                    if (!videoDisplayOK) {
                        //将超出的视频宽高传递统计
                        HashMap<String, String> map = new HashMap<String, String>();
                        VideoEditorApplication context = VideoEditorApplication.getInstance();
                        map.put(DURING_KEY, wh[0] + "*" + wh[1]);
                        map.put(ROTATION_KEY, "" + wh[2]);
                        map.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);
                        map.put(APP_KEY, CommonUtil.getVersionName(context));
                        map.put(OS_KEY, CommonUtil.getOsVersion());
                        map.put(CPU_NAME_KEY, CommonUtil.getCpuName());
                        map.put(MODEL_KEY, CommonUtil.getModel());
                        map.put(ANDROID_KEY, CommonUtil.getAndroidId(context));
                        MobclickAgent.onEvent(context, "TOO_BIG_VIDEO_ADD", map);
                        //单个视频素材的参数大于屏幕的参数，可能会对低端手机产生对机的影响
                        return null;
                    }
                    if (wh[2] % 180 == 0) {
                        clip.video_w = wh[0];
                        clip.video_h = wh[1];
                    } else {
                        clip.video_h = wh[0];
                        clip.video_w = wh[1];
                    }
                    clip.video_w_real = wh[0];
                    clip.video_h_real = wh[1];
                    clip.video_rotate = wh[2];
                    clip.duration = wh[3];
                    if (wh[4] == 0) {
                        MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
                    }

                } else {
                    clip.mediaType = 1;// 1 is photo
                    // 图片素材显示时间为2秒
                    clip.duration = 2000;// 2000ms
                    int[] wh_real = MediaInfoHelper.getImageInfo(clip.path);
                    clip.video_w_real = wh_real[0];
                    clip.video_h_real = wh_real[1];
                    clip.video_rotate = wh_real[2];
                    clip.startTime = 0;
                    clip.endTime = 0;
                }
                return clip;
            }
        }
        return null;
    }

    /**
     * 添加图片时判断格式是否支持，并且尺寸过大也不让添加
     *
     * @param path
     * @param type
     * @return
     */
    public int addClip(String path, String type) {
        // Delegates with isVideoChecked false. A video then passes the lighter MediaInfoHelper
        // probe and is verified later on a background thread by initVideoRealClip.
        return addClip(path, type, false);
    }

    /**
     * 编辑界面添加素材
     *
     * @param path
     * @param type 素材类型
     * @return
     */
    public int addClip(String path, String type, boolean isVideoChecked) {
        // Delegates with isUpClipDurtion false.
        return addClip(path, type, isVideoChecked, false);
    }

    /**
     * 编辑界面添加素材
     *
     * @param path
     * @param type 素材类型
     * @return
     */
    public int addClip(String path, String type, boolean isVideoChecked,
                       boolean isUpClipDurtion) {
        // Main editor entry. Limits apply only when clipArray already exists. The checks run in
        // this order: the gif-photo cap, the 60-clip warning, the 500-clip and 60-video caps, then
        // the suffix and probe checks. Only after all of them is the clip built, counted and
        // added.
        int[] wh = null;
        if (mMediaCollection.clipArray == null) {
            mMediaCollection.clipArray = new ArrayList<MediaClip>();
        } else {
            // When the chooser is in gif_photo mode and exactly 50 clips exist, a toast is shown
            // and 0, the value of STATE_OK, is returned without adding the clip.
            if (!TextUtils.isEmpty(EditorChooseActivityTab.chooseType)) {
                if (EditorChooseActivityTab.chooseType.equals("gif_photo")) {
                    if (mMediaCollection.clipArray.size() == 50) {
                        ToastUtil.show(R.string.add_more_than_50, -1, 1);
                        return 0;
                    }
                }
            }
            // Reaching exactly 60 clips only shows a warning and logs an event; the add continues.
            if (mMediaCollection.clipArray.size() == 60) {
                ToastUtil.show(R.string.add_clip_memory_warn_tip, -1, 1);
                MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_CLIP_ALBUM_NUMBER_GT_100");
            }
            // Images are limited to 500 clips in total. Any other type also needs fewer than 60
            // video clips, as counted by getClipsSize("video").
            if (type.equals("image")) {
                if (mMediaCollection.clipArray.size() >= 500) {
                    // 一个工程中，最多只能有500个clip
                    return STATE_COUNT_UP_PHOTO;
                }
            } else {
                if (mMediaCollection.clipArray.size() >= 500) {
                    // 一个工程中，最多只能有500个clip
                    return STATE_COUNT_UP_PHOTO;
                }
                if (getClipsSize("video") >= 60) {
                    // 一个工程中，最多只能有60个视频
                    return STATE_COUNT_UP_VIDEO;
                }
            }
        }

        // A checked add initialises native helpers only for the first clip of an empty project,
        // before checkVideoTypeWH may probe with Tools.
        if (isVideoChecked) {
            if (mMediaCollection.clipArray == null
                    || mMediaCollection.clipArray.size() == 0) {
                Tools.initNative();
            }
        }
        // A null suffix is unrecognized. Every later branch compares the suffix exactly and
        // case-sensitively.
        String suffix = Tools.getFileSuffix(path);
        if (suffix == null) {
            return STATE_UNRECOGNIZED_FORMAT;
        }
        // Type "video" accepts only 3gp, mp4 and m4v, and type "image" only bmp, png, jpg and
        // jpeg; each returns STATE_FORMAT_ERROR otherwise. Any other type accepts all seven
        // suffixes and returns STATE_NOSUPPORT_FORMAT for the rest. Only video suffixes fill wh
        // through checkVideoTypeWH, so images reach initMediaClip with wh null.
        if ("video".equals(type)) {
            if (suffix.equals("3gp") || suffix.equals("mp4")
                    || suffix.equals("m4v")) {
                wh = new int[6];
                int info = checkVideoTypeWH(path, wh, isVideoChecked, isUpClipDurtion);
                if (info != STATE_OK) {
                    return info;
                }
            } else {
                return STATE_FORMAT_ERROR;
            }
        } else if ("image".equals(type)) {
            if (suffix.equals("bmp") || suffix.equals("png")
                    || suffix.equals("jpg") || suffix.equals("jpeg")) {
                // 图片格式支持
            } else {

                return STATE_FORMAT_ERROR;
            }
        } else {
            if (suffix.equals("bmp") || suffix.equals("png")
                    || suffix.equals("jpg") || suffix.equals("jpeg")
                    || suffix.equals("3gp") || suffix.equals("mp4")
                    || suffix.equals("m4v")) {
                if (suffix.equals("3gp") || suffix.equals("mp4")
                        || suffix.equals("m4v")) {
                    wh = new int[6];
                    int info = checkVideoTypeWH(path, wh, isVideoChecked, isUpClipDurtion);
                    if (info != STATE_OK) {
                        return info;
                    }
                }
            } else {
                return STATE_NOSUPPORT_FORMAT;
            }
        }

        MediaClip clip = null;
        // The clip kind passed on comes from SystemUtility.isSupVideoFormat, not from type. A
        // mixed-type add therefore still builds a video clip for a video suffix.
        if (SystemUtility.isSupVideoFormat(suffix)) {
            clip = initMediaClip(path, "video", wh, isVideoChecked);
        } else {
            clip = initMediaClip(path, "image", wh, isVideoChecked);
        }

        // initMediaClip returns null only when it probes a video itself in checked mode and the
        // encoder check fails. The project is left unchanged in that case.
        if (clip == null) {
            return STATE_UNRECOGNIZED_FORMAT;
        }
        // On this path clipTotalNum is counted only after the clip has been accepted.
        mMediaCollection.clipTotalNum += 1;
        mMediaCollection.clipArray.add(clip);
        updateIndex();
        return STATE_OK;
    }

    /**
     * 检查视频文件大小，并将视频信息写入wh
     *
     * @param path
     * @param wh
     * @param isVideoChecked
     * @return
     */
    private int checkVideoTypeWH(String path, int[] wh,
                                 boolean isVideoChecked, boolean isUpClipDurtion) {
        // Validates a video before it is added and copies its probe data into wh. With
        // FxConfig.deferExportBmpCheck off, BMP-export support is tested first and a failure
        // returns STATE_TOO_BIG at once. With it on, the test runs only for videos above the
        // export area limit checked below.
        boolean ExportBMP = false;

        if (!FxConfig.deferExportBmpCheck) {
            ExportBMP = CommonUtil.isSupportExportBmp(path);//视频是否支持导出BMP
            if (!ExportBMP) {
                //将超出的视频宽高传递统计
                HashMap<String, String> map = new HashMap<String, String>();
                VideoEditorApplication context = VideoEditorApplication.getInstance();
                map.put("maxwh", FxConfig.maxExportWidth + "*" + FxConfig.maxExportHeight);
                map.put("appver", CommonUtil.getVersionName(context));
                map.put("os:", CommonUtil.getOsVersion());
                map.put("cpuname", CommonUtil.getCpuName());
                map.put("model", CommonUtil.getModel());
                map.put("androidid", CommonUtil.getAndroidId(context));
                String videoIsSupportedOrNot = "false";
                map.put("videoIsSupportedOrNot", videoIsSupportedOrNot);
                MobclickAgent.onEvent(context, "TOO_BIG_VIDEO_ADD_NOTBMP", map.toString());
                return STATE_TOO_BIG;// 一个帧的宽高超过了视频导出时生成帧所支持的宽高
            }
        }

        // A checked add probes with Tools and also requires SystemUtility.isSupportVideoEnFormat.
        // An unchecked add uses MediaInfoHelper.getVideoInfo and treats a negative width as an
        // unreadable file.
        int[] realWh;
        if (isVideoChecked) {
            realWh = Tools.getVideoRealWidthHeight(path);
            if (!SystemUtility.isSupportVideoEnFormat(path, realWh)) {
                return STATE_UNRECOGNIZED_FORMAT;
            }
        } else {
            realWh = MediaInfoHelper.getVideoInfo(path);
            if (realWh[0] < 0) {
                return STATE_UNRECOGNIZED_FORMAT;
            }
        }

        //将视频信息复制到传入的数组中，最后一位不复制
        System.arraycopy(realWh, 0, wh, 0, realWh.length - 1);
        // The first realWh.length - 1 probe values were copied into wh, so wh must be at least
        // that long; callers pass int[6]. The export limit adds 8 to each side: with a 1920x1080
        // export maximum the bound is 1928*1088 = 2,097,664. A 3840x2160 video (8,294,400) is
        // therefore refused when BMP export is unsupported. When the check was not deferred,
        // ExportBMP is already true here, so only deferred mode can refuse at this step.
        if (wh[0] * wh[1] > ((FxConfig.maxExportHeight + 8) * (FxConfig.maxExportWidth + 8))
                && (FxConfig.deferExportBmpCheck ? !CommonUtil.isSupportExportBmp(path) : !ExportBMP)) {
            //视频文件过大且不支持导出为bmp
            //将超出的视频宽高传递统计
            HashMap<String, String> map = new HashMap<String, String>();
            VideoEditorApplication context = VideoEditorApplication.getInstance();
            map.put("videowh", wh[0] + "*" + wh[1]);
            map.put("rotation", "" + wh[2]);
            map.put("maxwh", FxConfig.maxExportWidth + "*" + FxConfig.maxExportHeight);
            map.put("appver", CommonUtil.getVersionName(context));
            map.put("os:", CommonUtil.getOsVersion());
            map.put("cpuname", CommonUtil.getCpuName());
            map.put("model", CommonUtil.getModel());
            map.put("androidid", CommonUtil.getAndroidId(context));
            MobclickAgent.onEvent(context, "TOO_BIG_VIDEO_ADD", map.toString());
            return STATE_TOO_BIG;//一个帧的宽高超过了视频导出时生成帧所支持的宽高
        }
        if (!isUpClipDurtion) {
            int mMd = Math.min(wh[0], wh[1]);
            int c_index = FxConfig.outputSizeIndex;
        }
        return STATE_OK;
    }

    /**
     * 实例化MediaClip
     *
     * @param path
     * @param type
     * @param wh
     * @param isVideoChecked
     * @return
     */
    private MediaClip initMediaClip(String path, String type, int[] wh,
                                    boolean isVideoChecked) {
        // Builds a clip for a file that has already passed addClip's checks. Videos reuse wh when
        // it is given and probe here otherwise. Photos get the fixed 2000 ms length and a cached
        // scaled copy.
        MediaClip clip;
        clip = new MediaClip(outputFilePath, tempDir);
        clip.path = path;
        clip.fileSize = FileUtils.getFileSize(path);

        if ("video".equals(type)) {
            clip.mediaType = 0;// 0 is video
            // Without probe data the video is probed here. In checked mode an encoder-unsupported
            // file makes the method return null; the unchecked probe has no rejection path.
            if (wh == null || wh.length == 0) {
                if (isVideoChecked) {
                    wh = Tools.getVideoRealWidthHeight(path);
                    if (!SystemUtility.isSupportVideoEnFormat(clip.path, wh)) {
                        return null;
                    }
                } else {
                    wh = MediaInfoHelper.getVideoInfo(path);
                }
            }
            // Same rotation rule as the add methods: a rotation not divisible by 180 swaps width
            // and height for video_w and video_h.
            if (wh[2] % 180 == 0) {
                clip.video_w = wh[0];
                clip.video_h = wh[1];
            } else {
                clip.video_h = wh[0];
                clip.video_w = wh[1];
            }
            clip.video_w_real = wh[0];
            clip.video_h_real = wh[1];
            clip.video_rotate = wh[2];
            clip.duration = wh[3];
            if (wh[4] == 0) {
                MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "ADD_VIDEO_HAS_NOT_AUDIO");
            }
            // An unchecked video is added at once with the light probe data and verified in the
            // background. initVideoRealClip may later overwrite its sizes or remove it from the
            // project.
            if (!isVideoChecked) {
                initVideoRealClip(clip);
            }
        } else if ("image".equals(type)) {
            clip.mediaType = 1;// 1 is photo
            // 图片素材显示时间为2秒
            clip.duration = 2000;// 2000ms
            // Photo sizes and rotation come from the source image. updateCacheImageInfo may then
            // replace the rotation with the cached file's when a cache file already exists.
            int[] wh_real = MediaInfoHelper.getImageInfo(clip.path);

            clip.video_w_real = wh_real[0];
            clip.video_h_real = wh_real[1];
            clip.video_rotate = wh_real[2];
            clip.startTime = 0;
            clip.endTime = 0;

            updateCacheImageInfo(clip);
        }
        return clip;
    }

    // 在后台线程中读取视频真实信息，不支持的视频会被移除
    private void initVideoRealClip(final MediaClip clip) {
        // Each check takes a ticket from isPrcVideoRel. Example: two videos added quickly get
        // tickets 1 and 2. When ticket 1 finishes, 1 >= 2 is false and the counter stays 2. When
        // ticket 2 finishes, the counter drops to 0.
        isPrcVideoRel++;
        final int prcVideRel = isPrcVideoRel;
        // The thread captures this database and the clip object, so its results are written onto
        // the same MediaClip that sits in clipArray.
        Thread prc = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lock is a static string constant, so checks from every MediaDatabase
                    // instance run through this block one at a time.
                    synchronized (SERIALIZABLE_EXTRA) {
                        // Native helpers are initialised when the project has at most one clip,
                        // before the Tools probe.
                        if (mMediaCollection.clipArray == null
                                || mMediaCollection.clipArray.size() <= 1) {
                            Tools.initNative();
                        }
                        int[] wh = Tools.getVideoRealWidthHeight(clip.path);
                        // An unsupported video is removed from the project by its path, on the
                        // main thread, which also reads and edits clipArray.
                        // onVideoClipChecked is then called with 0 and a ClipRemovedEvent is
                        // posted so views can refresh.
                        if (!SystemUtility.isSupportVideoEnFormat(clip.path, wh)) {
                            // The counter is released before the removal is posted, so a failed
                            // check still clears it when it is the newest.
                            if (prcVideRel >= isPrcVideoRel) {
                                isPrcVideoRel = 0;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    deleteClip(clip.path);
                                    VideoEditorApplication.getInstance().onVideoClipChecked(0, clip);
                                    EventBus.getDefault().post(new ClipRemovedEvent());
                                }
                            });
                            return;
                        }
                        // A supported video gets its real sizes, rotation and duration from this
                        // thread, replacing the light probe's values. The application is then told
                        // with code 1.
                        if (wh[2] % 180 == 0) {
                            clip.video_w = wh[0];
                            clip.video_h = wh[1];
                        } else {
                            clip.video_h = wh[0];
                            clip.video_w = wh[1];
                        }
                        clip.video_w_real = wh[0];
                        clip.video_h_real = wh[1];
                        clip.video_rotate = wh[2];
                        clip.duration = wh[3];
                        if (prcVideRel >= isPrcVideoRel) {
                            isPrcVideoRel = 0;
                        }
                        VideoEditorApplication.getInstance().onVideoClipChecked(1, clip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        prc.start();
    }


    private void updateCacheImageInfo(MediaClip clip) {
        // Cache jobs are keyed by this cache path, so clips whose source paths yield the same
        // cache path share one job and one cache file.
        clip.cacheImagePath = PathConfig.getCacheImagePath(clip.path);
        // When a cache file is already on disk, its size is read at once on this thread; otherwise
        // a background job writes it.
        if (!FileUtils.isFileExist(clip.cacheImagePath)) {
            final String cacheImagePath = clip.cacheImagePath;
            // cacheImageHashMap holds one pending job per cache path, mapped to the clip that
            // started it. isCachePictrueFinished reports done when the map is empty.
            if (cacheImageHashMap == null) {
                cacheImageHashMap = new HashMap<String, MediaClip>();
            }
            // Only the first clip for a cache path starts a thread. A later clip with the same
            // path, arriving while that job is pending, waits in samePathImageArr and gets the
            // result when the job ends.
            if (!cacheImageHashMap.containsKey(cacheImagePath)) {
                cacheImageHashMap.put(cacheImagePath, clip);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // All cache threads started by this database lock syncCacheFlag, so
                            // decodes and writes run one at a time.
                            synchronized (syncCacheFlag) {
                                // The job looks up its clip again under the lock. If
                                // clearCachePictrueFinished emptied the map meanwhile, the clip is
                                // missing and the job returns without writing anything.
                                if (cacheImageHashMap == null
                                        || cacheImagePath == null) {
                                    if (cacheImageHashMap != null
                                            && cacheImageHashMap.containsKey(cacheImagePath)) {
                                        cacheImageHashMap.remove(cacheImagePath);
                                    }
                                    return;
                                }
                                MediaClip clip1 = cacheImageHashMap.get(cacheImagePath);
                                if (clip1 == null) {
                                    if (cacheImageHashMap != null
                                            && cacheImageHashMap.containsKey(cacheImagePath)) {
                                        cacheImageHashMap.remove(cacheImagePath);
                                    }
                                    return;
                                }
                                // The result is {1 on success, cached width, cached height}; any
                                // other first value means failure.
                                int[] isSaveSuc = saveImageToFile(clip1);
                                // On success, the cached size goes on the starting clip and on
                                // every waiting clip with the same cache path (compared ignoring
                                // case). The job's map entry is then removed.
                                if (isSaveSuc[0] == 1) {
                                    clip1.video_w_real_cache_image = isSaveSuc[1];
                                    clip1.video_h_real_cache_image = isSaveSuc[2];
                                    cacheImageHashMap.remove(cacheImagePath);
                                    if (samePathImageArr != null) {
                                        if (samePathImageArr.size() > 0) {
                                            // Walks samePathImageArr backwards so that remove(i)
                                            // does not shift entries not yet visited.
                                            for (int i = samePathImageArr.size() - 1; i >= 0; i--) {
                                                MediaClip clip2 = samePathImageArr.get(i);
                                                if (clip2 != null) {
                                                    if (clip2.cacheImagePath != null
                                                            && clip2.cacheImagePath.
                                                            equalsIgnoreCase(cacheImagePath)) {
                                                        clip2.video_w_real_cache_image = isSaveSuc[1];
                                                        clip2.video_h_real_cache_image = isSaveSuc[2];
                                                        samePathImageArr.remove(i);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // On failure, cacheImagePath is cleared on the starting clip
                                    // and on every waiting clip with the same path, so none of
                                    // them refers to a file that was not written.
                                    clip1.cacheImagePath = null;
                                    cacheImageHashMap.remove(cacheImagePath);
                                    if (samePathImageArr != null) {
                                        if (samePathImageArr.size() > 0) {
                                            for (int i = samePathImageArr.size() - 1; i >= 0; i--) {
                                                MediaClip clip2 = samePathImageArr.get(i);
                                                if (clip2 != null) {
                                                    if (clip2.cacheImagePath != null
                                                            && clip2.cacheImagePath.
                                                            equalsIgnoreCase(cacheImagePath)) {
                                                        clip2.cacheImagePath = null;
                                                        samePathImageArr.remove(i);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The map entry is dropped on any exception, so isCachePictrueFinished
                            // can still become true.
                            if (cacheImageHashMap != null
                                    && cacheImageHashMap.containsKey(cacheImagePath)) {
                                cacheImageHashMap.remove(cacheImagePath);
                            }
                            e.printStackTrace();
                        }
                    }
                })
                        .start();
            } else {
                // A clip that arrives while its cache path is pending is only queued; no second
                // thread is started.
                if (samePathImageArr == null) {
                    samePathImageArr = new ArrayList<MediaClip>();
                }
                samePathImageArr.add(clip);
            }
        } else {
            // For an existing cache file, its width, height and rotation are read, and the
            // rotation replaces the source image's value.
            int[] wh_real = MediaInfoHelper.getImageInfo(clip.cacheImagePath);
            clip.video_rotate = wh_real[2];
            clip.video_w_real_cache_image = wh_real[0];
            clip.video_h_real_cache_image = wh_real[1];
            LogUtil.debug(TAG, "CacheImage afterWidth-2:" + clip.video_w_real_cache_image + " afterHeight-2:" + clip.video_h_real_cache_image);
        }
    }

    /**
     * 图片缓存本地文件
     *
     * @param clip
     * @return {是否成功, 缓存图宽, 缓存图高}
     */
    private int[] saveImageToFile(MediaClip clip) {
        // Decodes the source with the sample size from getCacheImageDownSampleSize, then scales to
        // the exact target when the decoded width differs; BitmapFactory may round inSampleSize
        // down to a power of two, which that scaling corrects. The result is saved through
        // savePngToFile for a png source and saveJpgToFile otherwise, at quality 85 with the
        // clip's rotation, and the bitmaps are recycled. The default {0, 1, 1} is returned on a
        // null decode or any exception.
        int[] is = {0, 1, 1};
        int[] whAfte;
        try {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            whAfte = getCacheImageDownSampleSize(clip.video_w_real, clip.video_h_real);
            options.inSampleSize = whAfte[0];
            bitmap = BitmapFactory.decodeFile(clip.path, options);
            if (bitmap != null) {
                // Only the width is compared; when it matches, the decoded bitmap is saved as it
                // is.
                if (bitmap.getWidth() != whAfte[1]) {
                    Bitmap bcNewImage = Bitmap.createScaledBitmap(bitmap, whAfte[1], whAfte[2],
                            true);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = bcNewImage;
                }
            }
            if (bitmap != null) {
                int compressQuality = 85;
                if (FileUtils.getFileExtension(clip.path).equalsIgnoreCase("png")) {
                    FileUtils.savePngToFile(bitmap, clip.cacheImagePath, compressQuality, clip.video_rotate);
                } else {
                    FileUtils.saveJpgToFile(bitmap, clip.cacheImagePath, compressQuality, clip.video_rotate);
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                System.gc();
            } else {
                return is;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return is;
        }
        is[0] = 1;
        // The reported size is the planned target, not a measurement of the written file.
        is[1] = whAfte[1];
        is[2] = whAfte[2];
        return is;
    }

    /**
     * 根据图片宽高比例缩放
     *
     * @param width
     * @param height
     * @return {采样率, 缩放后宽, 缩放后高}
     */
    private int[] getCacheImageDownSampleSize(int width, int height) {
        // Works in long-side and short-side terms. ow and oh are the image's long and short sides;
        // bw and bh are the project output size clamped to the screen. The sample size is the
        // larger of floor(ow/bw) and floor(oh/bh), with a minimum of 1.
        int ow = Math.max(width, height);
        int oh = Math.min(width, height);
        int screenMax = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        int screenMin = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        // The returned array is {sample size, target width, target height}, starting at {1, 1, 1}.
        int[] sampleSizeOption = new int[]{1, 1, 1};
        int outputW = FxConfig.getOutputSize(true);//获取工程的配置
        int outputH = FxConfig.getOutputSize(false);
        int bw = Math.max(outputW, outputH);
        int bh = Math.min(outputW, outputH);
        bw = Math.min(bw, screenMax);
        bh = Math.min(bh, screenMin);
        int bwScale = 1;
        // A zero bound would divide by zero, so the scale stays 1 in that case.
        if (bw > 0) {
            bwScale = (int) ((float) ow * 1f / (float) bw);
        }
        if (bwScale == 0) {
            bwScale = 1;
        }
        int bhScale = 1;
        if (bh > 0) {
            bhScale = (int) ((float) oh * 1f / (float) bh);
        }
        if (bhScale == 0) {
            bhScale = 1;
        }

        // Example: a 4000x3000 photo with bounds 1920x1080 gives floor(4000/1920) = 2 and
        // floor(3000/1080) = 2, so the sample size is 2.
        sampleSizeOption[0] = Math.max(bwScale, bhScale);

        // Target choice: if the sampled short side still reaches bh, the short side becomes bh and
        // the long side follows the aspect ratio. For the 4000x3000 photo, 3000/2 = 1500 >= 1080,
        // giving 1440x1080. Otherwise, if the sampled long side reaches bw, the long side becomes
        // bw.
        if (bh <= oh / sampleSizeOption[0]) {
            sampleSizeOption[2] = bh;
            sampleSizeOption[1] = bh * ow / oh;
        } else if (bw <= ow / sampleSizeOption[0]) {
            sampleSizeOption[1] = bw;
            sampleSizeOption[2] = bw * oh / ow;
        } else {
            // Otherwise both sampled sides are below the bounds and the sampled size is kept.
            // Example: a 1000x800 photo with bounds 1920x1080 has sample size 1 and target
            // 1000x800.
            if (bw > ow / sampleSizeOption[0]) {
                sampleSizeOption[1] = ow / sampleSizeOption[0];
                sampleSizeOption[2] = ow / sampleSizeOption[0] * oh / ow;
            }
        }
        // Portrait images get the target swapped back, so width and height match the original
        // orientation.
        if (width < height) {
            int tmpw = sampleSizeOption[1];
            sampleSizeOption[1] = sampleSizeOption[2];
            sampleSizeOption[2] = tmpw;
        }
        return sampleSizeOption;
    }

    /**
     * 用指定素材替换全部素材
     *
     * @param clip 素材
     */
    public void addClip(MediaClip clip) {
        // Replaces the whole project with this one clip. clipArray must already exist, and indexes
        // are not renumbered.
        mMediaCollection.clipArray.clear();
        mMediaCollection.clipArray.add(clip);
    }

    /**
     * 添加素材clip
     *
     * @param path     path
     * @param count    即将添加的素材数量
     * @param type     类型
     * @return 返回值
     */
    public int addClip(String path, int count, int type) {
        // Batch variant: count is the number of files about to be added, so the cap is checked for
        // the whole batch. Example: with 495 clips and count 5, 495 + 5 = 500 reaches the limit
        // and STATE_COUNT_UP_PHOTO is returned.
        if (mMediaCollection.clipArray == null) {
            mMediaCollection.clipArray = new ArrayList<MediaClip>();
        } else {
            if (mMediaCollection.clipArray.size() + count >= 500) {
                // 一个工程中，最多只能有500个clip
                return STATE_COUNT_UP_PHOTO;
            }
        }

        MediaClip clip;
        String prefix = null;// define the file type

        // Unlike the other add methods, this one does not call Tools.initNative before probing.
        clip = new MediaClip(outputFilePath, tempDir);
        clip.path = path;
        clip.fileSize = FileUtils.getFileSize(path);
        clip.clipType = type;
        mMediaCollection.clipTotalNum += 1;
        prefix = Tools.getFileSuffix(clip.path);
        // Any non-null suffix other than 3gp, mp4 or m4v is taken as a photo; this overload has no
        // list of accepted image suffixes.
        if (prefix != null) {

            if (prefix.equals("3gp") || prefix.equals("mp4")
                    || prefix.equals("m4v")) {
                clip.mediaType = 0;// 0 is video
                int[] wh = Tools.getVideoRealWidthHeight(clip.path);

                boolean videoDisplayOK = true;
                int videoWidth = wh[0];
                int videoHeight = wh[1];

                int displayWidth = FxConfig.maxVideoWidth;
                int displayHeight = FxConfig.maxVideoHeight;
                // Same area limit as addClip(String).
                if (videoWidth * videoHeight > displayHeight * displayWidth) {
                    videoDisplayOK = false;
                }
                if (!videoDisplayOK) {
                    //将超出的视频宽高传递统计
                    final String DURING_KEY = "videowh",
                            ROTATION_KEY = "rotation",
                            APP_KEY = "appver",
                            OS_KEY = "os:",
                            CPU_NAME_KEY = "cpuname",
                            MODEL_KEY = "model",
                            ANDROID_KEY = "androidid";
                    HashMap<String, String> map = new HashMap<String, String>();
                    VideoEditorApplication context = VideoEditorApplication.getInstance();
                    map.put(DURING_KEY, wh[0] + "*" + wh[1]);
                    map.put(ROTATION_KEY, "" + wh[2]);
                    map.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);
                    map.put(APP_KEY, CommonUtil.getVersionName(context));
                    map.put(OS_KEY, CommonUtil.getOsVersion());
                    map.put(CPU_NAME_KEY, CommonUtil.getCpuName());
                    map.put(MODEL_KEY, CommonUtil.getModel());
                    map.put(ANDROID_KEY, CommonUtil.getAndroidId(context));
                    MobclickAgent.onEvent(context, "TOO_BIG_VIDEO_ADD", map);
                    //单个视频素材的参数大于屏幕的参数，可能会对低端手机产生对机的影响
                    return STATE_TOO_BIG;
                }
                if (wh[2] % 180 == 0) {
                    clip.video_w = wh[0];
                    clip.video_h = wh[1];
                } else {
                    clip.video_h = wh[0];
                    clip.video_w = wh[1];
                }
                clip.video_w_real = wh[0];
                clip.video_h_real = wh[1];
                clip.video_rotate = wh[2];
                clip.duration = wh[3];
                // Here a video whose probe value at index 4 is 0 is refused with
                // STATE_NOSUPPORT_FORMAT instead of only being reported, and the clip is not
                // added.
                if (wh[4] == 0) {
                    return STATE_NOSUPPORT_FORMAT;
                }

            } else {
                clip.mediaType = 1;// 1 is photo
                // 图片素材显示时间为2秒
                clip.duration = 2000;// 2000ms
                int[] wh_real = MediaInfoHelper.getImageInfo(clip.path);
                clip.video_w_real = wh_real[0];
                clip.video_h_real = wh_real[1];
                clip.video_rotate = wh_real[2];
                clip.startTime = 0;
                clip.endTime = 0;
            }
            mMediaCollection.clipArray.add(clip);
            updateIndex();
            return STATE_OK;
        }
        return STATE_UNRECOGNIZED_FORMAT;
    }

    /**
     * 替换素材
     *
     * @param index index
     * @param clip  clip
     */
    public void resetClip(int index, MediaClip clip) {
        // An out-of-range index is ignored, but updateIndex still runs.
        if (mMediaCollection.clipArray == null) {
            return;
        }
        if (index >= 0 && index < mMediaCollection.clipArray.size()) {
            mMediaCollection.clipArray.set(index, clip);
        }
        updateIndex();
    }

    /**
     * 删除素材
     *
     * @param index 素材序号
     */
    public void deleteClip(int index) {
        if (mMediaCollection.clipArray == null) {
            return;
        }
        // An out-of-range index removes nothing; indexes are renumbered either way.
        if (index < mMediaCollection.clipArray.size() && index >= 0) {
            mMediaCollection.clipArray.remove(index);
        }
        updateIndex();
    }

    public void deleteClip(String path) {
        if (mMediaCollection.clipArray == null) {
            return;
        }
        // Removes only the first clip whose path matches. The break is needed because the for-each
        // iterator could throw ConcurrentModificationException on its next step after a removal.
        for (MediaClip clip : mMediaCollection.clipArray) {
            if (clip.path == path) {
                mMediaCollection.clipArray.remove(clip);
                break;
            }
        }
        updateIndex();
    }

    /**
     * 进行素材的位置互换
     *
     * @param src Left path
     * @param dst Right path
     */
    public void swapClip(String src, String dst) {
        if (mMediaCollection.clipArray == null) {
            return;
        }
        // Both paths must be present, because indexOf(null) gives -1 and Collections.swap then
        // throws. If a path occurs more than once, the last match is used, since the loops do not
        // break.
        MediaClip tmpClip1 = null, tmpClip2 = null;
        for (MediaClip clip : mMediaCollection.clipArray) {
            if (clip.path == src) {
                tmpClip1 = clip;
            }
        }
        for (MediaClip clip : mMediaCollection.clipArray) {
            if (clip.path == dst) {
                tmpClip2 = clip;
            }
        }
        int index1 = mMediaCollection.clipArray.indexOf(tmpClip1);
        int index2 = mMediaCollection.clipArray.indexOf(tmpClip2);
        Collections.swap(mMediaCollection.clipArray, index1, index2);
        updateIndex();
    }

    // 刷新所有的clip的序号，从0开始排序，片头片尾追加素材不参与
    public void updateIndex() {
        // Append clips keep their own markers (-1 for head, -2 for tail, from addClipAppend) and
        // are skipped. Example: [head, A, B, tail] gives A index 0 and B index 1.
        if (mMediaCollection.clipArray == null) {
            return;
        }
        int index = 0;
        for (MediaClip clip : mMediaCollection.clipArray) {
            if (clip.isAppendClip) {
                continue;
            }
            clip.index = index++;
        }
    }

    /**
     * 获取当前需要播放的Clip
     *
     * @return MediaClip
     */
    public MediaClip getCurrentClip() {
        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return null;
        }
        // A cursor at or past the end wraps back to the first clip instead of failing; a negative
        // cursor is not corrected.
        if (mPlayIndex >= mMediaCollection.clipArray.size()) {
            mPlayIndex = 0;
        }
        return mMediaCollection.clipArray.get(mPlayIndex);
    }

    /**
     * 设置当前需要播放的Clip
     */
    public void setCurrentClip(int clipIndex) {
        mPlayIndex = clipIndex;
    }

    /**
     * 设置下一个需要播放的Clip
     */
    public void setToNextClip() {
        mPlayIndex++;
    }

    /**
     * 获取当前clip序列中去第几个
     */
    public int getCurrentClipIndex() {
        return mPlayIndex;
    }

    /**
     * get video clip data
     *
     * @return clip data array list
     */
    public ArrayList<MediaClip> getClipArray() {
        return mMediaCollection.clipArray;
    }

    public void setClipArray(ArrayList<MediaClip> arrayList) {
        mMediaCollection.clipArray = arrayList;
    }

    /**
     * 设置显示宽高，宽高取8的倍数
     *
     * @param display_width  display_width
     * @param display_height display_height
     */
    public void setDisplaySize(int display_width, int display_height) {
        // Both sides are rounded down to a multiple of 8: 1087x605 becomes 1080x600, and any side
        // under 8 becomes 0.
        int temptm = display_width % 8;
        display_width = display_width - temptm;
        temptm = display_height % 8;
        display_height = display_height - temptm;
        mMediaCollection.display_width = display_width;
        mMediaCollection.display_height = display_height;
    }

    /**
     * 获取display_width
     *
     * @return display_width display_width
     */
    public int getDisplayWidth() {
        return mMediaCollection.display_width;
    }

    /**
     * get display_height
     *
     * @return display_height
     */
    public int getDisplayHeight() {
        return mMediaCollection.display_height;
    }

    /**
     * 添加一个音频文件对象
     *
     * @param soundEntity
     */
    public void addSoundEntity(SoundEntity soundEntity) {

        // The order of steps matters. With isVideosMute on, the new sound's level is saved in
        // musicset_video_tmp and zeroed. Then, unless FxConfig.independentMusicVolume is set, it
        // is overwritten with the first music entry's musicset_video, or the first voice entry's
        // if there is no music, so the new entry follows the existing level. Finally the list is
        // re-sorted by gVideoStartTime.
        if (mMediaCollection.soundList == null) {
            mMediaCollection.soundList = new ArrayList<SoundEntity>();
        }
        if (isVideosMute) {
            soundEntity.musicset_video_tmp = soundEntity.musicset_video;
            soundEntity.musicset_video = 0;
        }
        if (!FxConfig.independentMusicVolume) {
            if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
                soundEntity.musicset_video = getSoundList().get(0).musicset_video;
            } else if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
                soundEntity.musicset_video = getVoiceList().get(0).musicset_video;
            }
        }
        mMediaCollection.soundList.add(soundEntity);
        Comparator<SoundEntity> comparator = new Comparator<SoundEntity>() {

            @Override
            public int compare(SoundEntity lhs, SoundEntity rhs) {
                return Integer.valueOf(lhs.gVideoStartTime).compareTo(Integer.valueOf(rhs.gVideoStartTime));
            }

        };
        // 重排序
        Collections.sort(mMediaCollection.soundList, comparator);
    }

    // 返回背景音乐的视频，由开始时间从小到大排序
    public ArrayList<SoundEntity> getSoundList() {
        // May be null until a sound is added. addSoundEntity keeps the list sorted by
        // gVideoStartTime, while addClipAudio only appends.
        return mMediaCollection.soundList;
    }

    public void setSoundList(ArrayList<SoundEntity> arrayList) {
        mMediaCollection.soundList = arrayList;
    }

    /**
     * Sums the timeline spans (gVideoEndTime - gVideoStartTime) of all music entries; returns 0
     * when the list is null.
     */
    public int getSoundsClipsTotalDuration() {
        int duration = 0;
        ArrayList<SoundEntity> soundlist = mMediaCollection.soundList;
        if (soundlist == null) {
            return 0;
        }
        for (SoundEntity soundClip : mMediaCollection.soundList) {
            duration += soundClip.gVideoEndTime - soundClip.gVideoStartTime;
        }
        return duration;
    }

    //获取配乐真实的播放时长
    public int getRealClipsTotalDuration() {
        // For each entry, counts the trimmed length end_time - start_time, capped at what the file
        // holds after start_time. Example: start 2000, end 12000 and duration 8000 give 10000,
        // which is more than 6000, so 6000 is added.
        int duration = 0, real_duration = 0;
        ArrayList<SoundEntity> soundlist = mMediaCollection.soundList;
        if (soundlist == null) {
            return 0;
        }
        for (SoundEntity soundClip : mMediaCollection.soundList) {
            real_duration = (int) (soundClip.end_time - soundClip.start_time);
            if (real_duration > soundClip.duration - soundClip.start_time) {
                duration += soundClip.duration - soundClip.start_time;
            } else {
                duration += soundClip.end_time - soundClip.start_time;
            }
        }
        return duration;
    }

    /**
     * Rebuilds the sounds taken from the clips' own audio. Existing camera sounds are dropped and
     * the first entry's level is remembered. Then each clip with a videoSound gets a new camera
     * sound covering its slot on the timeline. Finally the remembered level is put back on the
     * first sound.
     */
    public void addCameraClipAudio() {
        if (!isCameraAudio) {
            return;
        }
        isCameraAudio = false;
        SoundEntity soundTmp;
        ArrayList<SoundEntity> tmpSoundList = new ArrayList<SoundEntity>();
        SoundEntity soundEntity;
        int musicset_video = -1;
        if (mMediaCollection.soundList != null) {
            for (SoundEntity soundClip : mMediaCollection.soundList) {
                // The level is taken from the first entry of the old list, camera or not, before
                // camera entries are filtered out.
                if (musicset_video == -1) {
                    musicset_video = soundClip.musicset_video;
                }
                if (!soundClip.isCamera) {
                    tmpSoundList.add(soundClip);
                }
            }
        }
        mMediaCollection.soundList = tmpSoundList;
        if (mMediaCollection.clipArray != null) {
            int durationClip = 0;
            for (MediaClip clip : mMediaCollection.clipArray) {
                soundEntity = clip.videoSound;
                if (soundEntity != null) {
                    isCameraAudio = true;
                    // The new sound spans durationClip to durationClip + clip.duration - 1, using
                    // the clip's full duration. It is appended without re-sorting.
                    addClipAudio(soundEntity.name,
                            soundEntity.path,
                            soundEntity.start_time,
                            soundEntity.end_time,
                            soundEntity.duration, true, durationClip,
                            durationClip + clip.duration - 1, true, false);
                }
                // durationClip advances by each clip's timeline length. A photo adds its duration
                // plus, when its index is above 0 and it has a transition, the transition's
                // seconds times 1000. A video adds endTime - startTime, or its full duration when
                // both are 0. Example: a 2000 ms photo at index 1 with a 0.5 s transition adds
                // 2500.
                if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    durationClip += clip.duration;
                    if (clip.index > 0) {
                        // clip之间的特效切换长度
                        if (clip.fxTransEntityNew != null && (clip.fxTransEntityNew.transId > -1 || clip.fxTransEntityNew.effectPath != null)) {
                            durationClip += (int) (clip.fxTransEntityNew.duration * 1000);
                        }
                    }
                } else {
                    if (clip.startTime == 0 && clip.endTime == 0) {
                        durationClip += clip.duration;
                    } else {
                        durationClip += (clip.endTime - clip.startTime);
                    }
                }

            }
            // Restores the remembered level on the first sound so that rebuilding keeps the
            // volume. Nothing is restored when the old list had no entries.
            if (mMediaCollection.soundList != null) {
                if (mMediaCollection.soundList.size() > 0) {
                    if (musicset_video >= 0) {
                        soundTmp = getSoundList().get(0);
                        soundTmp.musicset_video = musicset_video;
                    }
                }
            }
        }
    }

    /**
     * Keeps the camera sounds as ordinary music. isCamera is cleared on each entry and videoSound
     * is detached from each clip, so a later addCameraClipAudio no longer removes or rebuilds
     * them. Does nothing unless isCameraAudio is set and the list exists.
     */
    public void upCameraClipAudio() {
        if (isCameraAudio && mMediaCollection.soundList != null) {
            for (SoundEntity soundClip : mMediaCollection.soundList) {
                if (soundClip.isCamera) {
                    soundClip.isCamera = false;
                }
            }
            if (mMediaCollection.clipArray != null) {
                for (MediaClip clip : mMediaCollection.clipArray) {
                    if (clip.videoSound != null) {
                        clip.videoSound = null;
                    }
                }
            }
            isCameraAudio = false;
        } else {
            return;
        }
    }

    /**
     * 添加SoundEntity对象
     *
     * @param name             音乐名称
     * @param path             音乐路径
     * @param start_time       起始时间
     * @param end_time         结束时间
     * @param duration         音乐时长
     * @param isLoop           是否循环
     * @param gVideoStartTime  视频声音起始时间
     * @param gVideoEndTime    视频声音结束时间
     * @param p_isCamera       是否为视频文档中音频
     * @param p_isTheme        是否为主题音效
     */
    public SoundEntity addClipAudio(String name, String path,
                                    int start_time, int end_time, int duration, boolean isLoop,
                                    int gVideoStartTime, int gVideoEndTime, boolean p_isCamera,
                                    boolean p_isTheme) {
        // Builds a music entry. An end_time not greater than start_time means play to the end of
        // the file, so end_time becomes duration. A camera sound starts at level 0, but the
        // shared-level step below overwrites that unless FxConfig.independentMusicVolume is set
        // and another entry exists. The entry is appended without sorting.
        if (mMediaCollection.soundList == null) {
            mMediaCollection.soundList = new ArrayList<SoundEntity>();
        }
        SoundEntity soundEntity = new SoundEntity();
        soundEntity.name = name;
        soundEntity.path = path;
        soundEntity.local_path = path;
        soundEntity.start_time = start_time;
        if (end_time <= start_time) {
            soundEntity.end_time = duration;
        } else {
            soundEntity.end_time = end_time;
        }
        soundEntity.gVideoEndTime = gVideoEndTime;
        soundEntity.gVideoStartTime = gVideoStartTime;
        soundEntity.duration = duration;
        soundEntity.isLoop = isLoop;
        soundEntity.isCamera = p_isCamera;
        soundEntity.isTheme = p_isTheme;
        if (p_isCamera) {
            soundEntity.musicset_video = 0;
        }
        if (!FxConfig.independentMusicVolume) {
            if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
                soundEntity.musicset_video = getSoundList().get(0).musicset_video;
            } else if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
                soundEntity.musicset_video = getVoiceList().get(0).musicset_video;
            }
        }
        mMediaCollection.soundList.add(soundEntity);

        return soundEntity;
    }

    /**
     * 根据开始时间修改SoundEntity
     *
     * @param soundEntity 文件
     */
    public void updateSoundEntity(SoundEntity soundEntity) {
        // Finds the first music entry with the same gVideoStartTime and copies the path, trim
        // points, loop flag and name. Timeline end, duration and level are left as they were; no
        // match changes nothing.
        if (mMediaCollection.soundList == null) {
            LogUtil.debug("MediaDatabase", "updateSoundEntity textList is NULL");
            return;
        }

        for (SoundEntity soundClip : mMediaCollection.soundList) {
            if (soundClip.gVideoStartTime == soundEntity.gVideoStartTime) {
                soundClip.path = soundEntity.path;
                soundClip.start_time = soundEntity.start_time;
                soundClip.end_time = soundEntity.end_time;
                soundClip.isLoop = soundEntity.isLoop;
                soundClip.name = soundEntity.name;

                return;
            }
        }

    }

    public void deleteSoundEntity(int currentPosition) {
        if (mMediaCollection.soundList == null) {
            return;
        }
        // The hit test covers gVideoStartTime up to gVideoStartTime + duration, which is the file
        // length rather than the trimmed span. Only the first hit is removed, and the break keeps
        // the for-each iterator from failing after the removal.
        for (SoundEntity soundClip : mMediaCollection.soundList) {
            int ecd = soundClip.gVideoStartTime + soundClip.duration;
            if (currentPosition >= soundClip.gVideoStartTime && currentPosition < ecd) {
                mMediaCollection.soundList.remove(soundClip);
                break;
            }
        }
    }

    public void updateTrimMusicInfo() {
        // Uses the first music entry, so the list must exist and be non-empty; get(0) throws
        // otherwise. The three trim paths are built from mMediaCollection.tempDir plus the source
        // suffix; with a null suffix nothing changes.
        SoundEntity soundEntity = getSoundList().get(0);
        if (soundEntity != null) {
            String InputFileSufix = Tools.getFileSuffix(soundEntity.path);
            if (InputFileSufix != null) {
                mMediaCollection.backgroundMusicTrimInputPath = mMediaCollection.tempDir
                        + "trim_input." + InputFileSufix;
                mMediaCollection.backgroundMusicTrimOutputPath = mMediaCollection.tempDir
                        + "trim_output." + InputFileSufix;
                mMediaCollection.tmpBackgroundMusicInputFilePath = mMediaCollection.tempDir
                        + "trim_inputs.txt";
            }
        }
    }

    /**
     * 根据播放位置查询SoundEntity
     *
     * @param currentPosition 播放位置
     */
    public SoundEntity getSoundEntity(int currentPosition) {
        if (mMediaCollection.soundList == null) {
            return null;
        }

        float etf = 0.0f;
        // An entry covers gVideoStartTime up to gVideoStartTime + (end_time - start_time), end
        // exclusive, and the first covering entry in list order wins. Example: start 1000 with a
        // trim of 500 to 3500 covers 1000 up to 4000.
        for (SoundEntity soundClip : mMediaCollection.soundList) {
            etf = soundClip.gVideoStartTime
                    + (soundClip.end_time - soundClip.start_time);
            if (currentPosition >= soundClip.gVideoStartTime
                    && currentPosition < etf) {
                return soundClip;
            }
        }

        return null;
    }

    public void addVoiceEntity(SoundEntity soundEntity) {

        if (mMediaCollection.voiceList == null) {
            mMediaCollection.voiceList = new ArrayList<SoundEntity>();
        }

        // Same shared-level rule as addSoundEntity: without independent volume, the new voice
        // copies the first music entry's level, or the first voice's. There is no mute step here.
        // The list is re-sorted by gVideoStartTime.
        if (!FxConfig.independentMusicVolume) {
            if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
                soundEntity.musicset_video = getSoundList().get(0).musicset_video;
            } else if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
                soundEntity.musicset_video = getVoiceList().get(0).musicset_video;
            }
        }
        mMediaCollection.voiceList.add(soundEntity);
        Comparator<SoundEntity> comparator = new Comparator<SoundEntity>() {

            @Override
            public int compare(SoundEntity lhs, SoundEntity rhs) {
                return Integer.valueOf(lhs.gVideoStartTime).compareTo(Integer.valueOf(rhs.gVideoStartTime));
            }

        };
        // 重排序
        Collections.sort(mMediaCollection.voiceList, comparator);
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return mMediaCollection.voiceList;
    }

    public void setVoiceList(ArrayList<SoundEntity> arrayList) {
        mMediaCollection.voiceList = arrayList;
    }

    /**
     * 是否有声音
     *
     * @return true is audio exist
     */
    public boolean hasAudio() {
        // True only when some voice entry has isLoop false. Looping voices and background music do
        // not count.
        boolean hasAudio = false;

        if (mMediaCollection.voiceList == null
                || mMediaCollection.voiceList.size() == 0) {
            return false;
        }
        for (SoundEntity entity : mMediaCollection.voiceList) {
            if (entity.isLoop == false) {
                hasAudio = true;
                break;
            }
        }
        return hasAudio;
    }

    /**
     * 是否有图片素材
     *
     * @return true is picture exist
     */
    public boolean hasPicture() {
        boolean hasPicture = false;

        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return false;
        }
        // Append placeholders are photos, so they are excluded; only user photos are reported.
        for (MediaClip clip : mMediaCollection.clipArray) {
            if (clip.mediaType == 1 && clip.isAppendClip == false) {
                hasPicture = true;
                break;
            }
        }
        return hasPicture;
    }

    /**
     * 是否有视频素材
     *
     * @return true is video exist
     */
    public boolean hasVideo() {
        boolean hasPicture = false;

        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return false;
        }
        // Same scan for mediaType 0, skipping append clips.
        for (MediaClip clip : mMediaCollection.clipArray) {
            if (clip.mediaType == 0 && clip.isAppendClip == false) {
                hasPicture = true;
                break;
            }
        }
        return hasPicture;
    }

    public int getVoiceTotalDuration() {
        int duration = 0;
        ArrayList<SoundEntity> soundlist = mMediaCollection.voiceList;
        if (soundlist == null) {
            return 0;
        }
        // Sums trimmed lengths (end_time - start_time), unlike getVoicesClipsTotalDuration, which
        // sums timeline spans.
        for (SoundEntity soundClip : mMediaCollection.voiceList) {
            duration += soundClip.end_time - soundClip.start_time;
        }
        return duration;
    }

    //获取配音真实的播放时长
    public int getRealVoicesTotalDuration() {

        int duration = 0, real_duration = 0;
        ArrayList<SoundEntity> soundlist = mMediaCollection.voiceList;
        if (soundlist == null) {
            return 0;
        }
        // Same capped rule as getRealClipsTotalDuration, applied to voices.
        for (SoundEntity soundClip : mMediaCollection.voiceList) {
            real_duration = (int) (soundClip.end_time - soundClip.start_time);
            if (real_duration > soundClip.duration - soundClip.start_time) {
                duration += soundClip.duration - soundClip.start_time;
            } else {
                duration += (soundClip.end_time - soundClip.start_time);
            }
        }
        return duration;
    }

    public SoundEntity addClipVoice(String name, String path,
                                    int gVideoStartTime, int start_time, int end_time, int duration,
                                    boolean isLoop) {
        // Builds a voice entry with the same end_time rule and shared-level copy as addClipAudio,
        // and appends it without sorting. getVoiceEntity and requestAudioSpace then read the list
        // in its stored order.
        if (mMediaCollection.voiceList == null) {
            mMediaCollection.voiceList = new ArrayList<SoundEntity>();
        }
        step++;
        SoundEntity soundEntity = new SoundEntity();
        soundEntity.gVideoStartTime = gVideoStartTime;
        soundEntity.name = name;
        soundEntity.path = path;
        soundEntity.local_path = path;
        soundEntity.start_time = start_time;
        if (end_time <= start_time) {
            soundEntity.end_time = duration;
        } else {
            soundEntity.end_time = end_time;
        }
        soundEntity.duration = duration;
        soundEntity.isLoop = isLoop;
        if (!FxConfig.independentMusicVolume) {
            if (mMediaCollection.soundList != null && mMediaCollection.soundList.size() > 0) {
                soundEntity.musicset_video = getSoundList().get(0).musicset_video;
            } else if (mMediaCollection.voiceList != null && mMediaCollection.voiceList.size() > 0) {
                soundEntity.musicset_video = getVoiceList().get(0).musicset_video;
            }
        }
        mMediaCollection.voiceList.add(soundEntity);

        return soundEntity;
    }

    /**
     * 更新配音
     *
     * @param soundEntity text
     */
    public void updateVoiceEntity(SoundEntity soundEntity) {
        if (mMediaCollection.voiceList == null) {
            LogUtil.debug("MediaDatabase", "updateVoiceEntity textList is NULL");
            return;
        }

        // Matches on gVideoStartTime, like updateSoundEntity, and copies only the path, trim
        // points, loop flag and name.
        for (SoundEntity soundClip : mMediaCollection.voiceList) {
            if (soundClip.gVideoStartTime == soundEntity.gVideoStartTime) {
                soundClip.path = soundEntity.path;
                soundClip.start_time = soundEntity.start_time;
                soundClip.end_time = soundEntity.end_time;
                soundClip.isLoop = soundEntity.isLoop;
                soundClip.name = soundEntity.name;

                return;
            }
        }

    }

    public void deleteVoiceEntity(int currentPosition) {
        if (mMediaCollection.voiceList == null) {
            return;
        }
        // Same hit test as deleteSoundEntity: from start up to start plus the file duration; only
        // the first hit is removed.
        for (SoundEntity soundClip : mMediaCollection.voiceList) {
            int ecd = soundClip.gVideoStartTime + soundClip.duration;
            if (currentPosition >= soundClip.gVideoStartTime && currentPosition < ecd) {
                mMediaCollection.voiceList.remove(soundClip);
                break;
            }
        }
    }


    /**
     * 根据播放位置查询配音
     *
     * @param currentPosition 播放位置
     */
    public SoundEntity getVoiceEntity(int currentPosition) {
        if (mMediaCollection.voiceList == null) {
            return null;
        }

        float etf = 0.0f;
        // Same coverage rule as getSoundEntity, applied to voices.
        for (SoundEntity soundClip : mMediaCollection.voiceList) {
            etf = soundClip.gVideoStartTime + (soundClip.end_time - soundClip.start_time);
            if (currentPosition >= soundClip.gVideoStartTime && currentPosition < etf) {
                return soundClip;
            }
        }

        return null;
    }

    /**
     * 设置视频生成宽度及高度
     *
     * @param WIDTH
     * @param HEIGHT
     */
    public void setOutputWidthHeight(int WIDTH, int HEIGHT) {
        this.mMediaCollection.outputVideoWidth = WIDTH;
        this.mMediaCollection.outputVideoHeight = HEIGHT;
    }

    /**
     * 获取视频生成宽度
     *
     * @return
     */
    public int getOutputWidth() {
        return this.mMediaCollection.outputVideoWidth;
    }

    /**
     * 获取视频生成高度
     *
     * @return
     */
    public int getOutputHeight() {
        return this.mMediaCollection.outputVideoHeight;
    }

    /**
     * 设置背景音是否需要裁剪
     *
     * @param backgroundMusicTrimorNot 2:没有背景音 0:需要裁剪 1:不需要裁剪
     * @param backgroundMusicZeroFill  1:补零
     */
    public void setBackgroundMusicParam(int backgroundMusicTrimorNot, int backgroundMusicZeroFill) {
        this.mMediaCollection.backgroundMusicTrimorNot = backgroundMusicTrimorNot;
        this.mMediaCollection.backgroundMusicZeroFill = backgroundMusicZeroFill;
    }

    /**
     * 是否有背景音频裁剪
     *
     * @return 2:没有背景音 0:需要裁剪 1:不需要裁剪
     */
    public int getBackgroundMusicTrimorNot() {
        return this.mMediaCollection.backgroundMusicTrimorNot;
    }

    /**
     * 背景音频的是否补零
     *
     * @return 1:补零
     */
    public int getBackgroundMusicZeroFill() {
        return this.mMediaCollection.backgroundMusicZeroFill;
    }

    /**
     * 获取在当前clip之前所有clip的时长
     */
    public int getPreviousClipsDuration(int index) {
        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return 0;
        }
        int duration = 0;
        // Sums the trimmed lengths of the clips before list position index, found by indexOf on
        // each clip; transitions are not counted. Example: an untrimmed 3000 ms clip followed by
        // one trimmed from 1000 to 4000, with index 2, gives 6000. An index past the end sums all
        // clips.
        for (MediaClip clip : mMediaCollection.clipArray) {
            if (mMediaCollection.clipArray.indexOf(clip) == index) {
                break;
            }
            if (clip.startTime == 0 && clip.endTime == 0) {
                duration += clip.duration;
            } else {
                duration += (clip.endTime - clip.startTime);
            }
        }
        return duration;
    }

    /**
     * 判断是否可以直接复制而不需要转码
     *
     * @return type=0 copy type=1 转码 -1异常（mClip.startTime == 0 &&
     * mClip.endTime == 0）
     */
    public int getConvertType() {
        // Only a single-clip project can be copied. The chain requires an unedited, unmuted video
        // with none of the following: music, voice, U3D effect, theme, title above index 1,
        // transition, filter, sticker, gif or draw sticker, subtitle, or watermark. Mode 3 is
        // allowed only when the clip's real width equals its height.
        if (mMediaCollection.clipArray.size() == 1) {
            int type = 1;
            int defalt = -1;
            MediaClip mClip = mMediaCollection.clipArray.get(0);

            if (isEditorClip == false && autoNobgcolorModeCut == false
                    && (videoModeSelect != 3 || mClip.getWidthReal() == mClip.getHeightReal())
                    && (mMediaCollection.soundList == null || mMediaCollection.soundList.size() <= 0)
                    && (mMediaCollection.voiceList == null || mMediaCollection.voiceList.size() <= 0)
                    && (mMediaCollection.fxU3DEntityList == null || mMediaCollection.fxU3DEntityList.size() <= 0)
                    && (fxThemeU3DEntity == null || fxThemeU3DEntity.fxThemeId <= 0)
                    && !(titleEntity != null && titleEntity.index > 1)) {
                if (mClip.mediaType == VideoEditData.VIDEO_TYPE && !mClip.isMute) {
                    //没有转场特效
                    if (mClip.fxTransEntityNew == null || (mClip.fxTransEntityNew.transId == -1 && mClip.fxTransEntityNew.effectPath == null)) {
                        //没有滤镜特效
                        if (mClip.fxFilterEntity == null || mClip.fxFilterEntity.filterId == -1) {
                            //没有贴纸
                            if (mMediaCollection.stickerList == null || mMediaCollection.stickerList.size() == 0) {
                                //没有gif贴纸
                                if (mMediaCollection.gifStickerList == null || mMediaCollection.gifStickerList.size() == 0) {
                                    //没有涂鸦
                                    if (mMediaCollection.drawStickerList == null || mMediaCollection.drawStickerList.size() == 0) {
                                        //没有字幕
                                        if (mMediaCollection.textList == null || mMediaCollection.textList.size() == 0) {
                                            //没有水印
                                            if (mMediaCollection.waterMarkStickerList == null || mMediaCollection.waterMarkStickerList.size() == 0) {
                                                type = 0;
                                                // An untrimmed clip (startTime and endTime both 0)
                                                // becomes a full-length copy by setting endTime to
                                                // its duration, but only when isVideosMute or
                                                // isCameraClip is set; otherwise -1 is returned.
                                                // This write changes the clip itself.
                                                if (mClip.startTime == 0 && mClip.endTime == 0)//如果为原视频
                                                {
                                                    if (isVideosMute) {
                                                        mClip.endTime = mClip.duration;
                                                    } else if (mClip.isCameraClip) {
                                                        mClip.endTime = mClip.duration;
                                                    } else {
                                                        return defalt;
                                                    }
                                                }
                                                return type;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any failed condition, or any clip count other than one, means transcode.
        return 1;
    }

    public int getOutputQuality() {
        return mOutputQuality;
    }

    public void setOutputQuality(int mOutputQuality) {
        this.mOutputQuality = mOutputQuality;
    }

    /**
     * get total duration
     *
     * @return total duration
     */
    public int getTotalDuration(boolean isComputeTrans) {
        // Sums the timeline. Videos add endTime - startTime, or duration when both are 0. Photos
        // add their duration and, when transitions are counted, their transition time times 1000,
        // except for the first real clip and a tail append clip.
        int totalDuration = 0;

        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return 0;
        }

        boolean isEasyMode = this.isEditorModeEasy;
        int easyDuration = this.easyTotalDuration;
        // Easy mode with a stored length returns that length without looking at the clips.
        if (isEasyMode && easyDuration != 0) {
            return easyDuration;
        }

        boolean headClipIsAppendClip = mMediaCollection.clipArray.get(0).isAppendClip;
        boolean lastClipIsAppendClip = mMediaCollection.clipArray.get(mMediaCollection.clipArray.size() - 1).isAppendClip;
        int clipIndex = -1;
        for (MediaClip clip : mMediaCollection.clipArray) {
            clipIndex++;
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                totalDuration += clip.duration;
                boolean isHeadRule = false;
                // Head rule: without a head append clip, positions above 0 qualify; with one,
                // positions above 1 do, so the first real clip's transition is not counted. The
                // trailer rule excludes only the last position, and only when it is an append
                // clip.
                if ((!headClipIsAppendClip && clipIndex > 0) || (headClipIsAppendClip && clipIndex > 1)) {
                    isHeadRule = true;
                }
                boolean isTrailerRule = false;
                if (!lastClipIsAppendClip) {
                    isTrailerRule = true;
                } else if (lastClipIsAppendClip && clipIndex < mMediaCollection.clipArray.size() - 1) {
                    isTrailerRule = true;
                }
                LogUtil.debug(null, "BatchTimeTest clipIndex:" + clipIndex + " headRule:" + isHeadRule + " tailRule:" + isTrailerRule + " item.duration:" + clip.duration + " totalDuration:" + totalDuration);
                // clip之间的特效切换长度
                if (isComputeTrans) {
                    // Example: photos of 2000 and 3000 ms, the second with a 1.0 s transition,
                    // give 2000 + 3000 + 1000 = 6000.
                    if (isHeadRule && isTrailerRule) {
                        if (clip.fxTransEntityNew != null && (clip.fxTransEntityNew.transId > -1 || clip.fxTransEntityNew.effectPath != null)) {
                            totalDuration += (int) (clip.fxTransEntityNew.duration * 1000);
                            LogUtil.debug(null, "BatchTimeTest item.fxTransEntityNew.duration:" + (int) (clip.fxTransEntityNew.duration * 1000) + " totalDuration:" + totalDuration);
                        }
                    }
                }
            } else {
                if (clip.startTime == 0 && clip.endTime == 0) {
                    totalDuration += clip.duration;
                    LogUtil.debug(null, "BatchTimeTest clipIndex:" + clipIndex + " item.duration:" + clip.duration + " totalDuration:" + totalDuration);
                } else {
                    totalDuration += (clip.endTime - clip.startTime);
                    LogUtil.debug(null, "BatchTimeTest clipIndex:" + clipIndex + " item.duration:" + (clip.endTime - clip.startTime) + " totalDuration:" + totalDuration);
                }
            }
        }

        return totalDuration;
    }

    /**
     * 获取指定序号clip前面的clip总长度 序号为index的clip开始时间 包括指定序号clip前面的转场长度
     *
     * @return total duration
     */
    public int getClipStartTime(int index) {
        // Start time of the clip whose index field equals index, found by summing the clips before
        // it in list order. A photo adds its transition time when its own index is at least 0, or
        // at least 1 when there is a head append clip. Append clips carry -1 or -2 and so never
        // add a transition. Returns 0 for a list of one clip or fewer.
        int totalDuration = 0;

        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() <= 1) {
            return 0;
        }
        boolean headClipIsAppendClip = mMediaCollection.clipArray.get(0).isAppendClip;
        for (MediaClip clip : mMediaCollection.clipArray) {
            // Matching stops at the first clip with this index; if none matches, the whole list is
            // summed. Example: photos A (2000 ms, 0.5 s transition) and B give 2500 for B. With a
            // 1000 ms head append clip in front the result is 1000 + 2000 = 3000, since A's
            // transition then needs index 1.
            if (clip.index == index) {
                break;
            }
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                totalDuration += clip.duration;
                // clip之间的特效切换长度
                if ((!headClipIsAppendClip && clip.index >= 0) || (headClipIsAppendClip == true && clip.index >= 1)) {
                    if (clip.fxTransEntityNew != null && (clip.fxTransEntityNew.transId > -1 || clip.fxTransEntityNew.effectPath != null)) {
                        totalDuration += (int) (clip.fxTransEntityNew.duration * 1000);
                    }
                }
            } else {
                if (clip.startTime == 0 && clip.endTime == 0) {
                    totalDuration += clip.duration;
                } else {
                    totalDuration += (clip.endTime - clip.startTime);
                }
            }
        }

        return totalDuration;
    }

    public int getTotalDuration() {
        return getTotalDuration(true);
    }

    /**
     * Transition time alone, using the same head and trailer rules as getTotalDuration. Outside
     * easy mode it therefore equals getTotalDuration(true) - getTotalDuration(false).
     */
    public int getTotalTransDuration() {
        int totalDuration = 0;

        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return 0;
        }
        boolean headClipIsAppendClip = mMediaCollection.clipArray.get(0).isAppendClip;
        boolean lastClipIsAppendClip = mMediaCollection.clipArray.get(mMediaCollection.clipArray.size() - 1).isAppendClip;
        int clipIndex = -1;
        for (MediaClip clip : mMediaCollection.clipArray) {
            clipIndex++;
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                boolean isHeadRule = false;
                if ((!headClipIsAppendClip && clipIndex > 0) || (headClipIsAppendClip && clipIndex > 1)) {
                    isHeadRule = true;
                }
                boolean isTrailerRule = false;
                if (!lastClipIsAppendClip) {
                    isTrailerRule = true;
                } else if (lastClipIsAppendClip && clipIndex < mMediaCollection.clipArray.size() - 1) {
                    isTrailerRule = true;
                }
                if (isHeadRule && isTrailerRule) {
                    // clip之间的特效切换长度
                    if (clip.fxTransEntityNew != null && (clip.fxTransEntityNew.transId > -1 || clip.fxTransEntityNew.effectPath != null)) {
                        totalDuration += (int) (clip.fxTransEntityNew.duration * 1000);
                    }
                }
            }
        }
        return totalDuration;
    }

    /**
     * get Clip By index
     *
     * @param index
     * @return
     */
    public MediaClip getClip(int index) {
        if (mMediaCollection.clipArray == null) {
            return null;
        }
        if (index >= mMediaCollection.clipArray.size() || index < 0) {
            return null;
        }
        return mMediaCollection.clipArray.get(index);
    }

    /**
     * get clip index for src
     *
     * @param src
     * @return
     */
    public int getIndex(int src) {
        // Maps a time src to the index field of the clip whose cumulative range strictly contains
        // it, using getDuration for the bounds. Times on a boundary, at 0, or past the end all
        // give 0. Example: with lengths 3000 and 2000, 1000 gives the first clip, 3500 the second,
        // and 3000 gives 0.
        if (mMediaCollection.clipArray == null) {
            return 0;
        }
        int clip_index = 0;
        int preDur = 0;
        int nowDur = 0;
        for (int i = 0; i < mMediaCollection.clipArray.size(); i++) {
            preDur = getDuration(i);
            nowDur = getDuration(i + 1);
            if (preDur < src && src < nowDur) {
                clip_index = mMediaCollection.clipArray.get(i).index;
                break;
            }
        }
        return clip_index;
    }

    /**
     * Sum of getAvailableDuration over the first cur_clip_index clips, with the count clamped to
     * the list size; 0 for an index of 0 or below.
     */
    public int getDuration(int cur_clip_index) {
        if (mMediaCollection.clipArray == null) {
            return 0;
        }

        int count = 0;
        if (cur_clip_index > mMediaCollection.clipArray.size()) {
            cur_clip_index = mMediaCollection.clipArray.size();
        }

        int duration = 0;
        MediaClip clip = null;
        for (count = 0; count < cur_clip_index; count++) {
            clip = mMediaCollection.clipArray.get(count);
            duration += clip.getAvailableDuration();
        }

        return duration;
    }

    public int getmFilterMode() {
        return mFilterMode;
    }

    public void setmFilterMode(int mFilterMode) {
        this.mFilterMode = mFilterMode;
    }

    public int getMTransMode() {
        return mTransMode;
    }

    public void setMTransMode(int mTransMode) {
        this.mTransMode = mTransMode;
    }

    public ArrayList<MultiBgMusicEntity> getMultiBgMusicEntity() {
        if (mMediaCollection == null) {
            return null;
        }
        return mMediaCollection.mulBgEntitiesList;
    }

    public void addMultiBgMusicEntity(MultiBgMusicEntity playerEntity) {
        if (mMediaCollection == null || playerEntity == null) {
            return;
        }
        if (mMediaCollection.mulBgEntitiesList == null) {
            mMediaCollection.mulBgEntitiesList = new ArrayList<MultiBgMusicEntity>();
        }
        mMediaCollection.mulBgEntitiesList.add(playerEntity);
    }


    /**
     * 添加片头片尾默认属性
     */
    public void addThemeDefault(boolean isImgRm, int videoMode, String loadType) {
        // Records the mode flags and, for image loads only, installs the title entity from
        // ThemeManager and one theme-owned transition with id 2010. Both branches do the same
        // work. The same FxTransEntityNew object is assigned to every clip, so changing its fields
        // through one clip changes it for all of them.
        String themeName;
        FxTitleEntity fxTitleEntityTitle;
        int trans;
        FxTransEntityNew transEntity;
        this.autoNobgcolorModeCut = isImgRm;
        this.videoMode = videoMode;
        load_type = loadType;
        // load_type must be non-null here, because equals is called on it.
        if (load_type.equals("image")) {
            if (isImgRm == false && videoMode != 1) {
                themeName = ThemeManager.getTitleThemeName(1);
                fxTitleEntityTitle = ThemeManager.createTitleEntity(
                        1, themeName, null, true,
                        false, 0, 0);
                setTitleEntity(fxTitleEntityTitle);

                ArrayList<MediaClip> arr = getClipArray();
                int index = 0;
                trans = 2010;
                index = ThemeManager.getTransIndex(trans);
                transEntity = new FxTransEntityNew();
                transEntity.index = index;
                transEntity.transId = trans;

                transEntity.isTheme = true;
                for (int i = 0; i < arr.size(); i++) {
                    MediaClip clip = arr.get(i);
                    clip.fxTransEntityNew = transEntity;
                }

            } else {
                // 自动推荐的无限制模式或正方形模式
                themeName = ThemeManager.getTitleThemeName(1);
                fxTitleEntityTitle = ThemeManager.createTitleEntity(
                        1, themeName, null, true,
                        false, 0, 0);
                setTitleEntity(fxTitleEntityTitle);

                ArrayList<MediaClip> arr = getClipArray();
                int index = 0;
                trans = 2010;
                index = ThemeManager.getTransIndex(trans);
                transEntity = new FxTransEntityNew();
                transEntity.index = index;
                transEntity.transId = trans;

                transEntity.isTheme = true;
                for (int i = 0; i < arr.size(); i++) {
                    MediaClip clip = arr.get(i);
                    clip.fxTransEntityNew = transEntity;
                }
            }
        }
    }

    //add stickers*******************************************************************
    public FxStickerEntity addSticker(String path,
                                      int resId, String resName,
                                      float startTime, float endTime,
                                      float stickerPosX, float stickerPosY, float stickerWidth,
                                      float stickerHeight, int angle,
                                      int[] border, float stickerModifyViewPosX,
                                      float stickerModifyViewPosY, float stickerModifyViewWidth,
                                      float stickerModifyViewHeight) {
        // Creates the list lazily and stamps id and sort from stickerCount and stickerSort. The
        // initial size and rotation are kept beside the current ones. The list is then re-sorted
        // by startTime and both counters advance, so each added sticker gets a new id for
        // updateStickerEntity and deleteSticker to match.
        if (mMediaCollection.stickerList == null) {
            mMediaCollection.stickerList = new ArrayList<FxStickerEntity>();
        }

        FxStickerEntity fxStickerEntity = new FxStickerEntity();
        fxStickerEntity.id = stickerCount;
        fxStickerEntity.sort = stickerSort;
        fxStickerEntity.path = path;
        fxStickerEntity.resId = resId;
        fxStickerEntity.resName = resName;
        fxStickerEntity.startTime = startTime;
        fxStickerEntity.endTime = endTime;
        fxStickerEntity.stickerPosX = stickerPosX;
        fxStickerEntity.stickerPosY = stickerPosY;
        fxStickerEntity.stickerWidth = stickerWidth;
        fxStickerEntity.stickerHeight = stickerHeight;

        fxStickerEntity.stickerInitWidth = stickerWidth;
        fxStickerEntity.stickerInitHeight = stickerHeight;
        fxStickerEntity.stickerInitRotation = angle;
        fxStickerEntity.stickerRotation = angle;

        fxStickerEntity.border = border;

        fxStickerEntity.stickerModifyViewPosX = stickerModifyViewPosX;
        fxStickerEntity.stickerModifyViewPosY = stickerModifyViewPosY;
        fxStickerEntity.stickerModifyViewWidth = stickerModifyViewWidth;
        fxStickerEntity.stickerModifyViewHeight = stickerModifyViewHeight;

        mMediaCollection.stickerList.add(fxStickerEntity);

        Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
            @Override
            public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
            }
        };
        Collections.sort(mMediaCollection.stickerList, comparator);//重排序

        stickerCount++;
        stickerSort++;

        return fxStickerEntity;
    }


    /**
     * Finds the sticker with the same id and copies time, position, size, rotation, matrix,
     * modify-view box, drag list and mirror type; resName, border, sort and the initial values
     * stay. The list is re-sorted because startTime may have changed. No match changes nothing.
     */
    public void updateStickerEntity(FxStickerEntity stickerEntity) {

        if (mMediaCollection.stickerList == null) {

            return;
        }

        for (FxStickerEntity sticker : mMediaCollection.stickerList) {
            if (sticker.id == stickerEntity.id) {
                sticker.path = stickerEntity.path;
                sticker.resId = stickerEntity.resId;
                sticker.startTime = stickerEntity.startTime;
                sticker.endTime = stickerEntity.endTime;
                sticker.stickerPosX = stickerEntity.stickerPosX;
                sticker.stickerPosY = stickerEntity.stickerPosY;
                sticker.stickerWidth = stickerEntity.stickerWidth;
                sticker.stickerHeight = stickerEntity.stickerHeight;
                sticker.stickerRotation = stickerEntity.stickerRotation;
                sticker.change_x = stickerEntity.change_x;
                sticker.change_y = stickerEntity.change_y;
                sticker.matrix_value = stickerEntity.matrix_value;
                sticker.rotate_init = stickerEntity.rotate_init;
                sticker.stickerModifyViewPosX = stickerEntity.stickerModifyViewPosX;
                sticker.stickerModifyViewPosY = stickerEntity.stickerModifyViewPosY;
                sticker.stickerModifyViewWidth = stickerEntity.stickerModifyViewWidth;
                sticker.stickerModifyViewHeight = stickerEntity.stickerModifyViewHeight;
                sticker.moveDragList = stickerEntity.moveDragList;
                sticker.mirrorType = stickerEntity.mirrorType;

                Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
                    @Override
                    public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                        return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
                    }
                };
                Collections.sort(mMediaCollection.stickerList, comparator);//重排序
                return;
            } else {
                continue;
            }
        }
    }

    /**
     * Lifts a sticker to the top unless it already has the highest or next-to-highest sort.
     * Example: with stickerSort 5, sort 2 becomes 5 and stickerSort becomes 6. Sort 4 stays, since
     * 4 < 4 is false.
     */
    public void updateStickerSort(FxStickerEntity entity) {
        if (entity.sort < (stickerSort - 1)) {
            entity.sort = stickerSort;
            stickerSort++;
        }
    }

    /**
     * 删除原来贴纸
     *
     * @param resName
     */

    public void deleteSticker(String resName) {
        if (mMediaCollection.stickerList == null
                || resName == null) {

            return;
        }

        // Matches resName ignoring case and removes only the first hit; the break avoids
        // ConcurrentModificationException from continuing the for-each loop. An entity with a null
        // resName would throw here.
        for (FxStickerEntity stickerEntity : mMediaCollection.stickerList) {
            if (stickerEntity.resName.equalsIgnoreCase(resName)) {
                mMediaCollection.stickerList.remove(stickerEntity);

                break;
            }
        }
    }

    public void deleteSticker(FxStickerEntity fxStickerEntity) {
        if (mMediaCollection.stickerList == null
                || fxStickerEntity == null) {

            return;
        }

        for (FxStickerEntity stickerEntity : mMediaCollection.stickerList) {
            // Matches by id but removes the argument through List.remove(Object), which relies on
            // equals. Passing a different object with the same id removes only what equals finds.
            if (stickerEntity.id == fxStickerEntity.id) {
                mMediaCollection.stickerList.remove(fxStickerEntity);

                break;
            }
        }
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        if (mMediaCollection.stickerList == null) {
            mMediaCollection.stickerList = new ArrayList<FxStickerEntity>();
        }
        return mMediaCollection.stickerList;
    }

    /**
     * The passed list, null included, replaces the current one; the lazy creation just before is
     * overwritten.
     */
    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        if (mMediaCollection.stickerList == null) {
            mMediaCollection.stickerList = new ArrayList<FxStickerEntity>();
        }

        mMediaCollection.stickerList = stickerList;
    }

    /**
     * 通过贴纸类型得到贴纸数组
     *
     * @param type
     * @return
     */
    public ArrayList<FxStickerEntity> getStickerList(int type) {
        // Codes 22, 21, 5, 20 and 48 select the theme, watermark, ordinary, draw and gif lists.
        // Those getters create a missing list; any other code returns null.
        switch (type) {
            case 22:
                return getThemeStickerList();
            case 21:
                return getWaterMarkStickerList();
            case 5:
                return getStickerList();
            case 20:
                return getDrawStickerList();
            case 48:
                return getGifStickerList();
            default:
                return null;
        }
    }

    /**
     * 通过名称和类型删除相应数据
     *
     * @param id
     * @param type
     */
    public void deleteSticker(String id, int type) {
        // The id string is passed on as a resource name to the name-based deletes; any other code
        // does nothing.
        switch (type) {
            case 22:
                deleteThemeSticker(id);
                break;
            case 21:
                deleteWaterMarkSticker(id);
                break;
            case 5:
                deleteSticker(id);
                break;
            case 20:
                deleteDrawSticker(id);
                break;
            case 48:
                deleteGifSticker(id);
                break;
        }
    }

    public void setStickerList(ArrayList<FxStickerEntity> arrayList, int type) {
        // Same code mapping as getStickerList(int); other codes are ignored.
        switch (type) {
            case 22:
                setThemeStickerList(arrayList);
                break;
            case 21:
                setWaterMarkStickerList(arrayList);

                break;
            case 5:
                setStickerList(arrayList);
                break;
            case 20:
                setDrawStickerList(arrayList);
                break;
            case 48:
                setGifStickerList(arrayList);
                break;
        }
    }

    //add gif stickers*******************************************************************

    public FxStickerEntity addGifSticker(String path,
                                         int resId, String resName,
                                         float startTime, float endTime,
                                         float stickerPosX, float stickerPosY, float stickerWidth,
                                         float stickerHeight, int angle,
                                         int[] border, float stickerModifyViewPosX,
                                         float stickerModifyViewPosY, float stickerModifyViewWidth,
                                         float stickerModifyViewHeight) {

        // Same as addSticker but for the gif list, except that only gifStickerCount advances.
        // gifStickerSort is stamped but moved only by updateGifStickerSort.
        if (mMediaCollection.gifStickerList == null) {
            mMediaCollection.gifStickerList = new ArrayList<FxStickerEntity>();
        }

        FxStickerEntity fxStickerEntity = new FxStickerEntity();
        fxStickerEntity.id = gifStickerCount;
        fxStickerEntity.sort = gifStickerSort;
        fxStickerEntity.path = path;
        fxStickerEntity.resId = resId;
        fxStickerEntity.resName = resName;
        fxStickerEntity.startTime = startTime;
        fxStickerEntity.endTime = endTime;
        fxStickerEntity.stickerPosX = stickerPosX;
        fxStickerEntity.stickerPosY = stickerPosY;
        fxStickerEntity.stickerWidth = stickerWidth;
        fxStickerEntity.stickerHeight = stickerHeight;

        fxStickerEntity.stickerInitWidth = stickerWidth;
        fxStickerEntity.stickerInitHeight = stickerHeight;
        fxStickerEntity.stickerInitRotation = angle;
        fxStickerEntity.stickerRotation = angle;

        fxStickerEntity.border = border;

        fxStickerEntity.stickerModifyViewPosX = stickerModifyViewPosX;
        fxStickerEntity.stickerModifyViewPosY = stickerModifyViewPosY;
        fxStickerEntity.stickerModifyViewWidth = stickerModifyViewWidth;
        fxStickerEntity.stickerModifyViewHeight = stickerModifyViewHeight;

        mMediaCollection.gifStickerList.add(fxStickerEntity);

        Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
            @Override
            public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
            }
        };
        Collections.sort(mMediaCollection.gifStickerList, comparator);//重排序

        gifStickerCount++;

        return fxStickerEntity;
    }


    public void updateGifStickerEntity(FxStickerEntity stickerEntity) {

        if (mMediaCollection.gifStickerList == null) {

            return;
        }

        // Same copy as updateStickerEntity, without mirrorType.
        for (FxStickerEntity sticker : mMediaCollection.gifStickerList) {
            if (sticker.id == stickerEntity.id) {
                sticker.path = stickerEntity.path;
                sticker.resId = stickerEntity.resId;
                sticker.startTime = stickerEntity.startTime;
                sticker.endTime = stickerEntity.endTime;
                sticker.stickerPosX = stickerEntity.stickerPosX;
                sticker.stickerPosY = stickerEntity.stickerPosY;
                sticker.stickerWidth = stickerEntity.stickerWidth;
                sticker.stickerHeight = stickerEntity.stickerHeight;
                sticker.stickerRotation = stickerEntity.stickerRotation;
                sticker.change_x = stickerEntity.change_x;
                sticker.change_y = stickerEntity.change_y;
                sticker.matrix_value = stickerEntity.matrix_value;
                sticker.rotate_init = stickerEntity.rotate_init;
                sticker.stickerModifyViewPosX = stickerEntity.stickerModifyViewPosX;
                sticker.stickerModifyViewPosY = stickerEntity.stickerModifyViewPosY;
                sticker.stickerModifyViewWidth = stickerEntity.stickerModifyViewWidth;
                sticker.stickerModifyViewHeight = stickerEntity.stickerModifyViewHeight;
                sticker.moveDragList = stickerEntity.moveDragList;

                Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
                    @Override
                    public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                        return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
                    }
                };
                Collections.sort(mMediaCollection.gifStickerList, comparator);//重排序

                return;
            } else {
                continue;
            }
        }
    }


    public ArrayList<FxStickerEntity> getGifStickerList() {
        if (mMediaCollection.gifStickerList == null) {
            mMediaCollection.gifStickerList = new ArrayList<FxStickerEntity>();
        }
        return mMediaCollection.gifStickerList;
    }

    public void setGifStickerList(ArrayList<FxStickerEntity> arrayList) {
        if (mMediaCollection.gifStickerList == null) {
            mMediaCollection.gifStickerList = new ArrayList<FxStickerEntity>();
        }

        mMediaCollection.gifStickerList = arrayList;
    }

    /**
     * Same lift rule as updateStickerSort, using gifStickerSort.
     */
    public void updateGifStickerSort(FxStickerEntity entity) {
        if (entity.sort < (gifStickerSort - 1)) {
            entity.sort = gifStickerSort;
            gifStickerSort++;
        }
    }


    /**
     * 删除原来贴纸
     *
     * @param resName
     */

    public void deleteGifSticker(String resName) {
        if (mMediaCollection.gifStickerList == null
                || resName == null) {

            return;
        }

        // Only the first matching entry is removed, and the break keeps the for-each iterator
        // valid after the removal.
        for (FxStickerEntity stickerEntity : mMediaCollection.gifStickerList) {
            if (stickerEntity.resName == resName) {
                mMediaCollection.gifStickerList.remove(stickerEntity);

                break;
            }
        }
    }

    public void deleteGifSticker(FxStickerEntity fxStickerEntity) {
        if (mMediaCollection.gifStickerList == null
                || fxStickerEntity == null) {

            return;
        }

        // Removal goes through List.remove(Object) on the argument, as in
        // deleteSticker(FxStickerEntity).
        for (FxStickerEntity stickerEntity : mMediaCollection.gifStickerList) {
            if (stickerEntity.id == fxStickerEntity.id) {
                mMediaCollection.gifStickerList.remove(fxStickerEntity);

                break;
            }
        }
    }


    //add draw stickers*******************************************************************
    public FxStickerEntity addDrawSticker(String path,
                                          int resId, String resName,
                                          float startTime, float endTime,
                                          float stickerPosX, float stickerPosY, float stickerWidth,
                                          float stickerHeight, int angle,
                                          int[] border, float stickerModifyViewPosX,
                                          float stickerModifyViewPosY, float stickerModifyViewWidth,
                                          float stickerModifyViewHeight) {

        // Same as addSticker but for the draw list. drawStickerCount advances, while
        // drawStickerSort is left for updateDrawStickerSort.
        if (mMediaCollection.drawStickerList == null) {
            mMediaCollection.drawStickerList = new ArrayList<FxStickerEntity>();
        }
        FxStickerEntity fxStickerEntity = new FxStickerEntity();
        fxStickerEntity.id = drawStickerCount;
        fxStickerEntity.sort = drawStickerSort;
        fxStickerEntity.path = path;
        fxStickerEntity.resId = resId;
        fxStickerEntity.resName = resName;
        fxStickerEntity.startTime = startTime;
        fxStickerEntity.endTime = endTime;
        fxStickerEntity.stickerPosX = stickerPosX;
        fxStickerEntity.stickerPosY = stickerPosY;
        fxStickerEntity.stickerWidth = stickerWidth;
        fxStickerEntity.stickerHeight = stickerHeight;

        fxStickerEntity.stickerInitWidth = stickerWidth;
        fxStickerEntity.stickerInitHeight = stickerHeight;
        fxStickerEntity.stickerInitRotation = angle;
        fxStickerEntity.stickerRotation = angle;

        fxStickerEntity.border = border;

        fxStickerEntity.stickerModifyViewPosX = stickerModifyViewPosX;
        fxStickerEntity.stickerModifyViewPosY = stickerModifyViewPosY;
        fxStickerEntity.stickerModifyViewWidth = stickerModifyViewWidth;
        fxStickerEntity.stickerModifyViewHeight = stickerModifyViewHeight;

        mMediaCollection.drawStickerList.add(fxStickerEntity);

        Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
            @Override
            public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
            }
        };
        Collections.sort(mMediaCollection.drawStickerList, comparator);//重排序

        drawStickerCount++;

        return fxStickerEntity;
    }


    public void updateDrawStickerEntity(FxStickerEntity stickerEntity) {

        if (mMediaCollection.drawStickerList == null) {

            return;
        }
        // Same copy as updateGifStickerEntity, on the draw list.
        for (FxStickerEntity sticker : mMediaCollection.drawStickerList) {
            if (sticker.id == stickerEntity.id) {
                sticker.path = stickerEntity.path;
                sticker.resId = stickerEntity.resId;
                sticker.startTime = stickerEntity.startTime;
                sticker.endTime = stickerEntity.endTime;
                sticker.stickerPosX = stickerEntity.stickerPosX;
                sticker.stickerPosY = stickerEntity.stickerPosY;
                sticker.stickerWidth = stickerEntity.stickerWidth;
                sticker.stickerHeight = stickerEntity.stickerHeight;
                sticker.stickerRotation = stickerEntity.stickerRotation;
                sticker.change_x = stickerEntity.change_x;
                sticker.change_y = stickerEntity.change_y;
                sticker.matrix_value = stickerEntity.matrix_value;
                sticker.rotate_init = stickerEntity.rotate_init;
                sticker.stickerModifyViewPosX = stickerEntity.stickerModifyViewPosX;
                sticker.stickerModifyViewPosY = stickerEntity.stickerModifyViewPosY;
                sticker.stickerModifyViewWidth = stickerEntity.stickerModifyViewWidth;
                sticker.stickerModifyViewHeight = stickerEntity.stickerModifyViewHeight;
                sticker.moveDragList = stickerEntity.moveDragList;

                Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
                    @Override
                    public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                        return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
                    }
                };
                Collections.sort(mMediaCollection.drawStickerList, comparator);//重排序

                return;
            } else {
                continue;
            }
        }
    }

    /**
     * Same lift rule, using drawStickerSort.
     */
    public void updateDrawStickerSort(FxStickerEntity entity) {
        if (entity.sort < (drawStickerSort - 1)) {
            entity.sort = drawStickerSort;
            drawStickerSort++;
        }
    }


    /**
     * 删除原来贴纸
     *
     * @param resName
     */

    public void deleteDrawSticker(String resName) {
        if (mMediaCollection.drawStickerList == null
                || resName == null) {

            return;
        }

        // Only the first matching entry is removed, then the loop breaks.
        for (FxStickerEntity stickerEntity : mMediaCollection.drawStickerList) {
            if (stickerEntity.resName == resName) {
                mMediaCollection.drawStickerList.remove(stickerEntity);

                break;
            }
        }
    }

    public void deleteDrawSticker(FxStickerEntity fxStickerEntity) {
        if (mMediaCollection.drawStickerList == null
                || fxStickerEntity == null) {

            return;
        }

        // Removes the argument through List.remove(Object) after an id match.
        for (FxStickerEntity stickerEntity : mMediaCollection.drawStickerList) {
            if (stickerEntity.id == fxStickerEntity.id) {
                mMediaCollection.drawStickerList.remove(fxStickerEntity);

                break;
            }
        }
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        if (mMediaCollection.drawStickerList == null) {
            mMediaCollection.drawStickerList = new ArrayList<FxStickerEntity>();
        }
        return mMediaCollection.drawStickerList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> arrayList) {
        if (mMediaCollection.drawStickerList == null) {
            mMediaCollection.drawStickerList = new ArrayList<FxStickerEntity>();
        }

        mMediaCollection.drawStickerList = arrayList;
    }

    //add water mark stickers*************************************************************
    public FxStickerEntity addWaterMarkSticker(String path,
                                               int resId, String resName,
                                               float startTime, float endTime,
                                               float stickerPosX, float stickerPosY, float stickerWidth,
                                               float stickerHeight, int angle,
                                               int[] border, float stickerModifyViewPosX,
                                               float stickerModifyViewPosY, float stickerModifyViewWidth,
                                               float stickerModifyViewHeight) {

        // Watermarks are single: an existing list is cleared before the new entry goes in. The id
        // comes from waterMarkStickerCount. No sort value is stamped, so the entity keeps its
        // default sort.
        if (mMediaCollection.waterMarkStickerList == null) {
            mMediaCollection.waterMarkStickerList = new ArrayList<FxStickerEntity>();
        } else {
            mMediaCollection.waterMarkStickerList.clear();
        }

        FxStickerEntity fxStickerEntity = new FxStickerEntity();
        fxStickerEntity.id = waterMarkStickerCount;
        fxStickerEntity.path = path;
        fxStickerEntity.resId = resId;
        fxStickerEntity.resName = resName;
        fxStickerEntity.startTime = startTime;
        fxStickerEntity.endTime = endTime;
        fxStickerEntity.stickerPosX = stickerPosX;
        fxStickerEntity.stickerPosY = stickerPosY;
        fxStickerEntity.stickerWidth = stickerWidth;
        fxStickerEntity.stickerHeight = stickerHeight;

        fxStickerEntity.stickerInitWidth = stickerWidth;
        fxStickerEntity.stickerInitHeight = stickerHeight;
        fxStickerEntity.stickerInitRotation = angle;
        fxStickerEntity.stickerRotation = angle;

        fxStickerEntity.border = border;

        fxStickerEntity.stickerModifyViewPosX = stickerModifyViewPosX;
        fxStickerEntity.stickerModifyViewPosY = stickerModifyViewPosY;
        fxStickerEntity.stickerModifyViewWidth = stickerModifyViewWidth;
        fxStickerEntity.stickerModifyViewHeight = stickerModifyViewHeight;

        mMediaCollection.waterMarkStickerList.add(fxStickerEntity);

        Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
            @Override
            public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
            }
        };
        Collections.sort(mMediaCollection.waterMarkStickerList, comparator);//重排序

        waterMarkStickerCount++;

        return fxStickerEntity;
    }

    public void updateWaterMarkStickerEntity(FxStickerEntity stickerEntity) {

        if (mMediaCollection.waterMarkStickerList == null) {

            return;
        }

        // Copies the time, position, size, rotation and matrix fields. Unlike the other sticker
        // kinds, the modify-view box and drag list are not copied.
        for (FxStickerEntity sticker : mMediaCollection.waterMarkStickerList) {
            if (sticker.id == stickerEntity.id) {
                sticker.path = stickerEntity.path;
                sticker.resId = stickerEntity.resId;
                sticker.startTime = stickerEntity.startTime;
                sticker.endTime = stickerEntity.endTime;
                sticker.stickerPosX = stickerEntity.stickerPosX;
                sticker.stickerPosY = stickerEntity.stickerPosY;
                sticker.stickerWidth = stickerEntity.stickerWidth;
                sticker.stickerHeight = stickerEntity.stickerHeight;
                sticker.stickerRotation = stickerEntity.stickerRotation;
                sticker.change_x = stickerEntity.change_x;
                sticker.change_y = stickerEntity.change_y;
                sticker.matrix_value = stickerEntity.matrix_value;
                sticker.rotate_init = stickerEntity.rotate_init;

                Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
                    @Override
                    public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                        return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
                    }
                };
                Collections.sort(mMediaCollection.waterMarkStickerList, comparator);//重排序

                return;
            } else {
                continue;
            }
        }
    }


    /**
     * 删除原来贴纸
     *
     * @param resName
     */

    public void deleteWaterMarkSticker(String resName) {
        if (mMediaCollection.waterMarkStickerList == null
                || resName == null) {

            return;
        }

        for (FxStickerEntity stickerEntity : mMediaCollection.waterMarkStickerList) {
            // The name match here is exact and case-sensitive, unlike deleteSticker(String).
            if (stickerEntity.resName.equals(resName)) {
                mMediaCollection.waterMarkStickerList.remove(stickerEntity);

                break;
            }
        }
    }

    public void deleteWaterMarkSticker(FxStickerEntity fxStickerEntity) {
        if (mMediaCollection.waterMarkStickerList == null
                || fxStickerEntity == null) {

            return;
        }

        for (FxStickerEntity stickerEntity : mMediaCollection.waterMarkStickerList) {
            if (stickerEntity.id == fxStickerEntity.id) {
                mMediaCollection.waterMarkStickerList.remove(fxStickerEntity);

                break;
            }
        }
    }

    /**
     * 根据positon查询对应的贴纸记录
     *
     * @param positon
     * @return
     */
    public FxStickerEntity findWaterMarkStickerEntity(float positon) {
        FxStickerEntity fxStickerEntity = null;

        if (mMediaCollection.waterMarkStickerList == null) {
            return null;
        }

        Iterator<FxStickerEntity> it = mMediaCollection.waterMarkStickerList
                .iterator();

        // Returns the first watermark in startTime order whose [startTime, endTime) holds positon,
        // not the topmost by sort.
        while (it.hasNext()) {
            fxStickerEntity = it.next();
            if (positon >= fxStickerEntity.startTime
                    && positon < fxStickerEntity.endTime) {
                return fxStickerEntity;
            }

        }

        return null;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        if (mMediaCollection.waterMarkStickerList == null) {
            mMediaCollection.waterMarkStickerList = new ArrayList<FxStickerEntity>();
        }
        return mMediaCollection.waterMarkStickerList;
    }

    public void setWaterMarkStickerList(ArrayList<FxStickerEntity> waterMarkStickerList) {
        if (mMediaCollection.waterMarkStickerList == null) {
            mMediaCollection.waterMarkStickerList = new ArrayList<FxStickerEntity>();
        }

        mMediaCollection.waterMarkStickerList = waterMarkStickerList;
    }

    //add theme stickers*************************************************************
    public FxThemeStickerEntity addThemeSticker(String path,
                                                int resId, String resName,
                                                float startTime, float endTime,
                                                float stickerPosX, float stickerPosY, float stickerWidth,
                                                float stickerHeight, int angle,
                                                int[] border, String themeName) {

        // Theme stickers are single as well: the list is cleared just before the new entry is
        // added. The id is taken from waterMarkStickerCount, which this method does not advance;
        // themeStickerCount is advanced instead. updateThemeStickerEntity and deleteThemeSticker
        // match on that id.
        if (mMediaCollection.themeStickerList == null) {
            mMediaCollection.themeStickerList = new ArrayList<FxStickerEntity>();
        }
        FxThemeStickerEntity fxStickerEntity = new FxThemeStickerEntity();
        fxStickerEntity.id = waterMarkStickerCount;
        fxStickerEntity.path = path;
        fxStickerEntity.resId = resId;
        fxStickerEntity.resName = resName;
        fxStickerEntity.startTime = startTime;
        fxStickerEntity.endTime = endTime;
        fxStickerEntity.stickerPosX = stickerPosX;
        fxStickerEntity.stickerPosY = stickerPosY;
        fxStickerEntity.stickerWidth = stickerWidth;
        fxStickerEntity.stickerHeight = stickerHeight;

        fxStickerEntity.stickerInitWidth = stickerWidth;
        fxStickerEntity.stickerInitHeight = stickerHeight;
        fxStickerEntity.stickerInitRotation = angle;
        fxStickerEntity.stickerRotation = angle;

        fxStickerEntity.border = border;

        fxStickerEntity.themeName = themeName;

        mMediaCollection.themeStickerList.clear();

        mMediaCollection.themeStickerList.add(fxStickerEntity);

        Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
            @Override
            public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
            }
        };
        Collections.sort(mMediaCollection.themeStickerList, comparator);//重排序

        themeStickerCount++;

        return fxStickerEntity;
    }

    public void updateThemeStickerEntity(FxStickerEntity stickerEntity) {

        if (mMediaCollection.themeStickerList == null) {

            return;
        }


        // Same limited copy as updateWaterMarkStickerEntity.
        for (FxStickerEntity sticker : mMediaCollection.themeStickerList) {
            if (sticker.id == stickerEntity.id) {
                sticker.path = stickerEntity.path;
                sticker.resId = stickerEntity.resId;
                sticker.startTime = stickerEntity.startTime;
                sticker.endTime = stickerEntity.endTime;
                sticker.stickerPosX = stickerEntity.stickerPosX;
                sticker.stickerPosY = stickerEntity.stickerPosY;
                sticker.stickerWidth = stickerEntity.stickerWidth;
                sticker.stickerHeight = stickerEntity.stickerHeight;
                sticker.stickerRotation = stickerEntity.stickerRotation;
                sticker.change_x = stickerEntity.change_x;
                sticker.change_y = stickerEntity.change_y;
                sticker.matrix_value = stickerEntity.matrix_value;
                sticker.rotate_init = stickerEntity.rotate_init;

                Comparator<FxStickerEntity> comparator = new Comparator<FxStickerEntity>() {
                    @Override
                    public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
                        return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
                    }
                };
                Collections.sort(mMediaCollection.themeStickerList, comparator);//重排序

                return;
            } else {
                continue;
            }
        }
    }


    /**
     * 删除原来贴纸
     *
     * @param resName
     */

    public void deleteThemeSticker(String resName) {
        if (mMediaCollection.themeStickerList == null
                || resName == null) {

            return;
        }

        for (FxStickerEntity stickerEntity : mMediaCollection.themeStickerList) {
            // Exact, case-sensitive name match; the first hit is removed.
            if (stickerEntity.resName.equals(resName)) {
                mMediaCollection.themeStickerList.remove(stickerEntity);

                break;
            }
        }
    }

    /**
     * 删除原来贴纸
     */
    public void deleteThemeSticker(FxStickerEntity fxStickerEntity) {
        if (mMediaCollection.themeStickerList == null
                || fxStickerEntity == null) {

            return;
        }

        for (FxStickerEntity stickerEntity : mMediaCollection.themeStickerList) {
            if (stickerEntity.id == fxStickerEntity.id) {
                mMediaCollection.themeStickerList.remove(fxStickerEntity);

                break;
            }
        }
    }


    /**
     * 清空主题贴纸
     */
    public void clearThemeSticker() {
        // Empties the list but keeps the list object, so lists obtained from getThemeStickerList
        // stay valid.
        if (mMediaCollection.themeStickerList == null) {

            return;
        }

        mMediaCollection.themeStickerList.clear();
    }


    /**
     * 根据positon查询对应的贴纸记录
     *
     * @param positon
     * @return
     */
    public FxStickerEntity findThemeStickerEntity(float positon) {
        FxStickerEntity fxStickerEntity = null;

        if (mMediaCollection.themeStickerList == null) {
            return null;
        }

        Iterator<FxStickerEntity> it = mMediaCollection.themeStickerList
                .iterator();

        // Returns the first entry in startTime order that covers positon, with the end exclusive.
        while (it.hasNext()) {
            fxStickerEntity = it.next();
            if (positon >= fxStickerEntity.startTime
                    && positon < fxStickerEntity.endTime) {
                return fxStickerEntity;
            }

        }

        return null;
    }


    public ArrayList<FxStickerEntity> getThemeStickerList() {
        if (mMediaCollection.themeStickerList == null) {
            mMediaCollection.themeStickerList = new ArrayList<FxStickerEntity>();
        }
        return mMediaCollection.themeStickerList;
    }

    public void setThemeStickerList(ArrayList<FxStickerEntity> themeStickerList) {
        if (mMediaCollection.themeStickerList == null) {
            mMediaCollection.themeStickerList = new ArrayList<FxStickerEntity>();
        }

        mMediaCollection.themeStickerList = themeStickerList;
    }

    //add text*****************************************************************************
    public TextEntity addText(
            int effectMode, String title,
            float size, int color,
            float offset_x, float offset_y,
            float rotate,
            float startTime, float endTime,
            String font_type, float textModifyViewPosX,
            float textModifyViewPosY, float textModifyViewWidth,
            float textModifyViewHeight, boolean isBold, boolean isSkew,
            boolean isShadow, int textAlpha, int subtitleTextAlign) {
        // Builds a subtitle with TextId and string id from textCount and sort from textSort, then
        // advances both counters. In mode 0 the entity is passed to TextMeasurer only after title,
        // size, font and style fields are assigned, so the measured size belongs to the new text.
        // Other modes leave the size fields unset here.
        if (mMediaCollection.textList == null) {
            mMediaCollection.textList = new ArrayList<TextEntity>();
        }
        TextEntity textClip = new TextEntity();
        textClip.effectMode = effectMode;
        textClip.TextId = textCount;
        textClip.id = String.valueOf(textCount);
        textClip.sort = textSort;
        textClip.title = title;
        textClip.size = size;
        textClip.font_type = font_type;
        textClip.isBold = isBold;
        textClip.isSkew = isSkew;
        textClip.isShadow = isShadow;
        textClip.textAlpha = textAlpha;
        textClip.subtitleTextAlign = subtitleTextAlign;
        LogUtil.debug("xxw", "textAlign: " + subtitleTextAlign);
        if (effectMode == 0) {
            int[] wh = TextMeasurer.measure(textClip);
            textClip.text_width = wh[0];
            textClip.text_height = wh[1];
            textClip.cellWidth = wh[0];
            textClip.cellHeight = wh[1];
        }
        textClip.color = color;
        textClip.offset_x = offset_x;
        textClip.offset_y = offset_y;
        textClip.rotate = rotate;
        textClip.startTime = startTime;
        textClip.endTime = endTime;

        textClip.textModifyViewPosX = textModifyViewPosX;
        textClip.textModifyViewPosY = textModifyViewPosY;
        textClip.textModifyViewWidth = textModifyViewWidth;
        textClip.textModifyViewHeight = textModifyViewHeight;

        mMediaCollection.textList.add(textClip);

        Comparator<TextEntity> comparator = new Comparator<TextEntity>() {
            @Override
            public int compare(TextEntity lhs, TextEntity rhs) {
                return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
            }
        };
        // Re-sorted by startTime so that lookups scan in time order.
        Collections.sort(mMediaCollection.textList, comparator);//重排序

        textCount++;
        textSort++;
        LogUtil.debug("EDITOR", "addText ok");
        return textClip;
    }

    /**
     * 根据TextEntity序列号修改TextEntity
     *
     * @param textEntity text
     */
    public void updateText(TextEntity textEntity) {

        if (mMediaCollection.textList == null) {
            LogUtil.debug("MEDIACLIP TEXT", "updateText textList is NULL");
            return;
        }
        LogUtil.debug("VIDEOEDIT", "$$$ updateText title:" + textEntity.title + "size:" + textEntity.size);
        for (TextEntity textClip : mMediaCollection.textList) {
            // Matches on TextId and copies the new text and style first. Mode 1 takes its size
            // from text_width times scale_sx. Other modes re-measure with TextMeasurer after the
            // copy, so the measured size follows the new title and font.
            if (textClip.TextId == textEntity.TextId) {
                textClip.title = textEntity.title;
                textClip.size = textEntity.size;
                textClip.font_type = textEntity.font_type;
                textClip.isBold = textEntity.isBold;
                textClip.isShadow = textEntity.isShadow;
                textClip.isSkew = textEntity.isSkew;
                textClip.textAlpha = textEntity.textAlpha;
                textClip.subtitleTextAlign = textEntity.subtitleTextAlign;
                if (textEntity.effectMode == 1) {
                    textClip.text_width = (int) (textEntity.text_width * textEntity.scale_sx);
                    textClip.text_height = (int) (textEntity.text_width * textEntity.scale_sx);
                } else {
                    int[] wh = TextMeasurer.measure(textClip);
                    textClip.text_width = wh[0];
                    textClip.text_height = wh[1];
                }
                textClip.color = textEntity.color;
                textClip.offset_x = textEntity.offset_x;
                textClip.offset_y = textEntity.offset_y;
                textClip.rotate = textEntity.rotate;
                textClip.rotate_rest = textEntity.rotate_rest;
                textClip.rotate_init = textEntity.rotate_init;
                textClip.startTime = textEntity.startTime;
                textClip.endTime = textEntity.endTime;
                textClip.scale_sx = textEntity.scale_sx;
                textClip.scale_sy = textEntity.scale_sy;
                textClip.rotate_degrees = textEntity.rotate_degrees;
                textClip.from_x = textEntity.from_x;
                textClip.end_x = textEntity.end_x;
                textClip.matrix_value = textEntity.matrix_value;
                textClip.freeTextSize = textEntity.freeTextSize;
                textClip.hightLines = textEntity.hightLines;
                textClip.border = textEntity.border;
                // cellWidth and cellHeight come from the caller as given, not from the measurement
                // above.
                textClip.cellWidth = textEntity.cellWidth;
                textClip.cellHeight = textEntity.cellHeight;
                textClip.change_y = textEntity.change_y;
                textClip.change_x = textEntity.change_x;
                textClip.textModifyViewPosX = textEntity.textModifyViewPosX;
                textClip.textModifyViewPosY = textEntity.textModifyViewPosY;
                textClip.textModifyViewWidth = textEntity.textModifyViewWidth;
                textClip.textModifyViewHeight = textEntity.textModifyViewHeight;
                textClip.moveDragList = textEntity.moveDragList;
                LogUtil.debug("EDITOR", "updateText ok");
                Comparator<TextEntity> comparator = new Comparator<TextEntity>() {
                    @Override
                    public int compare(TextEntity lhs, TextEntity rhs) {
                        return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
                    }
                };
                // Re-sorted because startTime may have changed; a missing TextId only logs.
                Collections.sort(mMediaCollection.textList, comparator);//重排序
                return;
            }
        }
        LogUtil.debug("MediaDatabase", "updateText cant find Text, id=" + textEntity.TextId);
    }

    /**
     * Same lift rule as updateStickerSort, on textSort.
     */
    public void updateTextSort(TextEntity entity) {
        if (entity.sort < (textSort - 1)) {
            entity.sort = textSort;
            textSort++;
        }
    }

    /**
     * Effects draw from textSort too, so each lift, of a subtitle or an effect, takes a fresh
     * value from the one shared counter.
     */
    public void updateFxSort(FxU3DEntity entity) {
        if (entity.sort < (textSort - 1)) {
            entity.sort = textSort;
            textSort++;
        }
    }

    /**
     * 删除一个字幕
     *
     * @param textEntity text
     */
    public void deleteText(TextEntity textEntity) {
        if (mMediaCollection.textList == null) {
            LogUtil.debug("MediaDatabase", "deleteText textList is NULL");
            return;
        }
        // Mode 1 subtitles can share a U3D resource through subtitleU3dPath. The scan records
        // whether the entity's TextId is in the list and whether another subtitle uses the same
        // path, stopping once both are known. The entity is removed if present, and the shared
        // resource is deleted through ThemeManager only when no other subtitle uses it.
        if (textEntity.effectMode == 1) {
            LogUtil.debug("MediaDatabase", "delete text,name:" + textEntity.title);
            boolean hasSame = false;
            boolean has2ImgSame = false;
            for (TextEntity temp : mMediaCollection.textList) {
                if (temp.TextId == textEntity.TextId) {
                    if (has2ImgSame == false) {
                        hasSame = true;
                    } else {
                        hasSame = true;
                        break;
                    }
                } else {
                    if (temp.subtitleU3dPath != null
                            && temp.subtitleU3dPath.equals(textEntity.subtitleU3dPath)) {
                        if (hasSame == false) {
                            has2ImgSame = true;
                        } else {
                            has2ImgSame = true;
                            break;
                        }
                    }
                }
            }
            if (hasSame) {
                mMediaCollection.textList.remove(textEntity);
            }
            LogUtil.debug("EDITOR", "deleteText ok");
            if (has2ImgSame == false) {
                ThemeManager.deleteSubtitleU3d(textEntity.subtitleU3dPath);
            }
        } else {
            // Other modes remove the argument after a TextId match; returning right after the
            // removal keeps the for-each iterator from advancing.
            for (TextEntity textClip : mMediaCollection.textList) {
                if (textClip.TextId == textEntity.TextId) {
                    LogUtil.debug("MediaDatabase", "delete text,name:" + textEntity.title);
                    mMediaCollection.textList.remove(textEntity);
                    LogUtil.debug("EDITOR", "deleteText ok");
                    return;
                }
            }
            LogUtil.debug("MediaDatabase", "updateText cant find Text, id=" + textEntity.TextId);
        }
    }

    /**
     * 根据position查询对应的字幕记录
     *
     * @param position
     * @return
     */
    public TextEntity findTextByTime(float position) {
        // Returns the highest sort among subtitles whose [startTime, endTime) holds position; on
        // ties, the first hit with the top sort wins. Example: a sort 1 subtitle over 0 to 5000
        // and a sort 3 subtitle over 2000 to 4000 give the sort 3 subtitle at 3000.
        TextEntity textClip = null;
        TextEntity textId = null;

        if (mMediaCollection.textList == null) {
            return null;
        }

        Iterator<TextEntity> it = mMediaCollection.textList.iterator();

        while (it.hasNext()) {
            textClip = it.next();
            if (position >= textClip.startTime && position < textClip.endTime) {
                if (textId == null) {
                    textId = textClip;
                }
                if (textClip.sort > textId.sort) {
                    textId = textClip;
                }
            }
        }

        return textId;
    }


    public ArrayList<TextEntity> getTextList() {
        if (mMediaCollection.textList == null) {
            mMediaCollection.textList = new ArrayList<TextEntity>();
        }
        return mMediaCollection.textList;
    }

    public void setTextList(ArrayList<TextEntity> arrayList) {
        if (mMediaCollection.textList == null) {
            mMediaCollection.textList = new ArrayList<TextEntity>();
        }

        mMediaCollection.textList = arrayList;
    }


    /**
     * Resets every clip's zoom, offset, rotation, matrix and picture size, then flags
     * isEditorClipUI. The matrix becomes a fresh all-zero float[9].
     */
    public void clearClipZoomValue() {
        if (mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return;
        }
        for (MediaClip clip : mMediaCollection.clipArray) {
            clip.adjustHeight = 0;
            clip.adjustWidth = 0;
            clip.topleftXLoc = 0;
            clip.topleftYLoc = 0;
            clip.lastRotation = 0;
            clip.lastMatrixValue = new float[9];
            clip.picWidth = 0;
            clip.picHeight = 0;
            clip.isZoomClip = false;
        }
        isEditorClipUI = true;
    }

    //get Clip type: {类型(0混合 1横屏 2竖屏 3正方形), 素材宽高列表, 是否含1080以上素材}
    public Object[] getClipType() {
        // Returns {Integer type, list of MediaClipBean, Boolean whether some clip's shorter side
        // is 1080 or more}. Type 1 means every real clip is landscape, 2 every real clip is
        // portrait, and 0 mixed. Type 3 replaces the result when some clip is square and none is
        // strictly wider than tall. A null clip list gives type 0 and an empty list.
        ArrayList<MediaClip> mediaClipList = getClipArray();
        int clipType = 0;
        //是否含有1080以上的视频素材 用于数据统计
        boolean is1080 = false;
        //是否含有正方形素材
        boolean has1_1 = false;
        //是否含有横屏视频素材
        boolean hasWidthVideo = false;

        //the video clip widths and heights of all-mediaclips
        ArrayList<MediaClipBean> widthHeightList = new ArrayList<MediaClipBean>();

        //判断是否存在片头素材
        boolean headClipIsAppendClip = false;

        if (mediaClipList == null) {
            return new Object[]{clipType, widthHeightList, is1080};
        }

        int clipSize = mediaClipList.size();
        for (int i = 0; i < clipSize; i++) {
            MediaClip mediaClip = mediaClipList.get(i);

            // Append placeholders are skipped, and a head placeholder makes the second entry the
            // one that sets the initial type.
            if (mediaClip.isAppendClip) {
                if (i == 0) {
                    headClipIsAppendClip = true;
                }
            } else {
                //取最短的边长
                int captuerWidth = Math.min(mediaClip.video_w_real, mediaClip.video_h_real);
                if (!is1080) {
                    if (captuerWidth >= 1080) {
                        is1080 = true;
                    }
                }

                MediaClipBean mediaClipBean = new MediaClipBean();
                mediaClipBean.width = mediaClip.video_w_real;
                mediaClipBean.height = mediaClip.video_h_real;
                mediaClipBean.rotation = mediaClip.video_rotate;
                mediaClipBean.mediaType = mediaClip.mediaType;
                // Squareness is tested on the raw real size, before the orientation is decided.
                if (mediaClipBean.width == mediaClipBean.height && !has1_1) {
                    //if exist the 1：1 media clips
                    has1_1 = true;
                }
                // hasWidthVideo needs a strictly wider displayed frame. Photos compare their raw
                // sides; videos swap them when the rotation is not a multiple of 180.
                if (!hasWidthVideo) {
                    if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE) {
                        if (mediaClipBean.width > mediaClipBean.height) {
                            hasWidthVideo = true;
                        }
                    } else {
                        if (mediaClip.video_rotate % 180 == 0) {
                            if (mediaClipBean.width > mediaClipBean.height) {
                                hasWidthVideo = true;
                            }
                        } else {
                            if (mediaClipBean.height > mediaClipBean.width) {
                                hasWidthVideo = true;
                            }
                        }
                    }
                }
                // isWidthVideo uses >=, so a square clip counts as landscape for the type.
                // Example: one 1080x1080 clip first gives type 1, and then has1_1 with no strictly
                // wide clip turns it into 3. A 1920x1080 video with rotation 90 counts as
                // portrait.
                boolean isWidthVideo = false;
                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    if (mediaClip.video_rotate % 180 == 0) {
                        isWidthVideo = mediaClipBean.width >= mediaClipBean.height;
                    } else {
                        isWidthVideo = mediaClipBean.width < mediaClipBean.height;
                    }
                } else {
                    if (mediaClip.video_rotate % 180 == 0) {
                        isWidthVideo = mediaClipBean.width >= mediaClipBean.height;
                    } else {
                        isWidthVideo = mediaClipBean.width < mediaClipBean.height;
                    }
                }

                //第一个素材（有片头时为第二个）决定初始类型，之后方向不一致时置为0
                if (i == 0 ||
                        (headClipIsAppendClip && i == 1)) {
                    if (isWidthVideo) {
                        clipType = 1; //横屏
                    } else {
                        clipType = 2; //竖屏
                    }
                } else {
                    // A clip whose orientation differs from the current type sets it to 0, and 0
                    // then stays for the rest of the scan.
                    if (isWidthVideo) {
                        if (clipType != 1) {
                            clipType = 0;
                        }
                    } else {
                        if (clipType != 2) {
                            clipType = 0;
                        }
                    }
                }
                // The bean is rewritten to the orientation used: landscape beans hold the longer
                // side as width, portrait beans the shorter. orientationType records which, 0 for
                // landscape and 1 for portrait.
                if (isWidthVideo) {
                    mediaClipBean.orientationType = 0;
                    if (mediaClip.video_w_real >= mediaClip.video_h_real) {
                        mediaClipBean.width = mediaClip.video_w_real;
                        mediaClipBean.height = mediaClip.video_h_real;
                    } else {
                        mediaClipBean.width = mediaClip.video_h_real;
                        mediaClipBean.height = mediaClip.video_w_real;
                    }
                } else {
                    mediaClipBean.orientationType = 1;
                    if (mediaClip.video_w_real < mediaClip.video_h_real) {
                        mediaClipBean.width = mediaClip.video_w_real;
                        mediaClipBean.height = mediaClip.video_h_real;
                    } else {
                        mediaClipBean.width = mediaClip.video_h_real;
                        mediaClipBean.height = mediaClip.video_w_real;
                    }
                }

                widthHeightList.add(mediaClipBean);
            }
        }
        if (has1_1) {
            if (!hasWidthVideo) {
                //如果存在1：1的素材，且不存在横屏素材时，默认为正方形比例
                clipType = 3; //正方形
            }
        }
        return new Object[]{clipType, widthHeightList, is1080};
    }


    /**
     * 确定该区域是否可以放置音乐
     *
     * @param gVideoStartTime
     * @param gVideoEndTime
     * @return true:可以放置
     */
    public boolean requestMusicSpace(int gVideoStartTime, int gVideoEndTime) {
        // Tests whether a new music range may start at gVideoStartTime. It relies on the list
        // being ordered by gVideoStartTime. A start inside any earlier range, ends included, is
        // refused. At the first range ending after the start, the answer is whether that range
        // begins more than 500 ms later. The requested end is used only for the 500 ms minimum
        // length.
        if ((gVideoEndTime - gVideoStartTime) <= 500) {
            return false;
        }

        if (getSoundList() == null || getSoundList().size() == 0) {
            return true;
        }

        SoundEntity tmpEntity = null;
        for (int i = 0; i < getSoundList().size(); i++) {
            tmpEntity = getSoundList().get(i);

            // Example with ranges 1000 to 3000 and 5000 to 8000: start 3200 skips the first range
            // and finds the second 1800 ms ahead, so true. Start 4700 is only 300 ms ahead, so
            // false. Start 3000 falls on the first range's end, so false.
            if (gVideoStartTime >= tmpEntity.gVideoStartTime
                    && gVideoStartTime <= tmpEntity.gVideoEndTime) {
                return false;
            }

            if (tmpEntity.gVideoEndTime <= gVideoStartTime) {
                continue;
            } else {
                if (tmpEntity.gVideoStartTime - gVideoStartTime > 500) {
                    return true;
                } else {
                    return false;
                }

            }
        }

        return true;
    }

    /**
     * 确定该区域是否可以放置配音
     *
     * @param gVideoStartTime
     * @param gVideoEndTime
     * @return true:可以放置
     */
    public boolean requestAudioSpace(int gVideoStartTime, int gVideoEndTime) {
        // Same rule as requestMusicSpace, checked against the voice list.
        if ((gVideoEndTime - gVideoStartTime) <= 500) {
            return false;
        }

        if (getVoiceList() == null || getVoiceList().size() == 0) {
            return true;
        }

        SoundEntity tmpEntity = null;
        for (int i = 0; i < getVoiceList().size(); i++) {
            tmpEntity = getVoiceList().get(i);

            if (gVideoStartTime >= tmpEntity.gVideoStartTime
                    && gVideoStartTime <= tmpEntity.gVideoEndTime) {
                return false;
            }

            if (tmpEntity.gVideoEndTime <= gVideoStartTime) {
                continue;
            } else {
                if (tmpEntity.gVideoStartTime - gVideoStartTime > 500) {
                    return true;
                } else {
                    return false;
                }

            }
        }

        return true;
    }

    public boolean requestFxU3DSpace(int gVideoStartTime, int gVideoEndTime) {
        // Same rule for U3D effects, with a 200 ms minimum length and gap. addFxU3DEntity keeps
        // the list in gVideoStartTime order.
        if ((gVideoEndTime - gVideoStartTime) <= 200) {
            return false;
        }
        if (mMediaCollection.fxU3DEntityList == null) {
            return true;
        }
        if (mMediaCollection.fxU3DEntityList != null && mMediaCollection.fxU3DEntityList.size() == 0) {
            return true;
        }
        for (int i = 0; i < mMediaCollection.fxU3DEntityList.size(); i++) {
            FxU3DEntity tmpEntity = mMediaCollection.fxU3DEntityList.get(i);

            if (gVideoStartTime >= tmpEntity.gVideoStartTime
                    && gVideoStartTime <= tmpEntity.gVideoEndTime) {
                return false;
            }

            if (tmpEntity.gVideoEndTime <= gVideoStartTime) {
                continue;
            } else {
                if (tmpEntity.gVideoStartTime - gVideoStartTime > 200) {
                    return true;
                } else {
                    return false;
                }

            }
        }

        return true;
    }

    public boolean requestMultipleSpace(int gVideoStartTime, int gVideoEndTime) {
        // Only checks that the range is longer than 500 ms; overlaps are allowed.
        if ((gVideoEndTime - gVideoStartTime) <= 500) {
            return false;
        }

        return true;
    }

    /**
     * U3D特效：
     * 初始化clip特效
     *
     * @param fxThemeU3DEntity
     */
    public void initThemeU3D(FxThemeU3DEntity fxThemeU3DEntity, boolean isNeedReset,
                             boolean isUpAfterDurtion, boolean isEditorUI) {
        // With no theme or no effect array, the theme is removed. If isNeedReset is set,
        // theme-owned transitions and filters are replaced by empty entities, photos get back
        // durationTmp, and the tail and then the head append clips are removed. In every case,
        // each clip's picture-in-picture effect and transition are then set to null.
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.u3dThemeEffectArr == null) {
            if (isNeedReset) {
                //重置特效
                ArrayList<MediaClip> arrClip = getClipArray();
                for (MediaClip entity : arrClip) {
                    if (entity.fxTransEntityNew != null && entity.fxTransEntityNew.isTheme) {
                        entity.fxTransEntityNew = new FxTransEntityNew();
                    }
                    if (entity.fxFilterEntity != null && entity.fxFilterEntity.isTheme) {
                        entity.fxFilterEntity = new FxFilterEntity();
                    }
                    if (entity.mediaType == VideoEditData.IMAGE_TYPE) {
                        if (entity.durationTmp > 0) {
                            entity.duration = entity.durationTmp;
                            entity.durationTmp = 0;
                        }
                    }
                }
                if (arrClip.size() > 0) {
                    if (arrClip.get(arrClip.size() - 1).isAppendClip) {
                        //删除尾部追加的特效
                        arrClip.remove(arrClip.size() - 1);
                    }
                }
                if (arrClip.size() > 0) {
                    if (arrClip.get(0).isAppendClip) {
                        //删除头部追加的特效
                        arrClip.remove(0);
                    }
                }
            }
            ArrayList<MediaClip> arrClip = getClipArray();
            for (int i = 0; i < arrClip.size(); i++) {
                MediaClip clip = arrClip.get(i);
                clip.u3dEffectEntityPinP = null;
                clip.fxTransEntityNew = null;
            }
            return;
        }

        int[] eftAllTrans;
        int[] eftAllP2p;
        FxThemeU3DEntity fxThemeU3DEntity2 = fxThemeU3DEntity;

        // Placeholders from an earlier theme are removed first, so the head and tail added below
        // are not doubled. The tail is checked first, then the head.
        ArrayList<MediaClip> arrClip = getClipArray();
        if (arrClip.size() > 0 && arrClip.get(arrClip.size() - 1).isAppendClip) {
            //删除尾部追加的特效
            arrClip.remove(arrClip.size() - 1);
        }
        if (arrClip.size() > 0 && arrClip.get(0).isAppendClip) {
            //删除头部追加的特效
            arrClip.remove(0);
        }

        //重组特效
        ArrayList<U3DThemeEffectEntity> u3dTransList = new ArrayList<U3DThemeEffectEntity>();
        ArrayList<U3DThemeEffectEntity> u3dP2pList = new ArrayList<U3DThemeEffectEntity>();
        U3DThemeEffectEntity titleEffect = null;
        U3DThemeEffectEntity tailEffect = null;
        // Splits the theme effects by type: 2 into transitions, 5 into picture-in-picture effects,
        // and 3 and 4 as the head and tail effects, where a later entry replaces an earlier one.
        // Other types are ignored.
        for (U3DThemeEffectEntity u3d : fxThemeU3DEntity.u3dThemeEffectArr) {
            if (u3d.type == 2) {
                u3dTransList.add(u3d);
            } else if (u3d.type == 3) {
                titleEffect = u3d;
            } else if (u3d.type == 4) {
                tailEffect = u3d;
            } else if (u3d.type == 5) {
                u3dP2pList.add(u3d);
            }
        }

        int u3dSizeTrans = u3dTransList.size();
        int u3dSizeP2p = u3dP2pList.size();

        U3DThemeEffectEntity u3dEffectP2p = null;
        FxTransEntityNew transel = null;
        int alTrClip = arrClip.size();
        // A theme with neither transitions nor picture-in-picture effects gives every clip, the
        // first included, a theme transition with id 2010 and no picture-in-picture. Durations and
        // filters are not touched in this branch.
        if (u3dSizeTrans <= 0 && u3dSizeP2p <= 0) {
            for (int i = 0; i < alTrClip; i++) {
                MediaClip entity = arrClip.get(i);
                transel = new FxTransEntityNew();
                transel.isTheme = true;
                transel.effectMode = 0;
                transel.transId = 2010;
                transel.index = ThemeManager.getTransIndex(transel.transId);
                entity.u3dEffectEntityPinP = null;
                entity.fxTransEntityNew = transel;
            }
        } else {
            // Sequential mode hands out effects round-robin, with separate counters for
            // transitions and picture-in-picture. Example: three transitions and five clips give
            // clips 1 to 4 transitions 0, 1, 2 and 0. Clip 0 gets none and keeps its current
            // transition.
            if (fxThemeU3DEntity2.isTransRand == 0) {
                //不随机
                int idxP2p = 0;
                int idxTrans = 0;
                for (int i = 0; i < alTrClip; i++) {
                    // Theme lengths apply only to photos, and only when isUpAfterDurtion is set,
                    // isUpDurtion is not, and clipDuration has at least two values. The first clip
                    // gets clipDuration[0] seconds and later ones clipDuration[1], with the old
                    // length saved in durationTmp. Example: {3.0, 2.5} makes the photos 3000 and
                    // 2500 ms. Otherwise a saved durationTmp is restored and cleared.
                    MediaClip entity = arrClip.get(i);
                    //duration start
                    if (isUpAfterDurtion && entity.mediaType == VideoEditData.IMAGE_TYPE && !isUpDurtion
                            && fxThemeU3DEntity.clipDuration != null && fxThemeU3DEntity.clipDuration.length > 1) {
                        //设置新默认时长
                        if (i == 0 && fxThemeU3DEntity.clipDuration[0] > 0) {
                            entity.durationTmp = entity.duration;
                            entity.duration = (int) (fxThemeU3DEntity.clipDuration[0] * 1000);
                        } else if (i > 0 && fxThemeU3DEntity.clipDuration[1] > 0) {
                            entity.durationTmp = entity.duration;
                            entity.duration = (int) (fxThemeU3DEntity.clipDuration[1] * 1000);
                        } else {
                            if (entity.durationTmp > 0) {
                                entity.duration = entity.durationTmp;
                                entity.durationTmp = 0;
                            }
                        }
                    } else {
                        if (entity.mediaType == VideoEditData.IMAGE_TYPE) {
                            if (entity.durationTmp > 0) {
                                entity.duration = entity.durationTmp;
                                entity.durationTmp = 0;
                            }
                        }
                    }
                    //duration end
                    if (fxThemeU3DEntity.filterId > 0 && (entity.fxFilterEntity == null || entity.fxFilterEntity.filterId <= 0 || entity.fxFilterEntity.isTheme)) {
                        // A theme filter is put on a clip that has no filter, a filter id of 0 or
                        // less, or an earlier theme filter. It spans 0 to 1e10, so it covers the
                        // whole clip. A user's own filter is kept. Without a theme filter, earlier
                        // theme filters are replaced by empty entities.
                        FxFilterEntity filterEntity = new FxFilterEntity();
                        filterEntity.isTheme = true;
                        filterEntity.filterId = fxThemeU3DEntity.filterId;
                        filterEntity.index = ThemeManager.getFilterIndex(fxThemeU3DEntity.filterId, 0);
                        filterEntity.startTime = 0;
                        filterEntity.endTime = 10000000000f;
                        entity.fxFilterEntity = filterEntity;
                    } else {
                        if (entity.fxFilterEntity != null && entity.fxFilterEntity.isTheme) {
                            entity.fxFilterEntity = new FxFilterEntity();
                        }
                    }

                    if (u3dSizeP2p > 0) {
                        u3dEffectP2p = u3dP2pList.get(idxP2p % u3dSizeP2p);
                        idxP2p++;
                    } else {
                        u3dEffectP2p = null;
                    }
                    entity.u3dEffectEntityPinP = u3dEffectP2p;

                    // 添加转场
                    if (i != 0) {
                        U3DThemeEffectEntity u3dTransEff = null;
                        if (u3dSizeTrans > 0) {
                            u3dTransEff = u3dTransList.get(idxTrans % u3dSizeTrans);
                            idxTrans++;
                        }
                        //确定转场索引
                        transel = new FxTransEntityNew();
                        // Theme 1 uses the built-in transition 2010. Other themes set transId and
                        // index to -1 with effectMode 1 and rely on effectPath. When there is no
                        // transition effect to give, the clip's transition becomes null. A
                        // positive effect duration overrides the entity's own.
                        if (fxThemeU3DEntity.fxThemeId == 1) {
                            transel.effectMode = 0;
                            transel.transId = 2010;
                            transel.index = ThemeManager.getTransIndex(transel.transId);
                        } else {
                            transel.index = -1;
                            transel.transId = -1;
                            transel.effectMode = 1;
                        }
                        transel.isTheme = true;
                        if (u3dTransEff != null) {
                            transel.effectPath = u3dTransEff.u3dEffectPath;
                            if (u3dTransEff.duration > 0) {
                                transel.duration = u3dTransEff.duration;
                            }
                        } else {
                            transel = null;
                        }
                        entity.fxTransEntityNew = transel;
                    }
                }
            } else {
                //随机

                int trSize = alTrClip;
                // Random mode takes index arrays for all clips from ThemeManager.getRandomIndexes.
                // The code reads them as 1-based, subtracting 1, and indexes them by clip
                // position, so each array needs at least alTrClip entries when its effect list is
                // non-empty.
                eftAllTrans = ThemeManager.getRandomIndexes(trSize, u3dSizeTrans);
                eftAllP2p = ThemeManager.getRandomIndexes(trSize, u3dSizeP2p);

                for (int i = 0; i < alTrClip; i++) {

                    MediaClip entity = arrClip.get(i);
                    //duration start
                    if (isUpAfterDurtion && entity.mediaType == VideoEditData.IMAGE_TYPE && !isUpDurtion
                            && fxThemeU3DEntity.clipDuration != null && fxThemeU3DEntity.clipDuration.length > 1) {
                        if (i == 0 && fxThemeU3DEntity.clipDuration[0] > 0) {
                            entity.durationTmp = entity.duration;
                            entity.duration = (int) (fxThemeU3DEntity.clipDuration[0] * 1000);
                        } else if (i > 0 && fxThemeU3DEntity.clipDuration[1] > 0) {
                            entity.durationTmp = entity.duration;
                            entity.duration = (int) (fxThemeU3DEntity.clipDuration[1] * 1000);
                        } else {
                            if (entity.durationTmp > 0) {
                                entity.duration = entity.durationTmp;
                                entity.durationTmp = 0;
                            }
                        }
                    } else {
                        if (entity.mediaType == VideoEditData.IMAGE_TYPE) {
                            if (entity.durationTmp > 0) {
                                entity.duration = entity.durationTmp;
                                entity.durationTmp = 0;
                            }
                        }
                    }
                    //duration end
                    if (fxThemeU3DEntity.filterId > 0 && (entity.fxFilterEntity == null || entity.fxFilterEntity.filterId <= 0 || entity.fxFilterEntity.isTheme)) {
                        FxFilterEntity filterEntity = new FxFilterEntity();
                        filterEntity.isTheme = true;
                        filterEntity.filterId = fxThemeU3DEntity.filterId;
                        filterEntity.index = ThemeManager.getFilterIndex(fxThemeU3DEntity.filterId, 0);
                        filterEntity.startTime = 0;
                        filterEntity.endTime = 10000000000f;
                        entity.fxFilterEntity = filterEntity;
                    } else {
                        if (entity.fxFilterEntity != null && entity.fxFilterEntity.isTheme) {
                            entity.fxFilterEntity = new FxFilterEntity();
                        }
                    }

                    // Picture-in-picture and transition choices otherwise follow the sequential
                    // branch, including the rules for theme 1 and for a missing effect.
                    entity.u3dEffectEntityPinP = (u3dSizeP2p > 0 ? u3dP2pList.get(eftAllP2p[i] - 1) : null);

                    // 添加转场
                    if (i != 0) {

                        U3DThemeEffectEntity u3dTransEff = null;
                        if (u3dSizeTrans > 0) {
                            u3dTransEff = u3dTransList.get(eftAllTrans[i] - 1);
                        }

                        //确定转场索引
                        transel = new FxTransEntityNew();
                        transel.isTheme = true;
                        if (fxThemeU3DEntity.fxThemeId == 1) {
                            transel.effectMode = 0;
                            transel.transId = 2010;
                            transel.index = ThemeManager.getTransIndex(transel.transId);
                        } else {
                            transel.index = -1;
                            transel.transId = -1;
                            transel.effectMode = 1;
                        }
                        if (u3dTransEff != null) {
                            transel.effectPath = u3dTransEff.u3dEffectPath;
                            if (u3dTransEff.duration > 0) {
                                transel.duration = u3dTransEff.duration;
                            }
                        } else {
                            transel = null;
                        }
                        entity.fxTransEntityNew = transel;
                    }
                }
            }
        }

        // A head effect with a positive textWhRatio gets themeTitle, or the default start text
        // when themeTitle is null, rendered by ThemeTextRenderer. If the effect is marked
        // isAppendClip, a placeholder is inserted at position 0 with the effect's duration
        // converted from seconds to ms. Example: 2.5 s becomes 2500.
        if (titleEffect != null) {
            if (titleEffect.textWhRatio > 0) {
                if (themeTitle == null) {
                    titleEffect.textTitle = VideoEditorApplication.getInstance().getString(R.string.theme_clip_start_default_text);
                } else {
                    titleEffect.textTitle = themeTitle;
                }
                ThemeTextRenderer.renderText(fxThemeU3DEntity.u3dThemePath, titleEffect);
            }
            if (titleEffect.isAppendClip) {
                //添加头部素材
                addClipAppend(0, (int) (titleEffect.duration * 1000));
            }
        }
        // arrClip is the live list, so after a head insert its size already counts the head, and
        // the tail placeholder is appended at the very end.
        if (tailEffect != null) {
            if (tailEffect.textWhRatio > 0) {
                if (themeTail == null) {
                    tailEffect.textTitle = VideoEditorApplication.getInstance().getString(R.string.theme_clip_end_default_text);
                } else {
                    tailEffect.textTitle = themeTail;
                }
                ThemeTextRenderer.renderText(fxThemeU3DEntity.u3dThemePath, tailEffect);
            }
            if (tailEffect.isAppendClip) {
                //添加尾部素材
                addClipAppend(arrClip.size(), (int) (tailEffect.duration * 1000));
            }
        }
    }

    /**
     * 初始化编辑界面片头片尾
     *
     * @param fxThemeU3DEntity
     * @param isPreview
     */
    public void initThemeU3DClipTitle(FxThemeU3DEntity fxThemeU3DEntity, boolean isPreview) {
        // Lighter variant that rebuilds only the head and tail. Existing placeholders are removed,
        // and new ones are added when the theme's clipStartFlag or clipEndFlag allows.
        // Transitions, filters and durations are left alone.
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.u3dThemeEffectArr == null) {
            return;
        }

        ArrayList<MediaClip> arrClip = getClipArray();

        if (arrClip.size() > 0) {
            if (arrClip.get(arrClip.size() - 1).isAppendClip) {
                //删除尾部追加的特效
                arrClip.remove(arrClip.size() - 1);
            }
        }
        if (arrClip.size() > 0 && arrClip.get(0).isAppendClip) {
            //删除头部追加的特效
            arrClip.remove(0);
        }

        //重组特效
        U3DThemeEffectEntity titleEffect = null;
        U3DThemeEffectEntity tailEffect = null;
        // Unlike initThemeU3D, the scan stops once both are found, so the first head and tail
        // entries are used.
        for (U3DThemeEffectEntity u3d : fxThemeU3DEntity.u3dThemeEffectArr) {
            if (u3d.type == 3) {
                titleEffect = u3d;
            } else if (u3d.type == 4) {
                tailEffect = u3d;
            }
            if (titleEffect != null && tailEffect != null) {
                break;
            }
        }

        if (fxThemeU3DEntity.clipStartFlag && titleEffect != null) {
            // Preview calls skip text rendering, but the placeholder is still inserted. textTitle
            // is not set here, so the effect's current text is what gets rendered.
            if (!isPreview && titleEffect.textWhRatio > 0) {
                ThemeTextRenderer.renderText(fxThemeU3DEntity.u3dThemePath, titleEffect);
            }
            if (titleEffect.isAppendClip) {
                //添加头部素材
                addClipAppend(0, (int) (titleEffect.duration * 1000));
            }
        }
        if (fxThemeU3DEntity.clipEndFlag && tailEffect != null) {
            if (!isPreview && tailEffect.textWhRatio > 0) {
                ThemeTextRenderer.renderText(fxThemeU3DEntity.u3dThemePath, tailEffect);
            }
            if (tailEffect.isAppendClip) {
                //添加尾部素材
                addClipAppend(arrClip.size(), (int) (tailEffect.duration * 1000));
            }
        }
    }

    /**
     * 添加头部或者尾部匹配素材
     *
     * @param index    0:头部 length:尾部
     * @param duration 时长
     */
    private void addClipAppend(int index, int duration) {
        // Inserts a placeholder photo from the append folder, with a nominal 4x6 size and fileSize
        // 0, flagged isAppendClip. Its index is -1 at position 0 and -2 elsewhere. updateIndex
        // skips append clips, so these markers stay, and getClipStartTime and the duration rules
        // rely on them.
        MediaClip clip = null;
        String ImagePath = PathConfig.getAppendClipDir() + "1.png";
        clip = new MediaClip(outputFilePath, tempDir);
        clip.path = ImagePath;
        clip.fileSize = 0;

        clip.video_w_real = 4;
        clip.video_h_real = 6;
        clip.video_w = 4;
        clip.video_h = 6;
        clip.duration = duration;
        clip.mediaType = VideoEditData.IMAGE_TYPE;
        clip.isAppendClip = true;

        if (index == 0) {
            clip.index = -1;
        } else {
            clip.index = -2;
        }

        getClipArray().add(index, clip);
    }

    /**
     * 所有素材裁剪后的累计时间
     *
     * @return
     */
    public int getClipsTotalDuration() {
        // Sums endTime - startTime as stored. Untrimmed clips with both values at 0, such as
        // photos from the add methods, therefore contribute nothing here; getTotalDuration is the
        // method that fills in full durations.
        int duration = 0;
        ArrayList<MediaClip> clipList = mMediaCollection.clipArray;
        if (clipList == null || clipList.size() == 0) {
            return 0;
        }
        for (MediaClip clip : mMediaCollection.clipArray) {
            duration += clip.endTime - clip.startTime;
        }
        return duration;
    }


    /**
     * 所有配音的累计时间
     *
     * @return
     */
    public int getVoicesClipsTotalDuration() {
        // Timeline spans of the voices, unlike the trimmed lengths summed by
        // getVoiceTotalDuration.
        int duration = 0;
        ArrayList<SoundEntity> clipList = mMediaCollection.voiceList;
        if (clipList == null || clipList.size() == 0) {
            return 0;
        }
        for (SoundEntity voiceClip : mMediaCollection.voiceList) {
            duration += voiceClip.gVideoEndTime - voiceClip.gVideoStartTime;
        }
        return duration;
    }

    /**
     * 特效声音累计时间
     *
     * @return
     */
    public int getFxsClipsTotalDuration() {
        // Timeline spans of every effect sound from getFxSoundEntityList; its null result for no
        // effects maps to 0.
        int duration = 0;
        List<FxU3DSoundEntity> tmpSoundList = getFxSoundEntityList();
        if (tmpSoundList == null || tmpSoundList.size() == 0) {
            return 0;
        }
        for (FxU3DSoundEntity fxclip : tmpSoundList) {
            duration += fxclip.gVideoEndTime - fxclip.gVideoStartTime;
        }
        return duration;
    }

    /**
     * 获取分离出来的不同类别的数量
     *
     * @return
     */
    public int getClipsSize(String mediaType) {

        // "image/video" returns the list size directly. Otherwise mediaType 0 counts as video and
        // every other value, append placeholders included, as photo. The type name is compared
        // ignoring case, and an unknown name returns the sum.
        ArrayList<MediaClip> clips = mMediaCollection.clipArray;
        if (mediaType == null || mMediaCollection.clipArray == null
                || mMediaCollection.clipArray.size() == 0) {
            return 0;
        }
        if (mediaType.equalsIgnoreCase("image/video")) {
            return clips.size();
        }

        int photoCount = 0;
        int videoCount = 0;
        for (MediaClip mc : clips) {
            if (mc.mediaType == 0) {//0 is video
                videoCount++;
            } else {
                photoCount++;
            }
        }
        if (mediaType.equalsIgnoreCase("image")) {
            return photoCount;
        } else if (mediaType.equalsIgnoreCase("video")) {
            return videoCount;
        } else {
            return photoCount + videoCount;
        }
    }

    /**
     * Appends a placeholder clip with null paths and addMadiaClip 1, then renumbers. updateIndex
     * numbers it like a real clip.
     */
    public MediaClip onAddMediaClip() {
        MediaClip clip = null;
        clip = new MediaClip(null, null);
        clip.addMadiaClip = 1;
        getClipArray().add(clip);
        updateIndex();
        return clip;
    }

    /**
     * 通过序列化深度克隆
     */
    public MediaDatabase deepCopy() {
        // Clones the project by writing it to a byte array and reading it back, so the lists,
        // clips and effects in the copy are separate objects. Static state such as FxConfig is
        // shared. Background cache and check threads keep writing to the original's clips, not the
        // copy's.
        LogUtil.debug(TAG,"deepCopy begin");
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(this);

            ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bin);
            Object obj = in.readObject();
            if (obj != null) {
                LogUtil.debug(TAG,"deepCopy end");
                return (MediaDatabase) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including one from a field that cannot be serialized, is printed and null
        // is returned.
        return null;
    }

    /**
     * 素材是否含有1080以上视频
     */
    public boolean isClip1080PExist() {
        // Same test as the flag in getClipType: some real clip whose shorter side is 1080 or more;
        // placeholders are skipped.
        boolean is1080 = false;

        ArrayList<MediaClip> mediaClipList = getClipArray();
        if (mediaClipList == null) {
            return is1080;
        }
        for (MediaClip mediaClip : mediaClipList) {
            if (mediaClip.isAppendClip) {

            } else {
                //取最短的边长
                int captuerWidth = Math.min(mediaClip.video_w_real, mediaClip.video_h_real);
                if (captuerWidth >= 1080) {
                    is1080 = true;
                    break;
                }
            }
        }

        return is1080;
    }

    /**
     * 根据素材、主题与片头确定预览画面尺寸
     *
     * @return {素材类型, 宽, 高}
     */
    public int[] calculateGlViewSizeDynamic(MediaDatabase database, int width, int height, int baseSize) {
        // Computes the preview size for database, which may differ from this instance, and writes
        // back into it: videoModeSelect, videoMode and FxConfig.isNotSquareMode can all change.
        // Returns {clip type, width, height}. Width and height are clamped to baseSize, and the
        // clip type is 0 when a fixed ratio is selected.
        if (database == null) {
            return new int[]{0, width, height};
        }
        ArrayList<MediaClip> clipArray = database.getClipArray();
        if (clipArray == null) {
            return new int[]{0, width, height};
        }
        // An unresolved selection becomes 3 (square) when videoMode is 1, and 0 (automatic)
        // otherwise.
        if (database.videoModeSelect == -1) {
            if (database.videoMode != -1) {
                if (database.videoMode == 1) {
                    database.videoModeSelect = 3;
                } else {
                    database.videoModeSelect = 0;
                }
            } else {
                database.videoModeSelect = 0;
            }
        }
        int videoModeSelect = database.videoModeSelect;
        int videoMode = database.videoMode;
        int clipType;
        // Automatic mode derives the clip type from getClipType. Without a recorded videoMode,
        // types 0 and 1 map to mode 0, type 2 to mode 2 and type 3 to mode 1, and the result is
        // stored in database.videoMode.
        if (videoModeSelect <= 0) {
            Object[] clipTypeInfo = database.getClipType();
            clipType = (Integer) clipTypeInfo[0];
            ArrayList beanList = (ArrayList) clipTypeInfo[1];
            if (videoMode == -1) {
                switch (clipType) {
                    case 0:
                    case 1:
                        videoMode = 0;
                        break;
                    case 2:
                        videoMode = 2;
                        break;
                    case 3:
                        videoMode = 1;
                        break;
                    default:
                        break;
                }
            }
            database.videoMode = videoMode;
            System.out.println("videoMode:" + database.videoMode);
            clipArray.size();
            switch (videoMode) {
                // Mode 0: portrait clips get a 9:16 band. Otherwise the height follows the widest
                // landscape bean but is not allowed below 9/16 of the width. Example with baseSize
                // 1000: a 2400x1080 clip gives 450, which is below 0.5625 of the width, so the
                // height becomes 562. A 1440x1080 clip gives 750 and keeps it.
                case 0:
                    if (clipType == 2) {
                        height = baseSize * 9 / 16;
                    } else {
                        FxConfig.isNotSquareMode = true;
                        int beanCount = beanList.size();
                        if (beanCount != 0) {
                            int widestIndex = 0;
                            float maxRatio = 0.0F;
                            for (int i = 0; i < beanCount; i++) {
                                MediaClipBean bean = (MediaClipBean) beanList.get(i);
                                if (bean.width != 0 && bean.orientationType == 0) {
                                    float ratio = bean.width * 1.0F / bean.height;
                                    if (ratio > maxRatio) {
                                        widestIndex = i;
                                        maxRatio = ratio;
                                    }
                                }
                            }
                            MediaClipBean bean = (MediaClipBean) beanList.get(widestIndex);
                            if (bean.width != 0) {
                                height = bean.height * baseSize / bean.width;
                            }
                            if ((float) height / baseSize < 0.5625) {
                                height = baseSize * 9 / 16;
                            }
                        }
                    }
                    width = baseSize;
                    break;
                // Mode 1 is square at baseSize.
                case 1:
                    FxConfig.isNotSquareMode = false;
                    width = baseSize;
                    height = width;
                    break;
                // Mode 2: the height is baseSize and the width follows the widest bean. Example: a
                // 1080x1920 portrait clip with baseSize 1000 gives a width of 1080 * 1000 / 1920 =
                // 562.
                case 2: {
                    FxConfig.isNotSquareMode = true;
                    int beanCount = beanList.size();
                    if (beanCount != 0) {
                        int widestIndex = 0;
                        float maxRatio = 0.0F;
                        for (int i = 0; i < beanCount; i++) {
                            MediaClipBean bean = (MediaClipBean) beanList.get(i);
                            if (bean.height != 0) {
                                float ratio = bean.width * 1.0F / bean.height;
                                if (ratio > maxRatio) {
                                    widestIndex = i;
                                    maxRatio = ratio;
                                }
                            }
                        }
                        MediaClipBean bean = (MediaClipBean) beanList.get(widestIndex);
                        if (bean.width != 0) {
                            width = bean.width * baseSize / bean.height;
                        }
                    }
                    height = baseSize;
                    break;
                }
                default:
                    break;
            }
        } else {
            // A fixed selection sets the ratio directly. Selections 1 and 2 keep the width at
            // baseSize with heights of 9/16 and 3/4. Selection 3 is square. Selections 4 and 5
            // keep the height at baseSize with widths of 3/4 and 9/16.
            switch (videoModeSelect) {
                case 1:
                    height = (int) (baseSize * 9.0F / 16.0F);
                    width = baseSize;
                    break;
                case 2:
                    height = (int) (baseSize * 3.0F / 4.0F);
                    width = baseSize;
                    break;
                case 3:
                    height = (int) (baseSize * 1.0F / 1.0F);
                    width = baseSize;
                    break;
                case 4:
                    width = (int) (baseSize * 3.0F / 4.0F);
                    height = baseSize;
                    break;
                case 5:
                    width = (int) (baseSize * 9.0F / 16.0F);
                    height = baseSize;
                    break;
                default:
                    break;
            }
            clipType = 0;
        }
        // Clamps both sides to baseSize before the theme and title adjustments.
        if (width > baseSize) {
            width = baseSize;
        }
        if (height > baseSize) {
            height = baseSize;
        }
        // Label logic: leaving sizeResolved skips the final baseSize = width, so the returned
        // width stays baseSize, or the theme width copied into it. Leaving useWidth, or falling
        // through, runs that line and returns the width computed above.
        sizeResolved:
        {
            useWidth:
            {
                // Picture-in-picture in automatic mode forces a square and skips the theme and
                // title rules. With a fixed selection it keeps the size computed above.
                if (database.isOpenPIP) {
                    if (database.videoModeSelect <= 0) {
                        database.videoModeSelect = 3;
                        height = (int) (baseSize * 1.0F / 1.0F);
                        break sizeResolved;
                    }
                } else {
                    // A theme with id above 1 picks the supported ratio closest to the current one
                    // by walking a preference ladder keyed on the width/height ratio. Sizes 1 to 3
                    // set the height and keep the full width. Sizes 4 and 5 set a narrower width
                    // with the full height. If the theme supports none of the sizes in the ladder,
                    // the computed width is kept.
                    if (database.getFxThemeU3DEntity() != null && database.getFxThemeU3DEntity().fxThemeId > 1) {
                        // 根据主题支持的比例选择最接近的尺寸
                        float ratio = (float) width / height;
                        int themeWidth;
                        // Example: a 562x1000 portrait preview has ratio 0.562, which is below
                        // 0.64285713. Size 5 is tried first, then 4, then 3, 2 and 1. A theme
                        // supporting only size 3 gives a 1000x1000 preview with videoModeSelect 3.
                        if (ratio < 0.64285713F) {
                            if (!database.getIsThemeSupportSize(5)) {
                                if (!database.getIsThemeSupportSize(4)) {
                                    if (database.getIsThemeSupportSize(3)) {
                                        height = (int) (baseSize * 1.0F / 1.0F);
                                        if (videoModeSelect != 3) {
                                            database.videoModeSelect = 3;
                                        }
                                        break sizeResolved;
                                    }
                                    if (database.getIsThemeSupportSize(2)) {
                                        height = (int) (baseSize * 3.0F / 4.0F);
                                        if (videoModeSelect != 2) {
                                            database.videoModeSelect = 2;
                                        }
                                        break sizeResolved;
                                    }
                                    if (database.getIsThemeSupportSize(1)) {
                                        height = (int) (baseSize * 9.0F / 16.0F);
                                        if (videoModeSelect != 1) {
                                            database.videoModeSelect = 1;
                                        }
                                        break sizeResolved;
                                    }
                                    break useWidth;
                                }
                                themeWidth = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 4) {
                                    database.videoModeSelect = 4;
                                }
                            } else {
                                themeWidth = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 5) {
                                    database.videoModeSelect = 5;
                                }
                            }
                        } else if (ratio < 0.9F) {
                            // Ratios from 0.64285713 up to 0.9 prefer size 4, then 3, 2 and 1, and
                            // finally 5.
                            if (!database.getIsThemeSupportSize(4)) {
                                if (database.getIsThemeSupportSize(3)) {
                                    height = (int) (baseSize * 1.0F / 1.0F);
                                    if (videoModeSelect != 3) {
                                        database.videoModeSelect = 3;
                                    }
                                    break sizeResolved;
                                }
                                if (database.getIsThemeSupportSize(2)) {
                                    height = (int) (baseSize * 3.0F / 4.0F);
                                    if (videoModeSelect != 2) {
                                        database.videoModeSelect = 2;
                                    }
                                    break sizeResolved;
                                }
                                if (database.getIsThemeSupportSize(1)) {
                                    height = (int) (baseSize * 9.0F / 16.0F);
                                    if (videoModeSelect != 1) {
                                        database.videoModeSelect = 1;
                                    }
                                    break sizeResolved;
                                }
                                if (!database.getIsThemeSupportSize(5)) {
                                    break useWidth;
                                }
                                themeWidth = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 5) {
                                    database.videoModeSelect = 5;
                                }
                            } else {
                                themeWidth = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 4) {
                                    database.videoModeSelect = 4;
                                }
                            }
                        } else if (ratio <= 1.1111112F) {
                            // Near-square ratios up to 1.1111112 prefer size 3, then 2, 1, 4 and
                            // 5.
                            if (database.getIsThemeSupportSize(3)) {
                                height = (int) (baseSize * 1.0F / 1.0F);
                                if (videoModeSelect != 3) {
                                    database.videoModeSelect = 3;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(2)) {
                                height = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 2) {
                                    database.videoModeSelect = 2;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(1)) {
                                height = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 1) {
                                    database.videoModeSelect = 1;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(4)) {
                                themeWidth = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 4) {
                                    database.videoModeSelect = 4;
                                }
                            } else {
                                if (!database.getIsThemeSupportSize(5)) {
                                    break useWidth;
                                }
                                themeWidth = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 5) {
                                    database.videoModeSelect = 5;
                                }
                            }
                        } else if (ratio <= 1.5555556F) {
                            // Ratios up to 1.5555556 prefer size 2, then 1, 3, 4 and 5.
                            if (database.getIsThemeSupportSize(2)) {
                                height = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 2) {
                                    database.videoModeSelect = 2;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(1)) {
                                height = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 1) {
                                    database.videoModeSelect = 1;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(3)) {
                                height = (int) (baseSize * 1.0F / 1.0F);
                                if (videoModeSelect != 3) {
                                    database.videoModeSelect = 3;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(4)) {
                                themeWidth = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 4) {
                                    database.videoModeSelect = 4;
                                }
                            } else {
                                if (!database.getIsThemeSupportSize(5)) {
                                    break useWidth;
                                }
                                themeWidth = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 5) {
                                    database.videoModeSelect = 5;
                                }
                            }
                        } else {
                            // Wider ratios prefer size 1, then 2, 3, 4 and 5.
                            if (database.getIsThemeSupportSize(1)) {
                                height = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 1) {
                                    database.videoModeSelect = 1;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(2)) {
                                height = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 2) {
                                    database.videoModeSelect = 2;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(3)) {
                                height = (int) (baseSize * 1.0F / 1.0F);
                                if (videoModeSelect != 3) {
                                    database.videoModeSelect = 3;
                                }
                                break sizeResolved;
                            }
                            if (database.getIsThemeSupportSize(4)) {
                                themeWidth = (int) (baseSize * 3.0F / 4.0F);
                                if (videoModeSelect != 4) {
                                    database.videoModeSelect = 4;
                                }
                            } else {
                                if (!database.getIsThemeSupportSize(5)) {
                                    break useWidth;
                                }
                                themeWidth = (int) (baseSize * 9.0F / 16.0F);
                                if (videoModeSelect != 5) {
                                    database.videoModeSelect = 5;
                                }
                            }
                        }
                        // Sizes 4 and 5 end here: the full height, with the narrower theme width
                        // returned through baseSize.
                        height = baseSize;
                        baseSize = themeWidth;
                        break sizeResolved;
                    }
                    // Without a theme, a title with a positive foldSize may change the ratio,
                    // unless the auto no-background cut is on or the selection is square. Wide
                    // ratios use 3:4 or 9:16 only when the title's themeFilePath plus "4" or "16"
                    // is a directory. Otherwise, and for ratios up to 1.1111, the preview becomes
                    // square. foldSize 1 with a landscape height goes straight to square.
                    if (!database.autoNobgcolorModeCut && database.videoModeSelect != 3 && database.titleEntity != null
                            && database.titleEntity.foldSize > 0) {
                        // 片头有对应比例的资源目录时使用该比例
                        float ratio = (float) width / height;
                        if (database.titleEntity.foldSize != 1 || baseSize == height) {
                            double ratioValue = ratio;
                            if (!(ratioValue <= 1.1111111111111112)) {
                                if (ratioValue <= 1.5555555555555556) {
                                    height = (int) (baseSize * 3.0 / 4.0);
                                    if (new File(database.titleEntity.themeFilePath + "4").isDirectory()) {
                                        break sizeResolved;
                                    }
                                } else {
                                    height = (int) (baseSize * 9.0 / 16.0);
                                    if (new File(database.titleEntity.themeFilePath + "16").isDirectory()) {
                                        break sizeResolved;
                                    }
                                }
                            }
                        }
                        height = baseSize;
                        break sizeResolved;
                    }
                }
            }
            // Reached from useWidth, or when no rule applied: the computed width is returned.
            baseSize = width;
        }
        System.out.println("after videoMode:" + database.videoMode);
        return new int[]{clipType, baseSize, height};
    }

    /**
     * Stores a deep clone of the argument, so the caller's object is not in the list; use the
     * returned entity for later updates. Its id comes from mosaicCount, and the list is re-sorted
     * by start time.
     */
    public MosaicEffect addMosaic(MosaicEffect mosaic) {
        if (mMediaCollection.mosaicList == null) {
            mMediaCollection.mosaicList = new ArrayList<MosaicEffect>();
        }
        MosaicEffect newMosaic = (MosaicEffect) CloneUtil.deepClone(mosaic);
        newMosaic.id = mosaicCount;
        mMediaCollection.mosaicList.add(newMosaic);
        Comparator<MosaicEffect> comparator = new Comparator<MosaicEffect>() {
            @Override
            public int compare(MosaicEffect lhs, MosaicEffect rhs) {
                return Float.valueOf(lhs.getStartTime()).compareTo(Float.valueOf(rhs.getStartTime()));
            }
        };
        Collections.sort(mMediaCollection.mosaicList, comparator);//重排序
        LogUtil.info("MediaDatabase", "addMosaic id:" + newMosaic.id + " xPos:" + newMosaic.mosaicTopleftX + " yPos:" + newMosaic.mosaicTopleftY);
        mosaicCount++;
        return newMosaic;
    }

    /**
     * Largest mosaic id, or 0 when the list is null or empty, or when no id exceeds 0.
     */
    public int getMosaicMaxId() {
        int maxId = 0;
        ArrayList<MosaicEffect> mosaicList = mMediaCollection.mosaicList;
        if (mosaicList == null) {
            return 0;
        }
        for (MosaicEffect mosaic : mMediaCollection.mosaicList) {
            if (mosaic.id > maxId) {
                maxId = mosaic.id;
            }
        }
        return maxId;
    }

    public void updateMosaic(MosaicEffect mosaicEntity) {
        if (mMediaCollection.mosaicList == null) {
            return;
        }
        LogUtil.info("MediaDatabase", "updateMosaic id:" + mosaicEntity.id + " xPos:" + mosaicEntity.mosaicTopleftX + " yPos:" + mosaicEntity.mosaicTopleftY);
        // Matches by id and copies the size, position, view size, times and drag list, then
        // re-sorts by start time. No match changes nothing.
        for (MosaicEffect mosaic : mMediaCollection.mosaicList) {
            LogUtil.info("MediaDatabase",
                    "updateMosaic id:" + mosaic.id + " xPos:" + mosaic.mosaicTopleftX + " yPos:" + mosaic.mosaicTopleftY);
            if (mosaic.id == mosaicEntity.id) {
                mosaic.mosaicWidth = mosaicEntity.mosaicWidth;
                mosaic.mosaicHeight = mosaicEntity.mosaicHeight;
                mosaic.mosaicOriginWidth = mosaicEntity.mosaicOriginWidth;
                mosaic.mosaicOriginHeight = mosaicEntity.mosaicOriginHeight;
                mosaic.mosaicTopleftX = mosaicEntity.mosaicTopleftX;
                mosaic.mosaicTopleftY = mosaicEntity.mosaicTopleftY;
                mosaic.viewWidth = mosaicEntity.viewWidth;
                mosaic.viewHeight = mosaicEntity.viewHeight;
                mosaic.setStartTime(mosaicEntity.getStartTime());
                mosaic.setEndTime(mosaicEntity.getEndTime());
                mosaic.moveDragList = mosaicEntity.moveDragList;
                Comparator<MosaicEffect> comparator = new Comparator<MosaicEffect>() {
                    @Override
                    public int compare(MosaicEffect lhs, MosaicEffect rhs) {
                        return Float.valueOf(lhs.getStartTime()).compareTo(Float.valueOf(rhs.getStartTime()));
                    }
                };
                Collections.sort(mMediaCollection.mosaicList, comparator);//重排序
                return;
            }
        }
    }

    public void deleteMosaic(int id) {
        if (mMediaCollection.mosaicList == null) {
            return;
        }
        // The first entry with this id is removed, and returning right away keeps the for-each
        // iterator from failing.
        for (MosaicEffect mosaic : mMediaCollection.mosaicList) {
            if (mosaic.id == id) {
                mMediaCollection.mosaicList.remove(mosaic);
                return;
            }
        }
    }

    public void deleteMosaic(MosaicEffect mosaicEntity) {
        if (mMediaCollection.mosaicList == null
                || mosaicEntity == null) {
            return;
        }
        // After an id match, removes the argument through List.remove(Object).
        for (MosaicEffect mosaic : mMediaCollection.mosaicList) {
            if (mosaic.id == mosaicEntity.id) {
                mMediaCollection.mosaicList.remove(mosaicEntity);
                return;
            }
        }
    }

    public ArrayList<MosaicEffect> getMosaicList() {
        if (mMediaCollection.mosaicList == null) {
            mMediaCollection.mosaicList = new ArrayList<MosaicEffect>();
        }
        return mMediaCollection.mosaicList;
    }

    public void setMosaicList(ArrayList<MosaicEffect> mosaicList) {
        if (mMediaCollection.mosaicList == null) {
            mMediaCollection.mosaicList = new ArrayList<MosaicEffect>();
        }
        mMediaCollection.mosaicList = mosaicList;
    }

    public boolean isHasMosaic() {
        return mMediaCollection.mosaicList != null && mMediaCollection.mosaicList.size() > 0;
    }

    /**
     * Lock object for the image-cache threads, autoboxed from false.
     */
    private Boolean syncCacheFlag = false;
    /**
     * Pending cache jobs keyed by cache path, each mapped to the clip that started it. The map is
     * created on first use and emptied as jobs finish.
     */
    HashMap<String, MediaClip> cacheImageHashMap = null;

    public boolean isCachePictrueFinished() {
        // Reports done when no map exists or no job is pending; clips queued in samePathImageArr
        // are not checked.
        if (cacheImageHashMap == null || (cacheImageHashMap != null && cacheImageHashMap.size() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels jobs that have not yet taken the lock: they find no clip and return. A job that is
     * already writing still finishes and updates its clip.
     */
    public void clearCachePictrueFinished() {
        if (cacheImageHashMap != null && cacheImageHashMap.size() > 0) {
            cacheImageHashMap.clear();
        }
    }

    /**
     * Clips waiting on a cache job started by another clip with the same cache path. Entries are
     * removed when that job ends.
     */
    ArrayList<MediaClip> samePathImageArr = null;
    /**
     * Besides serving as a key name, this constant is the lock in initVideoRealClip, shared by all
     * instances.
     */
    public static final String SERIALIZABLE_EXTRA = "serializableImgData";

    public static final String WATERMARK = "WaterMark";

}
