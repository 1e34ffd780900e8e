/*
 * Keeps one lazily created instance that loads a batch of up to five Facebook native ads for the
 * studio list and hands them out one at a time. initNativeAd fixes the placement ID on first use,
 * builds a NativeAdsManager and starts loading. The success callback refills nativeAds and resets
 * ad_number. The failure callback marks the instance not loaded, clears material and calls
 * MyStudioAdHandle.initAd. getNextNativeAd walks the list front to back by counting ad_number
 * down, and isLoaded mirrors the latest callback outcome.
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

public class FaceBookAdMyStudio {
    private static final String TAG = "My_Studio";
    private static FaceBookAdMyStudio mFaceBookNativeAd;

    private Context mContext;
    private NativeAd mNativeAd;
    private final String PLACEMENT_ID_NORMAL = "YOUR_MY_STUDIO_PLACEMENT_ID";//我的工作室广告位ID（Native版）

    private NativeAdsManager listNativeAdsManager;
    private final int AD_NUMBER = 5;
    /**
     * Count of loaded ads not yet handed out; set to the list size after each successful load and
     * lowered by one per getNextNativeAd call.
     */
    public int ad_number = 0;

    private Boolean isFirstShowAd = true;
    private List<NativeAd> nativeAds;
    private boolean isLoaded = false;
    /**
     * Once non-empty it is kept, so later initNativeAd calls ignore their adIds argument.
     */
    public String mPalcementId = "";
    private static final String TAG1 = "FaceBookAdMyStudio";
    public Material material;
    /**
     * Counts finished load callbacks of either kind, so the debug toast is skipped for the very
     * first result.
     */
    private int loadAdNumber = 0;

    public static FaceBookAdMyStudio getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookAdMyStudio();
        }
        return mFaceBookNativeAd;
    }
    public  void initNativeAd(Context context, int ad_order, String adIds){
        // Exceptions thrown while setting up or starting the load are caught and printed here.
        try {
	        this.mContext = context;
	        String sadid =AdPlacementConfig.getInstance().getPlacementId(TAG);
		    // Example: adIds "abc" gives "abc", while null or empty adIds falls back to the ID
		    // configured for the My_Studio tag.
		    if (mPalcementId.equals("")) {
			    mPalcementId = getAdId(adIds,sadid);
		    }
			LogUtil.d(TAG1,"facebook init" + mPalcementId);
	        listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
	        listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
	            @Override
	            public void onAdsLoaded() {
	                if (nativeAds == null){
	                    nativeAds = new ArrayList<NativeAd>();
	                }
                    // loadAdNumber is still 0 on the first callback, so the toast appears only
                    // from the second result on, and only in debug mode.
                    if(loadAdNumber > 0 &&  Tools.isDebugMode(VideoEditorApplication.getInstance())){
                        AdDebugToast.show( mContext,"fb工作室广告：成功", false);
                    }
                    loadAdNumber++;
	                // Ads from an earlier batch are dropped before the new batch is pulled.
	                nativeAds.clear();
                    ad_number = listNativeAdsManager.getUniqueNativeAdCount();
                    int num = ad_number;
			        LogUtil.d(TAG1,"facebook success ad_number为" + ad_number);
					setIsLoaded(true);

                    MobclickAgent.onEvent(mContext,"ADS_MYVIDEO_INIT_FACEBOOK_SUCCESS", CommonUtil.getAnalyticsInfo());
                    MobclickAgent.onEvent(mContext,"ADS_MY_STUDIO_INIT_SUCCESS", "fb");
                    // Pulls ad_number ads in turn. An ad whose call throws is skipped, and
                    // ad_number is then set to the number of ads actually in the list.
                    while (num > 0){
                        try{
                            nativeAds.add(listNativeAdsManager.nextNativeAd());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        num--;
                    }
                    ad_number = nativeAds.size();
	            }

	            @Override
	            public void onAdError(AdError error) {
                    if(loadAdNumber > 0 &&  Tools.isDebugMode(VideoEditorApplication.getInstance())){
                        AdDebugToast.show( mContext,"fb工作室广告：失败", false);
                    }
                    loadAdNumber++;
					// A failed load clears the shared material field but leaves nativeAds and
					// ad_number as they were.
					material = null;
		            LogUtil.d(TAG1,"facebook Native ads manager failed to load" + error.getErrorMessage());
					setIsLoaded(false);
                    MobclickAgent.onEvent(mContext, "ADS_MYVIDEO_INIT_FACEBOOK_FAILED", error.getErrorMessage() + "=" + CommonUtil.getAnalyticsInfo());
                    MobclickAgent.onEvent(mContext,"ADS_MY_STUDIO_INIT_FAILED", "fb");
	                // Passes control back to MyStudioAdHandle after the failure.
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
	    // Before any successful load ad_number is 0, so the check stops before touching the null
	    // list. Example with five ads: ad_number 5 reads index 0, 4 reads index 1, down to 1
	    // reading index 4; after that the method returns null until the next load.
	    if(ad_number > 0 && nativeAds.size() > 0) {
            ad = nativeAds.get(nativeAds.size()-ad_number);
            ad_number--;
        }
	    if(ad == null) {
            return null;
        }

        // A fresh listener is attached each time the ad is handed out; only a click does more than
        // log, sending analytics and starting AdsService.
        ad.setAdListener(new AdListener() {
			@Override
			public void onError(final Ad ad, AdError error) {
				LogUtil.d(TAG1,"facebook Ad failed to load");
            }

            @Override
            public void onAdLoaded(final Ad ad) {
	            LogUtil.d(TAG1,"facebook Ad onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.log("video_show_ad_log", "facebook工作室列表广告点击");
	            LogUtil.d(TAG,"facebook Ad Clicked");
                MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_CLICK", "fb");
                //广告被点击后，初始化
                Intent getIntent = new Intent(mContext, AdsService.class);
                getIntent.putExtra("isIncentiveAd",false);
                // Uses the context saved by the last initNativeAd call.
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
		this.isLoaded = isLoaded;
	}
	/**
	 * Returns adId unless it is null or empty, in which case adIdDef is used.
	 */
	private String getAdId(String adId, String adIdDef){
		if(adId !=null && !adId.equals("")){
			return adId;
		}else {
			return adIdDef;
		}
	}
}
