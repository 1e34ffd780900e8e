/*
 * Loads and caches one AdMob unified native ad for the exit screen through a single shared
 * instance. initAds resolves the placement id, builds an AdLoader and requests an ad. The loaded
 * callback stores the ad and sets isLoaded, while a failed load clears the flag, logs events and
 * calls ExitAdHandle's initAd. Callers should run initAds first, then check isLoaded before
 * calling getNativeAppInstallAd, because a failed reload clears the flag but leaves the previous
 * ad in place.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.AdPlacementConfig;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AdDebugToast;
import com.obsavel.videoeditor.tool.LogUtil;

public class AdMobAdExitHome {
	/**
	 * Set by initAds and used by every callback, so it is null until initAds runs.
	 */
	private Context mContext;
	private static final String TAG = "exit_ad";
	private static AdMobAdExitHome sAdMobForShare;
	private UnifiedNativeAd mUnifiedNativeAd;
	public NativeContentAd mNativeContentAd;
	/**
	 * Empty until the first initAds, and once non-empty it is kept on later calls.
	 */
	public String mPalcementId = "";
	private boolean isLoaded = false;
	/**
	 * Counts failed loads, so the debug failure toast is skipped for the first failure.
	 */
	private int loadAdNumber = 0;

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static AdMobAdExitHome getInstance() {
		if (sAdMobForShare == null) {
			sAdMobForShare = new AdMobAdExitHome();
		}
		return sAdMobForShare;
	}
	
	public void initAds(final Context context, String palcement_id) {
		mContext = context;
		// A non-empty stored id wins over the passed one, and if the chosen id is null or empty
		// the id configured under "exit_ad" is used. For example, a first call passing "" with
		// configured id "p1" stores "p1", and a later call passing "p2" still keeps "p1".
		String palcement_id_manager = AdPlacementConfig.getInstance().getPlacementId(TAG);
		mPalcementId = getAdId(
				mPalcementId.equals("") ? palcement_id : mPalcementId,
						palcement_id_manager);
		LogUtil.d(TAG, "==========palcement_id_version="+ mPalcementId);
		AdLoader.Builder builder = new AdLoader.Builder(mContext, mPalcementId);
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				if (unifiedNativeAd==null) {
					setIsLoaded(false);
				} else {
					// The success toast depends on AppConfig.isAdToastEnabled for the passed
					// context, while the failure toast below depends on a debug build.
					if (AppConfig.isAdToastEnabled(context)) {
						AdDebugToast.show(mContext,"am=退出广告广告：成功",false);
					}
					LogUtil.d(TAG, "=========onAppInstallAdLoaded========");
					MobclickAgent.onEvent(mContext,
							"ADS_PAGE_EXIT_SUCCESS", "am_install");
					setIsLoaded(true);
					mUnifiedNativeAd = unifiedNativeAd;
				}
			}

		});
		builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				if (loadAdNumber>0&&Tools.isDebugBuild(VideoEditorApplication.getInstance())) {
					AdDebugToast.show(mContext,"am=退出广告广告：失败",false);
				}
				loadAdNumber++;
				LogUtil.d(TAG, "=========onAdFailedToLoad=======i="+i);
				MobclickAgent.onEvent(mContext, "ADS_MATERIAL_INIT_FAIL",
						"admob");
				MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_FAIL",
						"am");
				setIsLoaded(false);
				// After the failure is recorded, control passes to ExitAdHandle.initAd. This
				// instance stays not loaded until a later load succeeds.
				ExitAdHandle.getInstance().initAd();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				LogUtil.d(TAG, "=========onAdOpened========");
				MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_SUCCESS",
						"am");
				Intent intent = new Intent(mContext, AdsService.class);
				intent.putExtra("isIncentiveAd", false);
				mContext.startService(intent);
			}
		}).build().loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * Returns the last loaded ad, or null before any success. It is not cleared on failure.
	 */
	public UnifiedNativeAd getNativeAppInstallAd() {
		return mUnifiedNativeAd;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}


	/**
	 * Returns default_id unless it is null or empty, and otherwise returns conf_id, which may
	 * itself be null or empty.
	 */
	private String getAdId(String default_id, String conf_id) {
		if (default_id == null || default_id.equals("")) {
			return conf_id;
		} else {
			return default_id;
		}
	}
}
