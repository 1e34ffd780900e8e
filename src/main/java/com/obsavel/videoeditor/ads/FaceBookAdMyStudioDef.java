/*
 * Holds a second lazily created loader for the studio list, tagged My_Studio_DEF for its
 * configured placement, its log lines and its fb_def analytics label. initNativeAd picks the
 * placement ID once, creates a NativeAdsManager asking for five ads and starts the load. On
 * success the listener rebuilds nativeAds and sets ad_number to the number of ads actually stored.
 * On failure it marks the instance not loaded, clears material and calls MyStudioAdHandle.initAd.
 * getNextNativeAd then serves those ads in list order until ad_number reaches zero.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.AdPlacementConfig;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AdDebugToast;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceBookAdMyStudioDef {
    /**
     * Used both to look up the configured placement ID and as the log tag.
     */
    private static final String TAG = "My_Studio_DEF";
    private static FaceBookAdMyStudioDef mFaceBookNativeAd;

    private Context mContext;
    private NativeAd mNativeAd;
    private final String PLACEMENT_ID_NORMAL = "YOUR_MY_STUDIO_DEF_PLACEMENT_ID";//我的工作室广告位ID（Native版）

    private NativeAdsManager listNativeAdsManager;
    private final int AD_NUMBER = 5;
    /**
     * Ads left to hand out; getNextNativeAd derives the list index from it.
     */
    public int ad_number = 0;

    private Boolean isFirstShowAd = true;
    private List<NativeAd> nativeAds;
    private boolean isLoaded = false;
    /**
     * Chosen on the first initNativeAd call and reused afterwards, whatever adIds later calls
     * pass.
     */
    public String mPalcementId = "";
    public Material material;
    /**
     * Incremented by every load callback; the first one shows no debug toast.
     */
    private int loadAdNumber = 0;

    public static FaceBookAdMyStudioDef getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdMyStudioDef();
        }
        return mFaceBookNativeAd;
    }

    public void initNativeAd(Context context, int ad_order, String adIds) {
        // Any exception during setup or the load request is caught and printed.
        try {
            this.mContext = context;
            String sadid = AdPlacementConfig.getInstance().getPlacementId(TAG);
            if (mPalcementId.equals("")) {
                // Example: a non-empty adIds wins; null or "" uses the ID configured for
                // My_Studio_DEF.
                mPalcementId = getAdId(adIds, sadid);
            }
            LogUtil.d(TAG, "facebook init");
            listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
            listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    if (nativeAds == null) {
                        nativeAds = new ArrayList<NativeAd>();
                    }
                    // Debug toast only from the second result on, since loadAdNumber starts at 0.
                    if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        AdDebugToast.show(mContext, "fb工作室广告：成功", false);
                    }
                    loadAdNumber++;
                    // The list is emptied so only the current batch can be served.
                    nativeAds.clear();
                    // The manager's unique ad count sets how many nextNativeAd calls the loop
                    // makes.
                    ad_number = listNativeAdsManager.getUniqueNativeAdCount();
                    int num = ad_number;
                    LogUtil.d(TAG, "facebook success ad_number为" + ad_number);
                    setIsLoaded(true);

                    MobclickAgent.onEvent(mContext, "ADS_MYVIDEO_INIT_FACEBOOK_SUCCESS", CommonUtil.getAnalyticsInfo());
                    MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_SUCCESS", "fb_def");
                    // An ad whose call throws is skipped, and ad_number then matches the list size.
                    while (num > 0) {
                        try {
                            nativeAds.add(listNativeAdsManager.nextNativeAd());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        num--;
                    }
                    ad_number = nativeAds.size();
                }

                @Override
                public void onAdError(AdError error) {
                    if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        AdDebugToast.show(mContext, "fb工作室广告：失败", false);
                    }
                    loadAdNumber++;
                    // On failure only material is reset; the previous list and counter stay in
                    // place.
                    material = null;
                    LogUtil.d(TAG, "facebook Native ads manager failed to load" + error.getErrorMessage());
                    setIsLoaded(false);
                    MobclickAgent.onEvent(mContext, "ADS_MYVIDEO_INIT_FACEBOOK_FAILED", error.getErrorMessage() + "=" + CommonUtil.getAnalyticsInfo());
                    MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_FAILED", "fb_def");
                    // Leaves the next step to MyStudioAdHandle once this load has failed.
                    MyStudioAdHandle.getInstance().initAd();
                }
            });
            listNativeAdsManager.loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        // With no successful load yet, ad_number is 0 and the null list is never read. Example
        // with three ads: ad_number 3 gives index 0, 2 gives index 1, 1 gives index 2, then null.
        if (ad_number > 0 && nativeAds.size() > 0) {
            ad = nativeAds.get(nativeAds.size() - ad_number);
            ad_number--;
        }
        if (ad == null) {
            return null;
        }

        // The listener is reattached every time the ad is handed out; a click logs, sends an
        // fb_def analytics event and starts AdsService.
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(final Ad ad, AdError error) {
                LogUtil.d(TAG, "facebook Ad failed to load");
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                LogUtil.d(TAG, "facebook Ad onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.d(TAG, "facebook Ad Clicked");
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_CLICK", "fb_def");
                //广告被点击后，初始化
                Intent getIntent = new Intent(mContext, AdsService.class);
                getIntent.putExtra("isIncentiveAd", false);
                // Relies on the context stored by the last initNativeAd call.
                mContext.startService(getIntent);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        // Written by the load callbacks: true after success, false after failure.
        this.isLoaded = isLoaded;
    }

    /**
     * Falls back to adIdDef when adId is null or empty.
     */
    private String getAdId(String adId, String adIdDef) {
        if (adId != null && !adId.equals("")) {
            return adId;
        } else {
            return adIdDef;
        }
    }
}
