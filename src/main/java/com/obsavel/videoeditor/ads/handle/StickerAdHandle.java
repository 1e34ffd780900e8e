/*
 * Chooses which sticker-screen native ad source to start, stepping through an ordered AdItem list
 * with a shared index. The list comes from setAdChannel after upData reorders it, or falls back to
 * the names in AdConfig.STICKER_CLICK_ADS with empty ids. initAd reports and logs the current
 * entry, then posts a main-thread task. That task starts FaceBookAdSticker only for the "FACEBOOK"
 * entry and then advances the index. isAdSuccess reports whether FaceBookAdSticker has loaded.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookAdSticker;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸广告
 */
public class StickerAdHandle {

    /**
     * Lazily built single instance shared by every caller.
     */
    private static StickerAdHandle mStickerAdHandle;
    private StickerAdHandle() {
    }
    public static StickerAdHandle getInstance() {
        if (mStickerAdHandle == null) {
            mStickerAdHandle = new StickerAdHandle();
        }
        return mStickerAdHandle;
    }


    private Context mContext = VideoEditorApplication.getAppContext();
    /**
     * Index of the next entry to try; only the posted task in initAd and setAdListIndex change it.
     */
    private int mAdListIndex = 0;

    private List<AdItem> mAdChannel;

    /**
     * 获取广告渠道名字，就是Facebook还是Admob
     */
    private String getAdChannelName() {
        // There is no bounds check here; initAd tests the index before calling this.
        return getAdChannel().get(getAdListIndex()).getName();
    }

    /**
     * 获取广告渠道名字ID
     */
    private String getAdChannelId() {
        // An index past the end falls back to entry 0, so index 4 on a 2-entry list yields the id
        // of entry 0.
        int index = 0;
        if (getAdListIndex() >= getAdChannel().size()) {
            index = 0;
        } else {
            index = getAdListIndex();
        }
        return getAdChannel().get(index).getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    /**
     * 设置广告列表的广告索引
     */
    public void setAdListIndex(int adIndex) {
        mAdListIndex = adIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        if (adChannel != null) {
            this.mAdChannel = upData(adChannel);
        }
    }

    /**
     * 获取广告渠道
     */
    public List<AdItem> getAdChannel() {
        // An empty or single-entry list gets every configured name appended with an empty id, so
        // [X] becomes X followed by the defaults.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.STICKER_CLICK_ADS.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdConfig.STICKER_CLICK_ADS[i]);
                item.setAd_id("");
                mAdChannel.add(item);
            }
        }
        return this.mAdChannel;
    }

    public void initAd() {

        // Stops once the index has passed every entry.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        final String adStickerChannel;
        // With no list installed, the name is read from AdConfig, bounded by that array's length.
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.STICKER_CLICK_ADS.length) {
                return;
            } else {
                adStickerChannel = AdConfig.STICKER_CLICK_ADS[getAdListIndex()];
            }
        } else {
            adStickerChannel = getAdChannelName();
        }
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_LIST_INIT", "初始化广告为 ：" + adStickerChannel);
        LogUtil.log("video_show_ad_log", "获取素材列表广告物料：次数=" + getAdListIndex() + "广告渠道为=" + adStickerChannel);
        LogUtil.d("materialList", "===" + adStickerChannel);

        final String adName = adStickerChannel;
        // The id lookup and the index step both happen when the task runs on the main looper, not
        // at posting time. Any name other than "FACEBOOK" only advances the index.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adName.equals("FACEBOOK")) {
                    FaceBookAdSticker.getInstace().initNativeAd(mContext, AdTrafficControl.getInstace().getPlacementIdVersion(),getAdChannelId());
                }
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    /**
     * 刷新广告渠道
     */
    private List<AdItem> upData(List<AdItem> oldAdChannel) {
        AdItem adItem = null;
        // Moves entry 1 to the end when its name equals that of entry 0, so [A, A, B] becomes [A,
        // B, A]; the passed list is edited in place and then copied.
        for (int i = 0; i < oldAdChannel.size(); i++) {
            if (i == 0) {
                adItem = oldAdChannel.get(0);
            } else if (i == 1) {
                if (oldAdChannel.get(1).getName().equals(adItem.getName())) {
                    oldAdChannel.remove(1);
                    oldAdChannel.add(adItem);
                }
            }
        }
        List<AdItem> newAdChannel = new ArrayList<>();
        newAdChannel.addAll(oldAdChannel);
        return newAdChannel;
    }

    /**
     * 广告是否请求成功
     */
    public boolean isAdSuccess() {
        if (FaceBookAdSticker.getInstace().isLoaded()) {
            return true;
        }
        return false;
    }

}
