/*
 * Keeps one lazily created instance that loads a single Facebook native ad for the export result
 * page. initNativeAd fixes the placement ID on first use, creates a new NativeAd on every call and
 * loads it with all media cached. mAdListener reports the outcome: success sets isLoaded, while
 * failure clears it and calls ShareAdHandle.initAd. getNextNativeAd returns the current ad object
 * whether or not it has finished loading.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.AdPlacementConfig;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AdDebugToast;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.CommonUtil;

public class FaceBookAdShare {
    private static final String TAG = "Share_Ad";
    private static FaceBookAdShare mFaceBookNativeAd;

    private Context mContext;
    private NativeAd mNativeAd;
    public NativeAd ad;
    private final String PLACEMENT_ID_NORMAL = "YOUR_SHARE_PLACEMENT_ID";//导出结果页广告(Native版)
    /**
     * Set on the first initNativeAd call and kept, so later adIds values are ignored.
     */
    public String mPalcementId = "";
    private boolean isLoaded = false;

    /**
     * Counts failed loads only; the first failure shows no debug toast.
     */
    private int loadAdNumber = 0;
    public static FaceBookAdShare getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdShare();
        }
        return mFaceBookNativeAd;
    }
    public  void initNativeAd(Context context, int ad_order, String adIds){
        this.mContext = context;
        String sadid =AdPlacementConfig.getInstance().getPlacementId(TAG);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        LogUtil.d(TAG, "FaceBookNativeAdForShare.initNativeAd mPlacementId:" + sadid);
        if (mPalcementId.equals("")) {
            // Example: adIds "abc" is used as given; null or "" falls back to the ID configured
            // for Share_Ad.
            mPalcementId = getAdId(adIds, sadid);
        }

        // Each call replaces mNativeAd, so callbacks from an earlier instance no longer match it.
        mNativeAd = new NativeAd(context, mPalcementId);
        mNativeAd.setAdListener(mAdListener);
        mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }
    public NativeAd getNextNativeAd() {
        // Null before the first initNativeAd; isLoaded tells whether this ad has finished loading.
        return mNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * One listener shared by every NativeAd this instance creates.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
            //for debug
            if(loadAdNumber > 0 &&  Tools.isDebugMode(VideoEditorApplication.getInstance())){
                AdDebugToast.show( mContext,"fb退出广告：失败", false);
            }
            loadAdNumber++;
            MobclickAgent.onEvent(mContext,"SHARE_RESULT_ADS_FACEBOOK_LOAD_FAILED", error.getErrorMessage() + "=" + CommonUtil.getAnalyticsInfo());
            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "fb");
            // Marks the ad unusable, then hands the next step to ShareAdHandle.
            setIsLoaded(false);
            LogUtil.d(TAG, "FaceBookNativeAdForShare.onAdError errorCode:" + error.getErrorCode() + " errorMsg:" + error.getErrorMessage());
            ShareAdHandle.getInstance().initAd();

        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only a callback for the current mNativeAd counts; a late success from a replaced ad
            // leaves isLoaded unchanged.
            if (mNativeAd != null && mNativeAd == ad) {
                LogUtil.d(TAG, "facebook导出结果页广告加载成功");
                MobclickAgent.onEvent(mContext, "SHARE_RESULT_ADS_FACEBOOK_LOAD_SUCCESSFUL", CommonUtil.getAnalyticsInfo());
                MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "fb");
                setIsLoaded(true);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // 广告打开之后
            LogUtil.d(TAG, "facebook导出结果页广告点击");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_RESULT_INIT_FACEBOOK_CLICK");
            MobclickAgent.onEvent(mContext, "ADS_SHARE_ONCLICK_SUCCESS", "fb");
            //广告被点击后，初始化
            Intent getIntent = new Intent(mContext, AdsService.class);
            getIntent.putExtra("isIncentiveAd",false);
            // Starts AdsService with the context from the last initNativeAd call and isIncentiveAd
            // false.
            mContext.startService(getIntent);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // 广告显示之后
        }
    };

    /**
     * Returns adId unless it is null or empty, otherwise adIdDef.
     */
    private String getAdId(String adId, String adIdDef){
        if(adId !=null && !adId.equals("")){
            return adId;
        }else {
            return adIdDef;
        }
    }
}
