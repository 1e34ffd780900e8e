/*
 * Keeps one shared native-ad loader for the sticker material list. initAds picks an ad unit id,
 * requests up to ten native ads at the 320x200 creative size, and lets the listener store the
 * result in shared fields. A non-empty batch sets ad_number to its size and marks the loader as
 * loaded. An empty batch or an error clears the loaded flag and hands over to
 * StickerAdHandle.initAd. Callers then take ads one at a time through getNextNativeAd, which
 * counts ad_number down and, once it reaches zero, reloads with the builder made by initAds.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.StickerAdHandle;
import com.obsavel.videoeditor.event.AdEventManager;
import com.obsavel.videoeditor.tool.AppLogger;
import com.obsavel.videoeditor.tool.AppToast;
import com.obsavel.videoeditor.util.AppStateUtil;

public class BatMobiAdSticker {
	/**************** BatMobi  ********************/
	/*默认id*/
	public static final String ID_NORMAL = "11112_58740";
	public static final String ID_LITE = "11111_39392";
	/** 缓存当前广告对象 */
	private Ad mAd;
	private static final String TAG = "AdSticker";
	private Context mContext;
	public  String mBatMobiID ="";
	private boolean isLoaded = false;
	//剩余可取的广告数
	public int ad_number = 0;
	private int loadAdNumber = 0;
	public MntNative mBatNativeAd;

	private MntBuild.Builder mBatMobiBuilder;

	private static BatMobiAdSticker mBatMobiAdMaterialList;

	public static BatMobiAdSticker getInstance() {
		if (mBatMobiAdMaterialList == null)
			mBatMobiAdMaterialList = new BatMobiAdSticker();
		return mBatMobiAdMaterialList;
	}

	public void initAds(final Context mContext, String mAdId) {
		try {
			this.mContext = mContext;

			String templateID = "";
			if (VideoEditorApplication.isNormalVersion()) {
				templateID = ID_NORMAL;
			} else if (VideoEditorApplication.isLiteVersion()) {
				templateID = ID_LITE;
			}
			AppLogger.log("video_show_ad_log", "batMobi素材列表广告初始化并加载物料");
			// Once an id is chosen, later initAds calls keep it and ignore mAdId. On the first
			// call, a null or empty mAdId falls back to the template id; for example, initAds(ctx,
			// null) in the normal build uses ID_NORMAL, and a build that is neither normal nor
			// lite falls back to an empty string.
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
						// incremented on this path.
						if ( mBatNativeAd == null  ||  mBatNativeAd.getAds().size()<=0 ) {
							//没有获取到广告，交给StickerAdHandle处理
							setIsLoaded(false);
							AppLogger.log("video_show_ad_log", "batMobi素材列表获取的物料为零");
							AppLogger.debug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
							StickerAdHandle.getInstance().initAd();
							MobclickAgent.onEvent(BatMobiAdSticker.this.mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED_ZERO");
							return;
						}

						// loadAdNumber counts finished loads, so the debug toast is skipped for
						// the first result and shown only for later ones.
						if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
							AppToast.show("bm素材列表广告：成功");
						}
						loadAdNumber++;

						// Restarts the countdown at the batch size; a batch of 10 gives ad_number
						// 10.
						ad_number= mBatNativeAd.getAds().size();
						setIsLoaded(true);
						AppLogger.debug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
						AppLogger.log("video_show_ad_log", "batMobi素材列表加载成功");
						MobclickAgent.onEvent(BatMobiAdSticker.this.mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_SUCCESS",AppStateUtil.getStateInfo());
					}
				}

				@Override
				public void onAdError(AdError e) {
					if (loadAdNumber > 0 && Tools.isDebugMode(VideoEditorApplication.getInstance())) {
						AppToast.show("bm素材列表广告：失败");
					}

					loadAdNumber++;
					setIsLoaded(false);
					AppLogger.log("video_show_ad_log", "batMobi素材列表广告加载失败=="+e.getMsg());
					AppLogger.debug(TAG, "BatMobi onAdError:" + e.getMsg());
					MobclickAgent.onEvent(BatMobiAdSticker.this.mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED",e.getMsg()+"=("+AppStateUtil.getStateInfo()+")");
					//加载失败，交给StickerAdHandle处理
					StickerAdHandle.getInstance().initAd();
				}

				@Override
				public void onAdShowed() {
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdClicked() {
					AdEventManager.getInstance().sendEvent(35,null);
				}
			}).setAdsNum(10)
					.setCreatives(Ad.AD_CREATIVE_SIZE_320X200);

			// 请求广告，广告请求成功或失败，通过IAdListener回调告知
			MntLib.load(mBatMobiBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Ad getNextNativeAd() {
		Ad ad = null;
		if (ad_number > 0) {
			ad_number--;
			if (mAd != null) {
				mAd = null;
			}

            if ( mBatNativeAd!=null && mBatNativeAd.getAds().size()>0) {
                // Maps the countdown to an ascending index. With a batch of 10, the first call
                // drops ad_number to 9 and reads index 10-9-1 = 0; the tenth call drops it to 0
                // and reads index 9.
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                }
                ad = mAd;
            }else if(mBatNativeAd!=null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
		} else {
            // Once the count is used up, this requests a new batch and marks the loader as not
            // loaded until the listener reports back. Before any batch has arrived, nothing is
            // requested and null is returned.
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
