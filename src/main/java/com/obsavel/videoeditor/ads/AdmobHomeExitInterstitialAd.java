/*
 * Keeps one lazily created AdMob interstitial used as the exit ad. initInterstitialAd must run
 * first: it picks the unit id, attaches the listener and starts the first load, and onLoadAd
 * dereferences the interstitial without a null check. The listener is the only place in this class
 * that sets isLoaded besides setIsLoaded, and it reports each stage to Umeng. On close it sends
 * the "action_close_screen_ad" broadcast and posts an ExitAdClosedEvent. On a load failure it
 * calls ExitAdHandle.initAd.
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

public class AdmobHomeExitInterstitialAd {
	private final static String TAG = "admob_home_exit_interstitial";
	/**
	 * Created on the first getInstance call with no locking.
	 */
	private static AdmobHomeExitInterstitialAd mFaceBookNativeAd = null;
	private Context mContext;
	/**
	 * Default unit ids, one per build variant, used when the caller passes no id.
	 */
	private String PLACEMENT_ID_01 = "YOUR_EXIT_AD_UNIT_ID_01";
	private String PLACEMENT_ID_02 = "YOUR_EXIT_AD_UNIT_ID_02";
	private String PLACEMENT_ID_03 = "YOUR_EXIT_AD_UNIT_ID_03";
	private String PLACEMENT_ID_05 = "YOUR_EXIT_AD_UNIT_ID_05";
	private String PLACEMENT_ID_06 = "YOUR_EXIT_AD_UNIT_ID_06";
	private InterstitialAd interstitialAd;
	/** 标志广告是否加载完成并且成功 */
	private boolean isLoaded = false;
	public AdView adView;
	/**
	 * Public. If it is already non-empty when the interstitial is created, it wins over both the
	 * caller's id and the variant default.
	 */
	public String mPalcementId = "";

	public static AdmobHomeExitInterstitialAd getInstance() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new AdmobHomeExitInterstitialAd();
		}
		return mFaceBookNativeAd;
	}

	public void initInterstitialAd(Context context, String palcement_id) {
		// The context is replaced even on repeat calls. Listener callbacks read this field, so
		// they use the latest context.
		mContext = context;
		// Only the first call builds the interstitial and loads it. Later calls only update the
		// context.
		if (interstitialAd != null) {
			return;
		}
		String palcement_id_version = "";
		// Variant 05 has its own id here, and any unrecognised variant falls back to the 01 id.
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
		// Example: with mPalcementId empty, a null or "" palcement_id gives the variant default,
		// while "x" gives "x".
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
				// Closing notifies both broadcast receivers and EventBus subscribers.
				mContext.sendBroadcast(new Intent("action_close_screen_ad"));
				EventBus.getDefault().post(new ExitAdClosedEvent());
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLOSE", "admob");
				
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				if (AppConfig.isAdDebugEnabled(mContext)) {
					AdDebugToast.show(mContext, "admob退出插屏广告加载失败", false);
				}
				setIsLoaded(false);
				LogUtil.d(TAG, "=======onAdFailedToLoad===加载失败===admob=");
				// The flag is cleared first, so isLoaded is false while ExitAdHandle runs initAd
				// after the failure.
				ExitAdHandle.getInstance().initAd();
				MobclickAgent.onEvent(mContext, "EXITAD_FAIL","admob");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA_CLICK","admob");

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (AppConfig.isAdDebugEnabled(mContext)) {
					AdDebugToast.show(mContext, "admob退出插屏广告展示加载成功", false);
				}
				LogUtil.d(TAG, "=======onAdLoaded===加载成功===admob=");
				setIsLoaded(true);
				MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS","admob");
			}
		});
		onLoadAd();
		LogUtil.d(TAG, "=======退出广告预加载======admob=");
	}

	/**
	 * Requests a new ad on the existing interstitial. A call before initInterstitialAd has no
	 * object to load.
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
		// isLoaded is not consulted here. The debug toast and the EXITAD_SUCCESS_APPERA event
		// follow whenever the interstitial object exists.
		if (interstitialAd != null) {
			if (AppConfig.isAdDebugEnabled(mContext)) {
				AdDebugToast.show(mContext, "退出插屏广告展示--admob_screen--ID:" + mPalcementId
						, false);
			}
			interstitialAd.show();
			MobclickAgent.onEvent(mContext, "EXITAD_SUCCESS_APPERA","admob");
		}
		
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Returns def when the first argument is null or empty, and the first argument otherwise.
	 */
	private String getAdId(String banner_ad_id_versions, String def) {
		if (banner_ad_id_versions == null || banner_ad_id_versions.equals("")) {
			return def;
		} else {
			return banner_ad_id_versions;
		}
	}
}
