/*
 * Holds a second exit interstitial with the same lifecycle: a lazily created singleton and a
 * single-time setup in initInterstitialAd that picks the unit id and attaches a listener. onLoadAd
 * and showAd both depend on that setup. Its own unit ids are used, and its analytics events are
 * tagged "admob_def". Like the first exit interstitial, it broadcasts "action_close_screen_ad" and
 * posts ExitAdClosedEvent on close. A failed load clears isLoaded and calls ExitAdHandle.initAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.event.ExitAdClosedEvent;
import com.obsavel.videoeditor.tool.AdDebugToast;
import com.obsavel.videoeditor.tool.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class AdmobHomeExitInterstitialAdDef {
	private final static String TAG = "admob_def_home_exit_interstitial";
	/**
	 * Lazily created on the first getInstance call with no locking.
	 */
	private static AdmobHomeExitInterstitialAdDef mFaceBookNativeAd = null;
	private Context mContext;
	/**
	 * Per-variant fallback unit ids, used when neither mPalcementId nor the caller supplies one.
	 */
	private String PLACEMENT_ID_01 = "YOUR_EXIT_DEF_AD_UNIT_ID_01";
	private String PLACEMENT_ID_02 = "YOUR_EXIT_DEF_AD_UNIT_ID_02";
	private String PLACEMENT_ID_03 = "YOUR_EXIT_DEF_AD_UNIT_ID_03";
	private String PLACEMENT_ID_05 = "YOUR_EXIT_DEF_AD_UNIT_ID_05";
	private String PLACEMENT_ID_06 = "YOUR_EXIT_DEF_AD_UNIT_ID_06";
	private InterstitialAd interstitialAd;
	/** 标志广告是否加载完成并且成功 */
	private boolean isLoaded = false;
	public AdView adView;
	/**
	 * Public. A non-empty value set before initialisation is kept as the unit id.
	 */
	public String mPalcementId = "";

	public static AdmobHomeExitInterstitialAdDef getInstance() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new AdmobHomeExitInterstitialAdDef();
		}
		return mFaceBookNativeAd;
	}

	public void initInterstitialAd(Context context, String palcement_id) {
		// Assigned before the early return, so a repeat call still refreshes the context the
		// listener uses.
		mContext = context;
		// A second call returns here and starts no new load.
		if (interstitialAd != null) {
			return;
		}
		String palcement_id_version = "";
		// Variants 01, 02, 03, 05 and 06 each map to their own id, and any other variant uses the
		// 01 id.
		if (VideoEditorApplication.getInstance().isVariant01()) {
			palcement_id_version = PLACEMENT_ID_01;
		} else if (VideoEditorApplication.getInstance().isVariant02()) {
			palcement_id_version = PLACEMENT_ID_02;
		} else if (VideoEditorApplication.getInstance().isVariant03()) {
			palcement_id_version = PLACEMENT_ID_03;
		}else if (VideoEditorApplication.getInstance().isVariant05()) {
			palcement_id_version = PLACEMENT_ID_05;
		}else if (VideoEditorApplication.getInstance().isVariant06()) {
			palcement_id_version = PLACEMENT_ID_06;
		} else {
			palcement_id_version = PLACEMENT_ID_01;
		}
		// Example: mPalcementId "" and palcement_id "" resolve to the variant default, while a
		// non-empty palcement_id is used as given.
		mPalcementId = mPalcementId.equals("") ? getAdId(palcement_id,
				palcement_id_version) : mPalcementId;
		// 创建插屏广告 InterstitialAd 对象
		interstitialAd = new InterstitialAd(mContext);
		// 设置adUnitId 广告位id
		interstitialAd.setAdUnitId(mPalcementId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Close is announced both by broadcast and by an EventBus event, so either kind of
				// listener can react.
				mContext.sendBroadcast(new Intent("action_close_screen_ad"));
				EventBus.getDefault().post(new ExitAdClosedEvent());
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLOSE", "admob_def");
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				if (AppConfig.isAdDebugEnabled(mContext)) {
					AdDebugToast.show(mContext, "admob_d退出插屏广告加载失败", false);
				}
				setIsLoaded(false);
				LogUtil.d(TAG, "=======onAdFailedToLoad======admob=");
				// Runs after isLoaded is reset, so ExitAdHandle sees this ad as not loaded.
				ExitAdHandle.getInstance().initAd();
				MobclickAgent.onEvent(mContext, "EXITAD_FAIL","admob_def");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLICK","admob_def");

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (AppConfig.isAdDebugEnabled(mContext)) {
					AdDebugToast.show(mContext, "admob_d退出插屏广告加载成功", false);
				}
				LogUtil.d(TAG, "=======onAdLoaded======admob=");
				setIsLoaded(true);
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS","admob_def");
			}
		});
		// Unlike the first exit interstitial, this path writes no preload log line.
		onLoadAd();
	}

	/**
	 * Starts another load on the same interstitial. It requires initInterstitialAd to have run.
	 */
	public void onLoadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	public AdView getNextBannerAd() {
		return adView;
	}

	/**
	 * 用来显示广告的方法
	 */
	public void showAd() {
		// No isLoaded check is made. The show request and the EXITAD_SUCCESS_APPERA event happen
		// whenever the object exists.
		if (interstitialAd != null) {
			if (AppConfig.isAdDebugEnabled(mContext)) {
				AdDebugToast.show(mContext, "退出插屏广告展示--admob_def_screen--ID:" + mPalcementId
						, false);
			}
			interstitialAd.show();
			MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA","admob_def");
		}
		
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Null or empty input yields the default id.
	 */
	private String getAdId(String banner_ad_id_versions, String def) {
		if (banner_ad_id_versions == null || banner_ad_id_versions.equals("")) {
			return def;
		} else {
			return banner_ad_id_versions;
		}
	}
}
