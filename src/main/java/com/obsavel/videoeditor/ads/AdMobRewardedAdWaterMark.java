/*
 * Keeps one shared rewarded-video ad that removes the export watermark once it has been watched to
 * the end. initAds picks the placement, registers this listener and starts loading; showAds plays
 * the ad. Load success, load failure and opening are each logged twice, to Umeng and through
 * EventLogger with an adtype of admob. Completion saves the watermark-removed flag and posts a
 * string on EventBus so subscribers can react, and closing starts the next load.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.tool.AdDebugToast;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.analytics.EventLogger;

import org.greenrobot.eventbus.EventBus;

public class AdMobRewardedAdWaterMark implements RewardedVideoAdListener {

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Single instance returned by getInstance, created on the first call.
     */
    private static AdMobRewardedAdWaterMark sAdMobForShare;

    private String PLACEMENT_ID_TEST = "ca-app-pub-3940256099942544/5224354917";//测试id
    private String PLACEMENT_ID_01 = "ca-app-pub-0000000000000000/0000000003";
    /**
     * Set by the first initAds call; later calls keep it even when a different id is passed.
     */
    public String mPalcementId = "";

    /**
     * Set on load success and cleared on load failure or completion; closing reloads without
     * changing it.
     */
    private boolean isLoaded = false;

    private Context mContext;

    private static final String TAG = "AdMobRewardedAdWaterMark";

    public static AdMobRewardedAdWaterMark getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobRewardedAdWaterMark();
        }
        return sAdMobForShare;
    }

    public void initAds(Context context, String palcementId) {
        mContext = context;

        String placementIdGroup01 = PLACEMENT_ID_01;
        // A null or empty id falls back to PLACEMENT_ID_01; unlike the material class there is no
        // A/B group choice.
        mPalcementId = mPalcementId.equals("") ? getAdId(palcementId, placementIdGroup01) : mPalcementId;

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // Registered before loading so the first load result reaches this listener.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        LogUtil.debug(TAG, "======admob激励广告初始化完成====" + mPalcementId);
    }

    public RewardedVideoAd getNativeAppInstallAd() {
        return mRewardedVideoAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String value, String defaultId) {
        if (value == null || value.equals("")) {
            return defaultId;
        } else {
            return value;
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        LogUtil.info(TAG, "==========onRewardedVideoAdLoaded====加载成功=======");

        String typeName = "admob";
        MobclickAgent.onEvent(mContext, "ADS_WATERMARK_LOAD_SUCCESS", typeName);
        Bundle bundle = new Bundle();
        bundle.putString("adtype", typeName);
        EventLogger.logEventByType(0,"ADS_WATERMARK_LOAD_SUCCESS",bundle);

        setIsLoaded(true);
        if(AppConfig.isDebugMode(mContext)){
            AdDebugToast.show(mContext,"admob激励去除水印：加载成功" + mPalcementId, false);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        LogUtil.info(TAG, "==========onRewardedVideoAdOpened===========");

        String typeName = "admob";
        MobclickAgent.onEvent(mContext, "ADS_WATERMARK_SHOW", typeName);

        Bundle bundle = new Bundle();
        bundle.putString("adtype", typeName);
        EventLogger.logEventByType(0, "ADS_WATERMARK_SHOW",bundle);
    }

    @Override
    public void onRewardedVideoStarted() {
        LogUtil.info(TAG, "==========onRewardedVideoStarted===========");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        LogUtil.info(TAG, "==========onRewardedVideoAdClosed===========");
        // Reloads so another ad is ready for the next watermark removal.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        LogUtil.info(TAG, "==========onRewarded===========");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        LogUtil.info(TAG, "==========onRewardedVideoAdLeftApplication===========");
    }

    /**
     * No retry here: after a failure the ad stays unloaded until initAds or a close starts another
     * load.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        LogUtil.info(TAG, "==========admob加载失败===========");

        String typeName = "admob";
        MobclickAgent.onEvent(mContext, "ADS_WATERMARK_LOAD_FAIL", typeName);
        Bundle bundle = new Bundle();
        bundle.putString("adtype", typeName);
        EventLogger.logEventByType(0,"ADS_WATERMARK_LOAD_FAIL",bundle);

        setIsLoaded(false);
        if(AppConfig.isDebugMode(mContext)){
            AdDebugToast.show(mContext,"admob激励去除水印：加载失败", false);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        LogUtil.info(TAG, "==========onRewardedVideoCompleted===========");
        // The watched ad is used up, so the flag is cleared before granting the reward.
        setIsLoaded(false);
        AppConfig.setWatermarkRemoved(mContext, true);
        // Subscribers on the default EventBus receive the plain string ad_remove_water and must
        // match it exactly.
        EventBus.getDefault().post("ad_remove_water");
    }

    /**
     * Precondition: initAds must have run first, because mRewardedVideoAd is used here without a
     * null check.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(mPalcementId, new AdRequest.Builder().build());
    }

    /**
     * The show is logged in onRewardedVideoAdOpened rather than here, so it is counted only when
     * the ad actually opens.
     */
    public void showAds() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.show();
        }

    }
}
