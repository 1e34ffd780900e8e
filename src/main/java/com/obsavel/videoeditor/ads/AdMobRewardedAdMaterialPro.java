/*
 * Keeps one shared rewarded-video ad for the material store and other feature unlocks, and turns
 * an earned reward into a saved unlock flag plus a toast. Callers run initAds once to pick the
 * placement and start loading, check isLoaded, call setWhichOne to choose the feature, then call
 * showAds. The ad SDK's listener callbacks below update the loaded flag, reload after a close or a
 * failed load, and send each stage to Umeng with the current feature as the label. whichOne,
 * mPalcementId and mContext are state shared by every caller of the single instance.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.funcamerastudio.jalvomex.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AdDebugToast;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class AdMobRewardedAdMaterialPro implements RewardedVideoAdListener {

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Single instance returned by getInstance, created on the first call.
     */
    private static AdMobRewardedAdMaterialPro sAdMobForShare;

    private String PLACEMENT_ID_TEST = "ca-app-pub-3940256099942544/5224354917";//测试id
    //概率组A
    private String PLACEMENT_ID_05 = "ca-app-pub-0000000000000000/0000000001";
    //概率组B
    private String PLACEMENT_ID_06 = "ca-app-pub-0000000000000000/0000000002";
    /**
     * Empty until the first initAds call resolves it, after which it no longer changes.
     */
    public String mPalcementId = "";

    /**
     * Set true on load success and cleared on close, reward or failed load, so callers can check
     * isLoaded before calling showAds.
     */
    private boolean isLoaded = false;

    private Activity mContext;

    private static final String TAG = "AdMobRewardedAdMaterialPro";

    /**
     * Failed-load counter starting at 1, shared by every load this instance makes.
     */
    private int count = 1;

    /**
     * Picks both the unlock applied in onRewarded and the analytics label, so it must be set
     * before showAds; a value outside 0 to 3 unlocks nothing and gives an empty label.
     */
    private int whichOne = 0; //0:素材商店， 1：马赛克, 2: 导出gif,3:导出1080p

    public static AdMobRewardedAdMaterialPro getInstance() {
        if (sAdMobForShare == null) {
            sAdMobForShare = new AdMobRewardedAdMaterialPro();
        }
        return sAdMobForShare;
    }

    public void initAds(Activity context, String palcementId) {
        mContext = context;

        // Users in group A get PLACEMENT_ID_05 and all others get PLACEMENT_ID_06, but only when
        // the caller passes no usable id.
        String placementIdGroup01 = PLACEMENT_ID_05;
        if (!VideoEditorApplication.getInstance().isAdGroupA()) {
            //当前为概率组B
            placementIdGroup01 = PLACEMENT_ID_06;
        }

        // Example: a first call with null stores the group default, and a later call with any
        // other id still keeps that default because mPalcementId is no longer empty.
        mPalcementId = mPalcementId.equals("") ? getAdId(palcementId, placementIdGroup01) : mPalcementId;

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // The listener is registered before the first load so the load result reaches the
        // callbacks below.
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

    /**
     * Returns defaultId for null or empty input; any other string is returned unchanged.
     */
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
        setIsLoaded(true);
        if (AppConfig.isDebugMode(mContext)) {
            AdDebugToast.show(mContext,"admob素材Pro激励：加载成功" + mPalcementId, false);
        }
        addUmengInfo(0);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        LogUtil.info(TAG, "==========onRewardedVideoAdOpened===========");
    }

    @Override
    public void onRewardedVideoStarted() {
        LogUtil.info(TAG, "==========onRewardedVideoStarted===========");

    }

    @Override
    public void onRewardedVideoAdClosed() {
        LogUtil.info(TAG, "==========onRewardedVideoAdClosed===========");
        // Starts the next load right away so a fresh ad is ready for the next unlock.
        setIsLoaded(false);
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        LogUtil.info(TAG, "==========onRewarded===========");
        // mContext is set only by initAds, and without it the unlock can't be saved nor the toast
        // text read.
        if (mContext == null) {
            return;
        }

        // Stays empty when whichOne is outside 0 to 3, so no toast is shown.
        String toastString = "";
        if (getWhichOne() == 0) {
            AppConfig.setMaterialProUnlocked(mContext, true);
            toastString = mContext.getString(R.string.toast_finish_ad);
        } else if (getWhichOne() == 1) {
            AppConfig.setMosaicUnlocked(mContext, true);
            toastString = mContext.getString(R.string.string_unlock_moasic_toast);
        } else if (getWhichOne() == 2) {
            AppConfig.setGifExportUnlocked(mContext, true);
            toastString = mContext.getString(R.string.string_unlock_gif_exprot_toast);
        } else if (getWhichOne() == 3) {
            AppConfig.set1080pExportUnlocked(mContext, true);
            toastString = mContext.getString(R.string.string_unlock_1080p_export_toast);
        }
        if (!TextUtils.isEmpty(toastString)) {
            ToastUtil.show(toastString);
        }
        // A shown ad can't be shown again, so the flag stays false until a later load succeeds.
        setIsLoaded(false);
        addUmengInfo(4);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        LogUtil.info(TAG, "==========onRewardedVideoAdLeftApplication===========");
        addUmengInfo(1);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        LogUtil.info(TAG, "==========admob加载失败===========");
        setIsLoaded(false);
        addUmengInfo(2);
        if (AppConfig.isDebugMode(mContext)) {
            AdDebugToast.show(mContext,"admob素材Pro激励：加载失败", false);
        }
        // Trace: failures while count is 1, 2, 3 and 4 each reload and raise it, reaching 5; the
        // next failure stops here, so there are at most four automatic retries.
        if (count > 4) {
            return;
        }
        loadRewardedVideoAd();
        count++;
    }

    @Override
    public void onRewardedVideoCompleted() {
        LogUtil.info(TAG, "==========onRewardedVideoCompleted===========");
    }

    /**
     * Does nothing until initAds has created the ad object.
     */
    public void loadRewardedVideoAd() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.loadAd(mPalcementId, new AdRequest.Builder().build());
        }
    }

    public void showAds() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.show();
            // Logged as soon as show() is requested, before any open or reward callback.
            addUmengInfo(3);
        }
    }

    public int getWhichOne() {
        return whichOne;
    }

    public void setWhichOne(int whichOne) {
        this.whichOne = whichOne;
    }

    /**
     * Maps type 0 to 4 to load success, click, load failure, show and show complete, and sends
     * that event with a label for the current whichOne; unknown values give empty strings.
     */
    private void addUmengInfo(int type) {
        String umengEvent = "";
        if(type == 0){
            umengEvent = "ADS_INCENTIVE_LOAD_SUCCESS";
        }else if(type == 1){
            umengEvent = "ADS_INCENTIVE_CLICK";
        }else if(type == 2){
            umengEvent = "ADS_INCENTIVE_LOAD_FAILED";
        }else if(type == 3){
            umengEvent = "ADS_INCENTIVE_SHOW";
        }else if(type == 4){
            umengEvent = "ADS_INCENTIVE_SHOW_COMPLETE";
        }

        String whichOneLabel = "";
        if (getWhichOne() == 0) {
            whichOneLabel = "materialPro";
        } else if (getWhichOne() == 1) {
            whichOneLabel = "moasic";
        } else if (getWhichOne() == 2) {
            whichOneLabel = "exprotGif";
        } else if (getWhichOne() == 3) {
            whichOneLabel = "exprot1080p";
        }

        MobclickAgent.onEvent(mContext,umengEvent,whichOneLabel);
    }
}
