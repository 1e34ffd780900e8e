/*
 * Loads a batch of native ads for the camera export share page and hands them out one at a time.
 * initAds picks the placement id and builds a MntBuild.Builder whose listener fills mBatNativeAd
 * and ad_number, then starts the first load through MntLib. getNextNativeAd walks the batch from
 * first to last and, once it is used up, reloads with the same builder. Load errors and empty
 * batches clear isLoaded and pass control to ExportCameraAdHandle.initAd(). A lazily created
 * single instance holds all of this state.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExportCameraAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AppLogger;

public class BatMobiAdCameraShare {
    /**
     * Default placement ids, chosen by app flavour when initAds gets no id string.
     */
    public static final String ID_LITE = "11111_73604";
    public static final String ID_NORMAL = "11112_65143";
    private static final String TAG = "ShareAdCamera";
    /*batAd*/

    private static BatMobiAdCameraShare mBatMobiAdMaterialList;
    //you placement id
    public String mBatMobiID = "";
    public MntNative mBatNativeAd;
    /**
     * Number of ads in the current batch not yet handed out. Each successful load resets it to the
     * batch size.
     */
    public int ad_number = 0;
    private Ad mAd;
    private Context mContext;
    private MntBuild.Builder mBatMobiBuilder;
    private boolean isLoaded = false;

    public static BatMobiAdCameraShare getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiAdCameraShare();
        }
        return mBatMobiAdMaterialList;
    }

    public void initAds(Context mContext, String adIdStr) {
        try {
            this.mContext = mContext;
            String adId = "";
            // If the app is neither the normal nor the lite version, adId stays empty, so the
            // fallback id is empty too.
            if (VideoEditorApplication.isNormalVersion()) {
                adId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                adId = ID_LITE;
            }
            // A passed string wins over the flavour default; for example, null gives ID_NORMAL in
            // the normal version. Once mBatMobiID is non-empty it is kept, and later calls ignore
            // adIdStr.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adIdStr, adId) : mBatMobiID;
            AppLogger.logDebug(TAG, adIdStr + "== BatMobi init = " + mBatMobiID);
            // Each load asks for up to five native ads of the 320x200 creative size.
            mBatMobiBuilder = new MntBuild.Builder(mContext, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {

                @Override
                public void onAdLoadFinish(Object obj) {
                    // A result that is not a MntNative is ignored and leaves isLoaded as it was.
                    if (obj != null && obj instanceof MntNative) {
                        mBatNativeAd = (MntNative) obj;
                        if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                            ad_number = mBatNativeAd.getAds().size();
                            setIsLoaded(true);
                            AppLogger.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                            AppLogger.logInfo("video_show_ad_log", "batMobi导出结果页shoot广告加载成功");
                            MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_SUCCESS", "batmobi");
                            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_SUCCESS", "batmobi");
                        } else {
                            setIsLoaded(false);
                            AppLogger.logInfo("video_show_ad_log", "batMobi导出结果页shoot获取的物料为零");
                            AppLogger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                            //如果物料为空;交给ExportCameraAdHandle重新初始化广告
                            ExportCameraAdHandle.getInstance().initAd();
                            MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_FAIL_ZERO", "batmobi 广告为0条");
                            MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL_ZERO", "batmobi 广告为0条");
                        }

                    }

                }

                // On a load error, control goes to ExportCameraAdHandle, the same as for an empty
                // batch.
                @Override
                public void onAdError(AdError arg0) {
                    setIsLoaded(false);
                    AppLogger.logInfo("video_show_ad_log", "batMobi导出结果页shoot广告加载失败==" + arg0.getMsg());
                    AppLogger.logDebug(TAG, "BatMobi onAdError:" + arg0.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_INIT_FAIL", "batmobi");
                    MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT_FAIL", "batmobi");
                    ExportCameraAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    AppLogger.logInfo("video_show_ad_log", "batMobi导出结果页shoot广告点击");
                    MobclickAgent.onEvent(mContext, "ADS_SHOOT_SHARE_ONCLICK_SUCCESS", "batmobi");
                    // A click starts AdsService, marked as a non-incentive ad.
                    Intent start = new Intent(mContext, AdsService.class);
                    start.putExtra("isIncentiveAd", false);
                    mContext.startService(start);
                }

            }).setAdsNum(5).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);
            // Starts the first load. Later loads reuse mBatMobiBuilder from getNextNativeAd.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the next ad of the batch, or null. After the decrement the index is size - ad_number
     * - 1, so a batch of 5 yields indices 0, 1, 2, 3 and 4 over five calls. When no ads are left,
     * it starts a new load and clears isLoaded, but only if a batch has been received before,
     * because mBatNativeAd stays null until then. The call that triggers the reload returns null.
     */
    public Ad getNextNativeAd() {
        Ad ad = null;
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }

            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                }
                ad = mAd;
            } else {
                //如果BatMobi物料为空;重新加载BatMobi广告
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            //如果BatMobi物料为空;重新加载BatMobi广告
            if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        }
        return ad;
    }


    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Uses adStr unless it is null or empty, in which case defaultAdId is returned.
     */
    private String getAdId(String adStr, String defaultAdId) {
        String adId = adStr;
        if (adStr == null || adStr.equals("")) {
            adId = defaultAdId;
        }
        return adId;
    }
}
