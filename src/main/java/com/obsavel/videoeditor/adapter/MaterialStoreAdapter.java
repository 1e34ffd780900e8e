/*
 * Fills the material store list: each entry in names becomes a tips banner row, an ad slot, or a
 * material category row with a cover, an item count and an update marker. setData supplies names
 * and cover resources as parallel lists indexed by position. getView picks the row kind from the
 * name string: "tips", "ad", or a localized category title. Ad rows go through showAdSlot, which
 * tries Facebook and then AdMob sources and hands the row to bindFacebookAd or bindAdmobAd. Both
 * binders overwrite parts of the recycled row, so getView restores or re-inflates views before it
 * binds a category row.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.funcamerastudio.jalvomex.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMobMaterialStoreAd;
import com.obsavel.videoeditor.ads.AdMobMaterialStoreAdDef;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialStore;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialStoreDef;
import com.obsavel.videoeditor.control.MaterialVersionInfo;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

public class MaterialStoreAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Row keys by position. "tips" and "ad" are reserved values, and any other value is shown as a
	 * category title and compared against localized category strings.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Cover drawable resource ids, read at the same index as names. getView casts each element to
	 * Integer.
	 */
	private ArrayList icons = new ArrayList();
	/**
	 * Per-category counts from AppConfig, indexed 0 theme, 1 music, 2 fx, 3 text effect, 4 audio,
	 * 5 font. They are read once in the constructor, so later changes show only in a newly built
	 * adapter.
	 */
	private String[] counts;
	private LayoutInflater inflater;
	private com.b.a.b.c_2 imageOptions;
	/**
	 * Callback that receives the freshly inflated tips row, so the owner can set up its flipper
	 * and indicator.
	 */
	private TipsInitializer tipsInitializer;
	
	public MaterialStoreAdapter(Context context, TipsInitializer tipsInitializer) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.ic_load_bg, true, true, true);
		this.tipsInitializer = tipsInitializer;
		this.counts = AppConfig.getMaterialCounts(context);
	}
	
	/**
	 * Both lists are stored by reference, and names2 must line up with names index for index. With
	 * notif false nothing is redrawn, so the caller must refresh the list itself.
	 */
	public void setData(ArrayList<String> names,ArrayList<String> names2,boolean notif){
		this.names = names;
		this.icons = names2;
		if (notif) {
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		// A null names list counts as empty, so the list shows no rows instead of failing here.
		return names == null ? 0 : names.size();
	}

	public String getCategory(int position) {
		return names.get(position);
	}
	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so a row keeps no id of its own when setData reorders names.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TipsHolder holder = null;
		ItemHolder itemHolder = null;
		if(names.get(position).equals("tips")){
			// Position 0 always gets a fresh tips view, which is passed to tipsInitializer. At any
			// other position a non-null recycled view is returned untouched.
			if (convertView == null || position == 0) {
				holder = new TipsHolder();
				convertView = inflater.inflate(R.layout.fragment_vs_contest_new_tips_item, null);
				holder.flipper = (ViewFlipper) convertView.findViewById(R.id.home_advFlipper);
				holder.indicator = (LinearLayout) convertView.findViewById(R.id.adv_ind);
				this.tipsInitializer.initView(convertView);
			}
		} else {
			// Re-inflate when there is nothing to recycle, or when the recycled view is a tips row
			// (its tag is not an ItemHolder). Also re-inflate when bindAdmobAd has replaced the
			// root's children with an AdMob ad view, which leaves the holder's views detached from
			// the row.
			if (convertView == null || !(convertView.getTag() instanceof ItemHolder)
					|| ((ItemHolder) convertView.getTag()).root.getChildAt(0) instanceof UnifiedNativeAdView) {
				itemHolder = new ItemHolder();
				convertView = inflater.inflate(R.layout.material_store_list_item, parent,false);
				itemHolder.root = (RelativeLayout) convertView.findViewById(R.id.rl_material_category_item_root);
				itemHolder.rootBackground = itemHolder.root.getBackground();
				itemHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name_material_item);
				itemHolder.countView = (TextView) convertView.findViewById(R.id.tv_count_material_item);
				itemHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_material_item);
				itemHolder.markerView = (ImageView) convertView.findViewById(R.id.master_marker);
				itemHolder.adChoicesLayout = (LinearLayout) convertView.findViewById(R.id.ad_choices);
				itemHolder.adProgressLayout = (RelativeLayout) convertView.findViewById(R.id.fl_ad_progressbtn_material_item);
				itemHolder.installButton = (TextView) convertView.findViewById(R.id.btn_fb_install);
				// The holder is kept as the tag so that the instanceof test above can recognise
				// recyclable category rows.
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			// "ad" rows reuse the category layout. showAdSlot fills it, or hides the root when no
			// ad is ready.
			if (names.get(position).equals("ad")) {
				
				showAdSlot(itemHolder.root, itemHolder.coverView,itemHolder.nameView,
						itemHolder.countView,itemHolder.adChoicesLayout,
						itemHolder.adProgressLayout,itemHolder.installButton);
			} else {
				// A recycled row may have been an ad slot. showAdSlot can hide the root and set a
				// white or Facebook background, and bindFacebookAd shows the progress and
				// AdChoices areas. All of these are reset here, and the background comes back from
				// the drawable saved at inflation.
				itemHolder.root.setVisibility(View.VISIBLE);
				itemHolder.root.setBackgroundDrawable(itemHolder.rootBackground);
				itemHolder.adProgressLayout.setVisibility(View.GONE);
				itemHolder.adChoicesLayout.setVisibility(View.GONE);
				itemHolder.nameView.setText(names.get(position));
				// The root's tag holds the position, while convertView's tag holds the holder.
				itemHolder.root.setTag(position);
				// Precondition: icons holds an Integer drawable resource id at this position, or
				// this cast fails.
				itemHolder.coverView.setBackgroundResource((Integer)icons.get(position));
				// Categories are matched by localized title, so names must be built from the same
				// string resources. The marker shows when the version in MaterialVersionInfo is
				// newer than the one stored by AppConfig. For example, theme version 7 against a
				// stored 6 shows it, while 6 against 6 hides it.
				if(names.get(position).equals(context.getString(R.string.material_category_theme))){
					if (MaterialVersionInfo.themeVersion > AppConfig.getThemeVersion(context)) {
						itemHolder.markerView.setVisibility(View.VISIBLE);
					}else{
						itemHolder.markerView.setVisibility(View.GONE);
					}
					itemHolder.countView.setVisibility(View.VISIBLE);
					itemHolder.countView.setText(counts[0]);
				}else if(names.get(position).equals(context.getString(R.string.toolbox_music))){
					if (MaterialVersionInfo.musicVersion> AppConfig.getMusicVersion(context)) {
						itemHolder.markerView.setVisibility(View.VISIBLE);
					}else{
						itemHolder.markerView.setVisibility(View.GONE);
					}
					itemHolder.countView.setVisibility(View.VISIBLE);
					itemHolder.countView.setText(counts[1]);
				}else if(names.get(position).equals(context.getString(R.string.editor_fx))){
					if (MaterialVersionInfo.fxVersion > AppConfig.getFxVersion(context)) {
						itemHolder.markerView.setVisibility(View.VISIBLE);
					}else{
						itemHolder.markerView.setVisibility(View.GONE);
					}
					itemHolder.countView.setVisibility(View.VISIBLE);
					itemHolder.countView.setText(counts[2]);
				}else if(names.get(position).equals(context.getString(R.string.config_text_toolbox_effect))){
					if (MaterialVersionInfo.textEffectVersion > AppConfig.getTextEffectVersion(context)) {
						itemHolder.markerView.setVisibility(View.VISIBLE);
					}else{
						itemHolder.markerView.setVisibility(View.GONE);
					}
					itemHolder.countView.setVisibility(View.VISIBLE);
					itemHolder.countView.setText(counts[3]);
				}else if(names.get(position).equals(context.getString(R.string.material_category_sticker))){
					if (MaterialVersionInfo.stickerVersion > AppConfig.getStickerVersion(context)) {
						itemHolder.markerView.setVisibility(View.VISIBLE);
					}else{
						itemHolder.markerView.setVisibility(View.GONE);
					}
					itemHolder.countView.setVisibility(View.VISIBLE);
					// The sticker count comes from the material_update_info preferences rather
					// than from counts. It falls back to 100 when stickerCount has never been
					// saved.
					SharedPreferences sp = VideoEditorApplication.getInstance().getSharedPreferences("material_update_info", Context.MODE_PRIVATE);
					itemHolder.countView.setText(sp.getInt("stickerCount", 100)+"");
				}else if(names.get(position).equals(context.getString(R.string.material_category_audio))){
					if (MaterialVersionInfo.audioVersion > AppConfig.getAudioVersion(context)) {
						itemHolder.markerView.setVisibility(View.VISIBLE);
					}else{
						itemHolder.markerView.setVisibility(View.GONE);
					}
					itemHolder.countView.setVisibility(View.VISIBLE);
					itemHolder.countView.setText(counts[4]);
				}else if(names.get(position).equals(context.getString(R.string.material_category_font))){
					itemHolder.countView.setVisibility(View.VISIBLE);
					itemHolder.countView.setText(counts[5]);
				}else if(names.get(position).equals(context.getString(R.string.config_text_toolbox_gip))){
					itemHolder.countView.setVisibility(View.VISIBLE);
					itemHolder.countView.setText("999");
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Views of one category row, cached in convertView's tag. rootBackground keeps the layout's
	 * own background so it can be put back after ad binding replaced it.
	 */
	private class ItemHolder{
		public RelativeLayout root;
		public Drawable rootBackground;
		public TextView nameView;
		public TextView countView;
		public ImageView coverView;
		public ImageView markerView;
		public LinearLayout adChoicesLayout;
		public RelativeLayout adProgressLayout;
		public TextView installButton;
	}
	
	public class TipsHolder{
		public ViewFlipper flipper;
		public LinearLayout indicator;
	}
	
	/**
	 * Implemented by the list's owner. initView receives the tips row view each time it is newly
	 * inflated.
	 */
	public interface TipsInitializer{
		void initView(View view);
	}
	
	/**
	 * Tries four ad sources in a fixed order: Facebook, default Facebook, AdMob, default AdMob.
	 * This is the same order as AdConfig.MATERIAL_ADS, and the first source reporting loaded is
	 * bound. The root is first made visible with a white background, and it is hidden again when
	 * the chosen source yields no ad or none is loaded, so the row takes no space. The 0 or 1
	 * passed to the binders selects the main or default placement for tagging.
	 */
	public void showAdSlot(final RelativeLayout rl_material_category_item_root, 
			final ImageView iv_cover_material_item,final TextView tv_name_material_item,
			final TextView tv_count_material_item,final LinearLayout adChoicesLayout,
			final RelativeLayout fl_ad_progressbtn_material_item,final TextView installButton) {
		rl_material_category_item_root.setVisibility(View.VISIBLE);
		rl_material_category_item_root.setBackgroundResource(R.color.white);
		if (FaceBookAdMaterialStore.getInstace().isLoaded()) {
			// getNextNativeAd may return null, in which case bindFacebookAd hides the root.
			NativeAd fbAd = FaceBookAdMaterialStore.getInstace().getNextNativeAd();
			bindFacebookAd(rl_material_category_item_root, iv_cover_material_item,tv_name_material_item,tv_count_material_item,
					adChoicesLayout,fl_ad_progressbtn_material_item,installButton,fbAd,0);
		} else if (FaceBookAdMaterialStoreDef.getInstace().isLoaded()) {
			NativeAd fbAd = FaceBookAdMaterialStoreDef.getInstace().getNextNativeAd();
			bindFacebookAd(rl_material_category_item_root, iv_cover_material_item,tv_name_material_item,tv_count_material_item,
					adChoicesLayout,fl_ad_progressbtn_material_item,installButton,fbAd,1);
		} else if (AdMobMaterialStoreAd.getInstance().isLoaded()) {

			UnifiedNativeAd unifiedNativeAd = AdMobMaterialStoreAd.getInstance().getNativeAppInstallAd();
			if (unifiedNativeAd != null) {
				// AdMob shows are logged here, while Facebook shows are logged inside
				// bindFacebookAd.
				MobclickAgent.onEvent(context,  "ADS_MATERIAL_STORE_SHOW", "admob_install");
				bindAdmobAd(rl_material_category_item_root, unifiedNativeAd, 0);
			} else {
				rl_material_category_item_root.setVisibility(View.GONE);
			}
		} else if (AdMobMaterialStoreAdDef.getInstance().isLoaded()) {

			UnifiedNativeAd unifiedNativeAd = AdMobMaterialStoreAdDef.getInstance().getNativeAppInstallAd();
			if (unifiedNativeAd != null) {
				MobclickAgent.onEvent(context,  "ADS_MATERIAL_STORE_SHOW", "admob_def_install");
				bindAdmobAd(rl_material_category_item_root, unifiedNativeAd, 1);
			} else {
				rl_material_category_item_root.setVisibility(View.GONE);
			}
		} else {
			rl_material_category_item_root.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定admob原生广告的布局
	 */
	private void bindAdmobAd(RelativeLayout root,
							 UnifiedNativeAd unifiedNativeAd,int adId) {
		// Inflates a separate AdMob layout instead of reusing the row's views. The asset views are
		// registered on the UnifiedNativeAdView before setNativeAd is called.
		UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(
				R.layout.item_admob_install_material_store, null);
		if (unifiedNativeAd != null) {
			String tag;
			String placementId;
			// adId 0 means the main AdMob placement with tag "am", and any other value means the
			// default one with tag "amd". The tag and placement id are passed to
			// AdUtil.showAdNametitle along with the headline.
			if(adId==0){
				tag = "am";
				placementId = AdMobMaterialStoreAd.getInstance().mPalcementId;
			}else{
				tag = "amd";
				placementId = AdMobMaterialStoreAdDef.getInstance().mPalcementId;
			}
			TextView countView = (TextView) adView
					.findViewById(R.id.tv_count_material_item);
			countView.setText("AD");
			//标题
			adView.setHeadlineView(adView
					.findViewById(R.id.tv_name_material_item));
			//下载按钮
			adView.setCallToActionView(adView
					.findViewById(R.id.btn_fb_install));
			//图标
			adView.setIconView(adView
					.findViewById(R.id.iv_cover_material_item));

			((TextView) adView.getHeadlineView()).setText(AdUtil.showAdNametitle(context,
					unifiedNativeAd.getHeadline()+"", tag, placementId));
			((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
			// Falls back to a bundled placeholder image when the ad has no icon.
			if (unifiedNativeAd.getIcon() != null) {
				((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon()
						.getDrawable());
			} else {
				((ImageView) adView.getIconView()).setImageResource(R.drawable.exit_empty_photo);
			}

			// setNativeAd comes after all assets are set. Then the row's own children are removed,
			// and getView later detects this to re-inflate the row.
			adView.setNativeAd(unifiedNativeAd);
			root.removeAllViews();
			root.addView(adView);
		}

	}

	/**
	 * Binds a Facebook ad straight into the row's existing views rather than a separate layout, so
	 * getView can recycle the row by resetting visibility and background. A null ad hides the
	 * root.
	 */
	private void bindFacebookAd(RelativeLayout root,ImageView coverView,
			TextView nameView,TextView countView,LinearLayout adChoicesLayout,
			RelativeLayout adProgressLayout,TextView installButton,NativeAd nativeAd,int adId) {

		if (nativeAd != null) {
			adProgressLayout.setVisibility(View.VISIBLE);
			root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_ad_facebook_studio_color));
			MobclickAgent.onEvent(context,  "ADS_MATERIAL_STORE_FACEBOOK_SHOW");
			MobclickAgent.onEvent(context,  "ADS_MATERIAL_STORE_SHOW", "fb");
			String tag;
			String placementId;
			// adId 0 selects the main placement and tag "facebook", and any other value selects
			// the default placement and "facebook_def".
			if(adId==0){
				tag = "facebook";
				placementId = FaceBookAdMaterialStore.getInstace().mPalcementId;
			}else{
				tag = "facebook_def";
				placementId = FaceBookAdMaterialStoreDef.getInstace().mPalcementId;
			}
			nameView.setText(AdUtil.showAdNametitle(context, nativeAd.getAdTitle(), tag, placementId));

			// The Facebook SDK downloads the ad icon into the cover view.
			com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), coverView);
			countView.setText("AD");
			installButton.setText(nativeAd.getAdCallToAction());
			adChoicesLayout.setVisibility(View.VISIBLE);
			// Cleared before adding, so a recycled row does not stack several AdChoices views.
			adChoicesLayout.removeAllViews();
			AdChoicesView adChoicesView = new AdChoicesView(context,
					nativeAd, true);
			adChoicesLayout.addView(adChoicesView);
			List<View> clickableViews = new ArrayList<View>();
			clickableViews.add(installButton);
			// Wire up the View with the native ad; only the install button is clickable
			nativeAd.registerViewForInteraction(root, clickableViews);

		} else {
			root.setVisibility(View.GONE);
		}
	}

}
