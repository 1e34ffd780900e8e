/*
 * Keeps one shared interstitial loader for the home screen. initAds takes the unit id from
 * AdConfigManager, or the caller's id on the first call, and starts an interstitial load. When the
 * listener receives the interstitial, it stores it, marks it loaded and shows it at once. It skips
 * showing when no BaseActivity is current, when the current one is GoogleVipPromotionsActivity, or
 * when AdUnlockSettings reports ads disabled. An error clears the loaded flag and hands over to
 * HomeInterstitialAdHandle.initAd. showInterstitialAd can show the stored interstitial later.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntInterstitial;
import com.mnt.MntLib;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.AdUnlockSettings;
import com.obsavel.videoeditor.config.AdConfigManager;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.GoogleVipPromotionsActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AppLogger;
import com.obsavel.videoeditor.tool.AppToast;

public class BatMobiInterstitialForHome {
	private Ad mAd;
	private static final String TAG = "home_interstitial";
	private Context mContext;
	public String mBatMobiID = "";
	private boolean isLoaded = false;
	private int ad_number = 0;

	public MntInterstitial mBatNativeAd;

	private MntBuild.Builder mBatMobiBuilder;

	private static BatMobiInterstitialForHome mBatMobiAdMaterialList;

	public static BatMobiInterstitialForHome getInstance() {
		if (mBatMobiAdMaterialList == null)
			mBatMobiAdMaterialList = new BatMobiInterstitialForHome();
		return mBatMobiAdMaterialList;
	}

	public void initAds(final Context mContext, String mAdId) {
		try {
			this.mContext = mContext;

			String templateID = AdConfigManager.getInstance().getAdId(TAG);
			AppLogger.log("video_show_ad_log", "batMobi主界面广告初始化并加载物料");
			// The first resolved id is kept for every later call; a null or empty mAdId falls back
			// to the configured id.
			mBatMobiID = mBatMobiID.equals("") ? getAdId(mAdId, templateID)
					: mBatMobiID;
			AppLogger.debug(TAG, mAdId + "== BatMobi init = " + mBatMobiID);
			mBatMobiBuilder = new MntBuild.Builder(mContext, mBatMobiID + "", MntAdType.INTERSTITIAL_320X480.getType(), new IAdListener() {

				@Override
				public void onAdLoadFinish(Object ads) {
					if (ads == null)
						return;
					if (ads instanceof MntInterstitial) {
						mBatNativeAd = (MntInterstitial) ads;
						if (Tools.isDebugMode(BatMobiInterstitialForHome.this.mContext)) {
							AppToast.show("BatMobi插屏广告加载成功--AdId="
									+ mBatMobiID, Toast.LENGTH_LONG);
						}
						// The success event is logged on every load, whether or not the
						// interstitial is then shown.
						MobclickAgent.onEvent(BatMobiInterstitialForHome.this.mContext, "ADS_SCREEN_SHOW_SUCCESS","batmobi");
						setIsLoaded(true);
						AppLogger.log("home_interstitial", "batMobi主界面广告加载成功");
						if(BaseActivity.currentActivity != null && !(((BaseActivity)BaseActivity.currentActivity) instanceof GoogleVipPromotionsActivity)){
							if (!AdUnlockSettings.isAdsDisabled(BatMobiInterstitialForHome.this.mContext)) {
								MobclickAgent.onEvent(BatMobiInterstitialForHome.this.mContext, "ADS_SCREEN_SHOW","batmobi");
								mBatNativeAd.show();
								// Marks app-wide that an interstitial is on screen;
								// showInterstitialAd sets it the same way after each show().
								VideoEditorApplication.interstitialAdShowing =true;
							}
						}
					}
				}

				@Override
				public void onAdError(AdError e) {
					setIsLoaded(false);
					AppLogger.log("home_interstitial", "batMobi主界面广告加载失败=="+e.getMsg());
					AppLogger.debug(TAG, "BatMobi onAdError:" + e.getMsg());
					MobclickAgent.onEvent(BatMobiInterstitialForHome.this.mContext, "ADS_SCREEN_SHOW_FAILD","batmobi");
					// A failed load leaves the last received interstitial in mBatNativeAd; only
					// the loaded flag is cleared.
					HomeInterstitialAdHandle.getInstance().initAd();
				}

				@Override
				public void onAdShowed() {
				}

				@Override
				public void onAdClosed() {
					MobclickAgent.onEvent(BatMobiInterstitialForHome.this.mContext, "ADS_SCREEN_CLOSE","batmobi");
				}

				@Override
				public void onAdClicked() {
					AppLogger.log("video_show_ad_log", "batMobi导出结果页广告点击");
					MobclickAgent.onEvent(BatMobiInterstitialForHome.this.mContext, "ADS_SCREEN_CLICK","batmobi");
					// A click logs analytics and starts AdsService with isIncentiveAd set to
					// false.
					Intent intent = new Intent(BatMobiInterstitialForHome.this.mContext, AdsService.class);
					intent.putExtra("isIncentiveAd", false);
					BatMobiInterstitialForHome.this.mContext.startService(intent);
				}
			}).setAdsNum(10)
					.setCreatives(Ad.AD_CREATIVE_SIZE_320X200);

			// 请求广告，广告请求成功或失败，通过IAdListener回调告知
			MntLib.load(mBatMobiBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showInterstitialAd() {
		// Only mBatNativeAd is checked, not isLoaded, so the last interstitial received is shown
		// even after a later load error.
		if (null != mBatNativeAd) {
			MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW","batmobi");
			mBatNativeAd.show();
			VideoEditorApplication.interstitialAdShowing =true;
		}
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	private String getAdId(String mAdId, String templateID) {
		return (mAdId == null || mAdId.equals("")) ? templateID : mAdId;
	}

}
