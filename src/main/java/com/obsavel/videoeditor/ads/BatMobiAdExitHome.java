/*
 * Loads native ads for the exit screen and hands them out one at a time. The placement id comes
 * from the AdConfigManager "exit_ad" value unless a non-empty string is passed, and each request
 * asks for three ads. On first use, getInstance creates the single instance and two static option
 * objects. initAds stores the context, fixes the placement id, builds the MntBuild.Builder with
 * its listener and starts the first load. The listener fills mBatNativeAd and ad_number, sets
 * isLoaded and reports to MobclickAgent. Errors and empty batches pass control to
 * ExitAdHandle.initAd(), while loadAd and getNextNativeAd reload through the stored builder.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.b.a.b.c_2;
import com.funcamerastudio.jalvomex.R;
import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.AdConfigManager;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AppLogger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AppStateUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

public class BatMobiAdExitHome {
    public static final String ID_NORMAL = "12785_61583";

    private static final String TAG = "exit_ad";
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
    private static BatMobiAdExitHome mBatMobiAdExitHome;
    private boolean isLoaded = false;
    /**
     * Both option fields are static, so every caller shares the objects getInstance builds.
     */
    private static c_2 mOptions;
    private static c_2 mIconOptions;


    /**
     * Counts load results, success or failure alike. It keeps the first result after start-up from
     * raising a debug toast.
     */
    private int loadAdNumber = 0;

    public static BatMobiAdExitHome getInstance() {
        if (mBatMobiAdExitHome == null) {
            mBatMobiAdExitHome = new BatMobiAdExitHome();
        }
        // Each option object is built only while its field is null, so it is created once and then
        // kept. mOptions uses exit_empty_photo as its placeholder through ImageOptionsUtil.
        if (mOptions == null) {
            mOptions = ImageOptionsUtil.createDisplayOptions(R.drawable.exit_empty_photo,
                    true, true, true);
        }
        if (mIconOptions == null) {
            mIconOptions = new c_2.a_2()
                    .a(true)
                    .a(Bitmap.Config.RGB_565)
                    .c(true)
                    .b(true)
                    .a();
        }
        return mBatMobiAdExitHome;
    }


    public void initAds(Context mContext, String adStr) {
        try {
            this.mContext = mContext;
            // The config value is only the fallback, because a non-empty adStr wins. Once
            // mBatMobiID is non-empty, later calls keep it whatever they pass.
            String adId = AdConfigManager.getInstance().getStringValue("exit_ad");
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adStr, adId) : mBatMobiID;
            AppLogger.logDebug(TAG, adStr + "== batMobi init = " + mBatMobiID);
            // Each load asks for up to three native ads of the 320x200 creative size.
            mBatMobiBuilder = new MntBuild.Builder(mContext, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {

                @Override
                public void onAdLoadFinish(Object obj) {
                    // A result that is not a MntNative is ignored and leaves isLoaded as it was.
                    if (obj != null && obj instanceof MntNative) {
                        mBatNativeAd = (MntNative) obj;
                        if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                            if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getAppContext())) {
                                ToastUtil.showToast("bm退出广告：成功");
                            }
                            loadAdNumber++;
                            ad_number = mBatNativeAd.getAds().size();
                            setIsLoaded(true);
                            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SUCCESS", "BM");
                            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_SUCCESS");
                            // Besides the success counters, this event carries the app state from
                            // AppStateUtil.getStateInfo().
                            MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_SUCCESS", AppStateUtil.getStateInfo());
                            AppLogger.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                        } else {
                            setIsLoaded(false);
                            AppLogger.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                            //如果物料为空;交给ExitAdHandle重新初始化广告
                            ExitAdHandle.getInstance().initAd();
                            MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_FAILED_ZERO");
                            MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_FAILED_ZERO");
                        }

                    }

                }

                @Override
                public void onAdError(AdError arg0) {
                    // The toast is skipped for the first result, because loadAdNumber is only
                    // incremented after this check.
                    if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getAppContext())) {
                        ToastUtil.showToast("bm退出广告：失败");
                    }
                    loadAdNumber++;
                    setIsLoaded(false);
                    AppLogger.logDebug(TAG, "BatMobi onAdError:" + arg0.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_FAILED", arg0.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FAILED", "BM");
                    // The event value joins the error message and the app state in the form
                    // "message=(state)".
                    MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BATMOBI_FAILED", arg0.getMsg() + "=(" + AppStateUtil.getStateInfo() + ")");
                    ExitAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    MobclickAgent.onEvent(mContext, "ADS_EXIT_ONCLICK_BATMOBI_SUCCESS", AppStateUtil.getStateInfo());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_CLICK", "BM");
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BM_CLICK");
                    AppLogger.logDebug(TAG, "BatMobi onAdClicked");

                    // A click starts AdsService, marked as a non-incentive ad.
                    Intent start = new Intent(mContext, AdsService.class);
                    start.putExtra("isIncentiveAd", false);
                    mContext.startService(start);
                }

            }).setAdsNum(3).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);
            MntLib.load(mBatMobiBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads with the builder from initAds, and does nothing before initAds has built it. It
     * leaves isLoaded and ad_number alone; the listener updates them when the result arrives.
     */
    public void loadAd() {
        if (mBatMobiBuilder != null) {
            MntLib.load(mBatMobiBuilder.build());
        }

    }

    /**
     * Hands out ads in order. After a load of 3, three calls return indices 0, 1 and 2, each
     * computed as size - ad_number - 1 after the decrement. The fourth call returns null, starts a
     * reload and clears isLoaded, provided a batch has arrived before.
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

    /**
     * Uses adStr unless it is null or empty, in which case the configured defaultAdId is returned.
     */
    private String getAdId(String adStr, String defaultAdId) {
        String adId = adStr;
        if (adStr == null || adStr.equals("")) {
            adId = defaultAdId;
        }

        return adId;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
