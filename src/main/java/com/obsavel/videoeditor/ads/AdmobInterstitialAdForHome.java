/*
 * Manages the home-screen interstitial as a lazily created singleton. initInterstitialAd builds
 * the ad only once, taking the unit id from AdPlacementConfig under "home_interstitial", and
 * starts the load. showAd puts up a loading dialog and queues a message. One second later the
 * handler dismisses the dialog, shows the ad and sets
 * VideoEditorApplication.homeInterstitialShown. When isMainClick is set, closing the ad posts a
 * PushClickHandler event. A failed load clears isLoaded and calls HomeInterstitialAdHandle.initAd.
 */
package com.obsavel.videoeditor.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.funcamerastudio.jalvomex.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.config.AdPlacementConfig;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.push.PushClickHandler;
import com.obsavel.videoeditor.tool.AdDebugToast;
import com.obsavel.videoeditor.tool.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class AdmobInterstitialAdForHome {
	private final static String TAG = "home_interstitial";
	private static AdmobInterstitialAdForHome mFaceBookNativeAd = null;
	private Context mContext;
	private InterstitialAd interstitialAd;
	private ProgressDialog pd;
	/** 标志广告是否加载完成并且成功 */
	private boolean isLoaded = false;
	public AdView adView;
	public String mPalcementId = "";
	private boolean isMainClick = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the instance, so the
	 * first getInstance call must come from a thread with a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed only if it is still on screen when the delay ends.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (interstitialAd != null) {
				// 记录广告展示
				MobclickAgent.onEvent(mContext, "ADS_SCREEN_SHOW", "ADMOB");
				interstitialAd.show();
				// The flag is set right after the show request, whether or not isLoaded is true.
				VideoEditorApplication.homeInterstitialShown = true;
			}
		}
	};

	public static AdmobInterstitialAdForHome getInstance() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new AdmobInterstitialAdForHome();
		}
		return mFaceBookNativeAd;
	}

	public void initInterstitialAd(Context context, String palcement_id) {
		LogUtil.d(TAG, "=====Admob=====palcement_id_version=");
		// Stored before the early return, so callbacks and the handler use the most recent
		// context.
		mContext = context;
		if (interstitialAd != null) {
			return;
		}
		// The configured placement id is the fallback. mPalcementId, if already set, comes first
		// and the caller's id second.
		String palcement_id_version = AdPlacementConfig.getInstance().getPlacementId("home_interstitial");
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
				// 由主入口点击展示的广告关闭后发送事件
				if (isMainClick) {
					EventBus.getDefault().post(new PushClickHandler());
				}
				MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLOSE", "admob");
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				setIsLoaded(false);
				LogUtil.d(TAG, "=======onAdFailedToLoad=======");
				// 记录广告展示失败
				MobclickAgent
						.onEvent(mContext, "ADS_SCREEN_SHOW_FAILD", "admob");
				// Runs after isLoaded is set to false and the failure is reported.
				HomeInterstitialAdHandle.getInstance().initAd();

			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();

			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				// 记录广告点击
				MobclickAgent.onEvent(mContext, "ADS_SCREEN_CLICK", "admob");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				LogUtil.d(TAG, "=======onAdLoaded=======");
				// 记录广告展示成功
				MobclickAgent
						.onEvent(mContext, "ADS_SCREEN_SHOW_SUCCESS", "admob");
				setIsLoaded(true);
				// The debug toast here is gated by Tools.isDebugMode rather than the ad-debug
				// setting used by the exit ads.
				if (Tools.isDebugMode(mContext)) {
					AdDebugToast.show(mContext, "AdMob插屏广告加载成功--AdId="
							+ mPalcementId, true);
				}
			}
		});
		// This class has no separate reload method, so this is the only load request in the shown
		// code.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		LogUtil.d(TAG, "=====Admob=====预加载===mPalcementId:" + mPalcementId);
	}

	public AdView getNextBannerAd() {
		return adView;
	}

	/**
	 * 用来显示广告的方法
	 */
	public void showAd(Context context) {
		if (interstitialAd != null) {
			// The context must be able to host a dialog. The ad appears 1000 ms after the dialog
			// is shown, through the handler.
			pd = ProgressDialog.show(context, "",
					context.getString(R.string.loading));
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Null or empty input gives def, and any other value is returned as is.
	 */
	private String getAdId(String banner_ad_id_versions, String def) {
		if (banner_ad_id_versions == null || banner_ad_id_versions.equals("")) {
			return def;
		} else {
			return banner_ad_id_versions;
		}
	}

	public boolean isMainClick() {
		return isMainClick;
	}

	/**
	 * Set this before the ad closes so the close callback posts the PushClickHandler event.
	 */
	public void setMainClick(boolean isMainClick) {
		this.isMainClick = isMainClick;
	}

}
