/*
 * Keeps one shared native-ad loader for the material store. initAds resolves the unit id from
 * AdConfigManager or from the caller, requests up to ten 320x200 native ads, and lets the listener
 * store the batch. A non-empty batch sets ad_number and the loaded flag and logs two success
 * events. An empty batch or an error clears the flag, logs failure, and hands over to
 * MaterialStoreAdHandle.initAd. getNextNativeAd hands out ads in order and reloads when the count
 * runs out, while loadAd requests a fresh batch directly. Clicks log analytics and start
 * AdsService.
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
import com.obsavel.videoeditor.config.AdConfigManager;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.AppLogger;
import com.obsavel.videoeditor.tool.AppToast;
import com.obsavel.videoeditor.util.AppStateUtil;

public class BatMobiMaterialStore {
	/*默认id*/
	public static final String ID_NORMAL = "12785_23012";
	/** 缓存当前广告对象 */
	private Ad mAd;
	private static final String TAG = "Material_Store";
	private Context mContext;
	public  String mBatMobiID ="";
	private boolean isLoaded = false;
	//剩余可取的广告数
	public int ad_number = 0;
	private int loadAdNumber = 0;
	public MntNative mBatNativeAd;


	private MntBuild.Builder mBatMobiBuilder;

	private static BatMobiMaterialStore mBatMobiAdMaterialList;

	public static BatMobiMaterialStore getInstance() {
		if (mBatMobiAdMaterialList == null)
			mBatMobiAdMaterialList = new BatMobiMaterialStore();
		return mBatMobiAdMaterialList;
	}

	public void initAds(final Context mContext, String mAdId) {
		try {
			this.mContext = mContext;
			String templateID = AdConfigManager.getInstance().getAdId(TAG);
			// The first resolved id is reused by every later initAds call; a null or empty mAdId
			// falls back to the configured id.
			mBatMobiID = mBatMobiID.equals("") ? getAdId(mAdId, templateID) : mBatMobiID;
			AppLogger.debug(TAG, mAdId + "== BatMobi init = " + mBatMobiID);
			mBatMobiBuilder = new MntBuild.Builder(mContext, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {
				@Override
				public void onAdLoadFinish(Object ads) {
					if (ads == null)
						return;
					if (ads instanceof MntNative) {
						mBatNativeAd = (MntNative) ads;

						// An empty batch is handled like a load error, but loadAdNumber is not
						// incremented here, so the next result still gets no debug toast.
						if ( mBatNativeAd==null ||  mBatNativeAd.getAds().size()<=0) {

							//没有获取到广告，交给MaterialStoreAdHandle处理
							setIsLoaded(false);
							AppLogger.debug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
							MaterialStoreAdHandle.getInstance().initAd();
							MobclickAgent.onEvent(BatMobiMaterialStore.this.mContext, "ADS_MATERIAL_STORE_INIT_BATMOBI_FAILED_ZERO");

							return;
						}

						if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
							AppToast.show("bm素材商店广告：成功");
						}

						loadAdNumber++;

						// Restarts the countdown at the batch size, which getNextNativeAd walks
						// down to zero.
						ad_number= mBatNativeAd.getAds().size();
						setIsLoaded(true);
						AppLogger.debug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());

						MobclickAgent.onEvent(BatMobiMaterialStore.this.mContext, "ADS_MATERIAL_STORE_INIT_BATMOBI_SUCCESS",AppStateUtil.getStateInfo());
						// Along with the store-specific event, a shared material event tagged bm
						// is logged on each successful batch; the failure and click paths log a
						// matching pair.
						MobclickAgent.onEvent(BatMobiMaterialStore.this.mContext, "ADS_MATERIAL_INIT_SUCCESS","bm");

					}
				}

				@Override
				public void onAdError(AdError e) {

					if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
						AppToast.show("bm素材商店广告：失败");
					}

					loadAdNumber++;

					setIsLoaded(false);
					AppLogger.debug(TAG, "BatMobi onAdError:" + e.getMsg());
					MobclickAgent.onEvent(BatMobiMaterialStore.this.mContext, "ADS_MATERIAL_STORE_INIT_BATMOBI_FAILED",e.getMsg()+"=("+AppStateUtil.getStateInfo()+")");
					MobclickAgent.onEvent(BatMobiMaterialStore.this.mContext, "ADS_MATERIAL_INIT_FAIL", "bm");
					//加载失败，交给MaterialStoreAdHandle处理
					MaterialStoreAdHandle.getInstance().initAd();
				}

				@Override
				public void onAdShowed() {
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdClicked() {
					AppLogger.debug(TAG, "batMobi素材商店广告点击");

					MobclickAgent.onEvent(BatMobiMaterialStore.this.mContext, "ADS_MATERIAL_STORE_ONCLICK_BATMOBI",AppStateUtil.getStateInfo());
					MobclickAgent.onEvent(BatMobiMaterialStore.this.mContext, "ADS_MATERIAL_ONCLICK","bm");
					Intent intent = new Intent(BatMobiMaterialStore.this.mContext, AdsService.class);
					intent.putExtra("isIncentiveAd", false);
					BatMobiMaterialStore.this.mContext.startService(intent);
				}
			}).setAdsNum(10)
					.setCreatives(Ad.AD_CREATIVE_SIZE_320X200);

			// 请求广告，广告请求成功或失败，通过IAdListener回调告知
			MntLib.load(mBatMobiBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAd() {
		// Skips the request until initAds has built the builder; the result arrives through the
		// same listener, which resets ad_number.
		if (null != mBatMobiBuilder)
			MntLib.load(mBatMobiBuilder.build());
	}

	public Ad getNextNativeAd() {
		Ad ad = null;
		if (ad_number > 0) {
			ad_number--;
			if (mAd != null) {
				mAd = null;
			}

            if ( mBatNativeAd!=null && mBatNativeAd.getAds().size()>0) {
                // Uses the same countdown indexing as the sticker list: a batch of 3 yields
                // indexes 0, 1, 2 as ad_number goes 2, 1, 0.
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                }
                ad = mAd;
            }else if(mBatNativeAd!=null) {
                // Reached when the count is still positive but the stored batch is empty; this
                // requests a new batch and clears the loaded flag.
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
		} else {
            // Before the first batch arrives, nothing is requested and null is returned.
            if(mBatNativeAd!=null){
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

	private String getAdId(String mAdId, String templateID) {
		return (mAdId == null || mAdId.equals("")) ? templateID : mAdId;
	}

}
