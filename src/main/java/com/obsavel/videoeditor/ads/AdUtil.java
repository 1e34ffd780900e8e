/*
 * Helpers for showing ads. One builds a label for an ad slot: in ad-debug mode it is
 * "provider==unit", otherwise it is the given title. Two helpers open the rewarded-video prompt
 * dialog when the shared AdMobRewardedAdMaterialPro instance reports a loaded ad, and start a new
 * load when it does not. addAdsData decides from the build variant and the pro status whether a
 * native-ad placeholder may appear, then inserts one into the caller's list in place.
 */
package com.obsavel.videoeditor.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.Utils.DialogAdUtils;
import com.obsavel.videoeditor.ads.adinterface.AdDiaLogListener;
import com.obsavel.videoeditor.ads.handle.MaterialListAdHandle;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.ProFeatureGate;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;

public class AdUtil {

	private static final boolean isShowAdName = false;

	public static String showAdNametitle(Context cxt, String title, String provider,
                                         String adid) {
		// 调试模式下显示广告平台和广告位id
		if (AppConfig.isAdDebugEnabled(cxt)) {
			// In debug mode, facebook ids keep only the text after the last underscore, e.g.
			// "12_345" becomes "345". An id with no underscore gives lastIndexOf of -1, so the
			// whole id is kept. In this mode provider and adid must not be null.
			if (provider.equals("facebook")) {
				adid = adid.substring(adid.lastIndexOf("_") + 1,
						adid.length());
			}
			// Admob ids are cut after the last slash, e.g. "a/b/987" becomes "987".
			if (provider.equals("admob")) {
				adid = adid.substring(adid.lastIndexOf("/") + 1,
						adid.length());
			}

			return provider + "==" + adid;
		}
		// Outside debug mode, a null or empty title gives "" and any other title is returned
		// unchanged.
		if (title == null || title.equals("")) {
			return "";
		}
		return title;

	}
	
	public static void showRewardedAd(Context context, int which){
		// The dialog is offered only for an ad that is already loaded. Otherwise the user sees a
		// network error toast and a load starts, so a later call can succeed.
		if (AdMobRewardedAdMaterialPro.getInstance().isLoaded()) {
			Dialog util = DialogAdUtils.toggleAdDialogAdmobVideo(
					context, new AdDiaLogListener() {

		                        @Override
		                        public void onShowAd(String showPlace) {

		                        }

		                        @Override
		                        public void onShowDialogFail(String showPlace) {

		                        }

		                        @Override
		                        public void onDialogDismiss(String showPlace) {

		                        }
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The which value is stored on the singleton before showAds, so it is
						// already set when the ad plays.
						AdMobRewardedAdMaterialPro.getInstance().setWhichOne(which);
						AdMobRewardedAdMaterialPro.getInstance().showAds();
					}
				}, which);
			// toggleAdDialogAdmobVideo can return null, and then nothing is shown.
			if (util != null) {
				util.show();
			}
		} else {
			ToastUtil.show(R.string.network_connect_error, -1, 0);
			AdMobRewardedAdMaterialPro.getInstance().loadRewardedVideoAd();
		}
	}
	
	/**
	 * Same flow as showRewardedAd, but the caller supplies both listeners and gets the dialog
	 * back. The result is null when no ad is loaded (no toast on this path) or when the dialog
	 * factory returned null.
	 */
	public static  Dialog showRewardedAdDialog(Context context, int which, AdDiaLogListener listener, View.OnClickListener buttonListener){
		Dialog util = null;
		if (AdMobRewardedAdMaterialPro.getInstance().isLoaded()) {
			
			util = DialogAdUtils.toggleAdDialogAdmobVideo(
					context, listener, buttonListener, which
					);
			if (util != null) {
				util.show();
			}
		} else {
			AdMobRewardedAdMaterialPro.getInstance().loadRewardedVideoAd();
		}
		return util;
	}
	
	/**
	 * 向素材列表添加广告的方法
	 */
	public static void addAdsData(Context context,ArrayList<Material> list) {
		/** 素材广告start**/
		boolean isAddmist = false;
		// Each variant checks its own pro flag, and unknown variants use the generic pro flag. A
		// placeholder is allowed only if the material ad handle reports success and the user is
		// not pro.
		if (VideoEditorApplication.getInstance().isVariant01()) {
			isAddmist = MaterialListAdHandle.getInstance().isAdSuccess()
					&& !ProFeatureGate.isVariant01Pro(context);
		} else if (VideoEditorApplication.getInstance().isVariant02()) {
			isAddmist = MaterialListAdHandle.getInstance().isAdSuccess()
					&& !ProFeatureGate.isVariant02Pro(context);

		} else if (VideoEditorApplication.getInstance().isVariant03()) {
			isAddmist = MaterialListAdHandle.getInstance().isAdSuccess()
					&& !ProFeatureGate.isVariant03Pro(context);

		} else if (VideoEditorApplication.getInstance().isVariant06()) {
			isAddmist = MaterialListAdHandle.getInstance().isAdSuccess()
					&& !ProFeatureGate.isVariant06Pro(context);
		} else {
			isAddmist = MaterialListAdHandle.getInstance().isAdSuccess()
					&& !AppConfig.isProUser(context).booleanValue();
		}
		if (isAddmist) {
			// Lists with fewer than two items get no ad. The index is never 0, so the ad never
			// comes first. Size 2 gives index 1 or 2, size 3 gives 1 to 3, and larger lists give 1
			// to 4. An index equal to the size appends, which list.add accepts.
			if (list.size() >=2) {
				int nativeposition = 0;
				if (list.size() <= 3) {
					nativeposition = (int) (Math.random() * list.size()) + 1;
				} else {
					nativeposition = (int) (Math.random() * 4) + 1;
				}
				Material native_ad = new Material();
				// The placeholder sets only ad type 1; no other material fields are set.
				native_ad.setAdType(1);
				list.add(nativeposition, native_ad);
			}
		}
		/** 素材广告end**/
	}

}
