/*
 * Loads one full-screen interstitial for the home screen and shows it as soon as it arrives.
 * initAds must run first. It stores the context, picks the placement id once, creates the
 * InterstitialAd and starts loading through loadAd. The shared listener then records the outcome
 * in isLoaded and reports events to MobclickAgent. On failure it hands control to
 * HomeInterstitialAdHandle.initAd(). One eagerly created instance holds this state for the whole
 * process.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AdUnlockSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.AdConfigManager;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.GoogleVipPromotionsActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AppLogger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduInterstitialAdForHome {
    private static BaiduInterstitialAdForHome sBaiDuAds = new BaiduInterstitialAdForHome();


    private static final String TAG = "home_interstitial";
    /*百度*/
    private InterstitialAd mNativeAd;


    /**
     * Placement id, cached once non-zero. initAds only computes it while it is still 0, so later
     * calls reuse the first id even when a different adId string is passed.
     */
    public int mBaiduID = 0;
    private Context mContext;
    private boolean isLoaded = false;
    /**
     * Counts load results, success or failure alike. The debug toasts check it so that the very
     * first result after start-up shows no toast.
     */
    private int loadAdNumber = 0;
    /**
     * Attached in loadAd. This listener is the only place where isLoaded changes and where a
     * received ad gets shown.
     */
    AbsInterstitialListener mListener = new AbsInterstitialListener() {
        @Override
        public void onAdFail(int error) {
            if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getAppContext())) {
                ToastUtil.showToast("bd插屏广告：失败");
            }
            loadAdNumber++;
            AppLogger.logDebug(TAG, "baidu error:" + error);
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_FAILD", "baidu");
            // The failure is passed on to HomeInterstitialAdHandle, which decides what to load
            // next.
            HomeInterstitialAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdReceive() {
            if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getAppContext())) {
                ToastUtil.showToast("bd插屏广告：成功");
            }
            if (Tools.isDebugMode(mContext)) {
                com.obsavel.videoeditor.tool.ToastUtil.showToast("BD插屏广告加载成功--AdId=" + mBaiduID, Toast.LENGTH_LONG);
            }
            loadAdNumber++;
            AppLogger.logDebug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW_SUCCESS", "baidu");
            // A received ad is shown at once only when an activity is in front, that activity is
            // not the VIP promotions screen and the user is not ad-free. Otherwise the ad stays
            // loaded with isLoaded true.
            if (BaseActivity.currentActivity == null) {
                return;
            }
            if (BaseActivity.currentActivity instanceof GoogleVipPromotionsActivity) {

                return;
            }

            if (AdUnlockSettings.isAdFree(mContext)) {

                return;
            }
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "baidu");
            mNativeAd.show();
            VideoEditorApplication.adShownFlag = true;

        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE", "baidu");
        }

        @Override
        public void onAdPresent() {
            super.onAdPresent();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AppLogger.logInfo("video_show_ad_log", "baidu插屏广告点击");
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK", "baidu");
            // A click starts AdsService, marked as a non-incentive ad.
            Intent start = new Intent(mContext, AdsService.class);
            start.putExtra("isIncentiveAd", false);
            mContext.startService(start);
        }
    };

    /**
     * 展示插屏广告
     */
    public void showInterstitialAd() {
        // Calls show() whenever an InterstitialAd exists, without checking isLoaded. A caller that
        // needs a loaded ad must check isLoaded() itself.
        if (mNativeAd != null) {
            MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "baidu");
            mNativeAd.show();
            VideoEditorApplication.adShownFlag = true;
        }
    }

    public static BaiduInterstitialAdForHome getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context mContext, String adId) {
        try {
            this.mContext = mContext;
            int baiDuIndex = AdConfigManager.getInstance().getIntValue("home_interstitial");
            AppLogger.logDebug(TAG, "baidu插屏广告初始化并加载物料");
            // Example: with mBaiduID 0, adId "1234" and a config value of 99, getAdId returns
            // 1234. With adId "abc" the config value 99 becomes the id.
            mBaiduID = mBaiduID == 0 ? getAdId(adId, baiDuIndex) : mBaiduID;
            mNativeAd = new InterstitialAd(mContext, mBaiduID, InterstitialAd.Type.NORMAL);
            mNativeAd.fill();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        if (mNativeAd != null) {
            // The listener is set before every load, so each load's result goes through mListener.
            mNativeAd.setInterstitialListener(mListener);
            mNativeAd.load();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }


    public InterstitialAd getNativeAd() {
        return mNativeAd;
    }


    /**
     * Returns adStr as an int when StringUtil.isNumeric accepts it, else defaultAdId. A numeric
     * string too large for int makes Integer.valueOf throw; that exception is swallowed, so
     * defaultAdId is returned.
     */
    private int getAdId(String adStr, int defaultAdId) {
        int adId = defaultAdId;
        try {
            if (StringUtil.isNumeric(adStr)) {
                int tempAdId = Integer.valueOf(adStr);
                adId = tempAdId;
            }
        } catch (Exception e) {
        }
        return adId;
    }
}
