/*
 * Picks which share-result interstitial ad source to start next, stepping through an ordered list
 * of AdItem entries with a shared index. setAdChannel installs a list after upData reorders it,
 * and getAdChannel otherwise falls back to the names in AdConfig.SHARE_RESULT_SCREEN_ADS, each
 * with an empty id. onLoadAdHandle reads the entry at the current index and reports it to
 * analytics. It then posts a main-thread task that advances the index and starts the matching
 * interstitial singleton, so the next call tries the next entry until the index passes the end.
 * onUpdateAd asks whichever of the two AdmobShareResult interstitial classes reports loaded to
 * load again.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AdmobShareResultInterstitialAd;
import com.obsavel.videoeditor.ads.AdmobShareResultInterstitialAdDef;
import com.obsavel.videoeditor.ads.FaceBookInterstitialShareResultAd;
import com.obsavel.videoeditor.ads.FaceBookInterstitialShareResultAdDef;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareResultScreenAdHandle {

    /**
     * Lazily created single instance; every caller shares its index and channel list.
     */
    private static ShareResultScreenAdHandle mMaterialStoreAdHandle;
    private ShareResultScreenAdHandle() {
    }
    public static ShareResultScreenAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new ShareResultScreenAdHandle();
        }
        return mMaterialStoreAdHandle;
    }
    private static final String TAG= "ShareAd";

    /**
     * Application context taken when the instance is built; it is used for analytics, the main
     * looper and ad setup.
     */
    private Context mContext = VideoEditorApplication.getAppContext();
    /**
     * Position of the next entry to try; the posted load task advances it, and setAdListIndex sets
     * it directly.
     */
    private int mAdListIndex = 0;

    private List<AdItem> mAdChannel;


    private String getAdChannelName(){
        // There is no bounds check here, so callers must first compare the index with the list
        // size, as onLoadAdHandle does.
        return getAdChannel().get(getAdListIndex()).getName();
    }
    private String getAdChannelId(){
        // An index past the end falls back to entry 0; with 3 entries and index 5, the id of entry
        // 0 is returned.
        int index = 0;
        if (getAdListIndex()>=getAdChannel().size()){
            index = 0;
        }else {
            index = getAdListIndex();
        }
        return getAdChannel().get(index).getAd_id();
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void setAdListIndex(int adIndex) {
        mAdListIndex = adIndex;
    }

    public void setAdChannel(List<AdItem> adChannel) {
        if (adChannel!=null){
            // The list is reordered by upData and copied; a null list leaves the stored list
            // unchanged.
            this.mAdChannel = upData(adChannel);
        }
    }
    public List<AdItem> getAdChannel() {
        // An empty or single-entry list gets every configured name appended with an empty id, so a
        // one-entry list [X] becomes X followed by all AdConfig names.
        if (mAdChannel==null|| mAdChannel.size()==0|| mAdChannel.size()==1){
            if (mAdChannel==null){
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.SHARE_RESULT_SCREEN_ADS.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdConfig.SHARE_RESULT_SCREEN_ADS[i]);
                item.setAd_id("");
                mAdChannel.add(item);
            }
        }
        return this.mAdChannel;
    }

    /**
     * 分享结果页广告加载
     */
    public void onLoadAdHandle(){
        // An index at or past the list size means every entry has been tried, so nothing is
        // loaded.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        final String adApdChannel;
        // With no list installed, the name comes straight from AdConfig; getAdChannelId below then
        // builds the default list, so the id is the empty string.
        if (mAdChannel==null){
            if (getAdListIndex()>= AdConfig.SHARE_RESULT_SCREEN_ADS.length){
                return;
            }
            adApdChannel = AdConfig.SHARE_RESULT_SCREEN_ADS[getAdListIndex()];
        }else {
            adApdChannel = getAdChannelName();
        }
        MobclickAgent.onEvent(mContext, "ADS_SHARE_INIT", "初始化广告为 ："+adApdChannel);
        LogUtil.d(TAG,"获取分享结果页广告物料：次数="+getAdListIndex()+"广告渠道为="+adApdChannel);
        // The id is read now, before the posted task moves the index.
        final String id = getAdChannelId();
        final String adName = adApdChannel;
        // The index is advanced inside the task rather than here, so two calls made before it runs
        // both read the same entry.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setAdListIndex(getAdListIndex()+1);
                // A name that matches none of the four strings only advances the index.
                if (adName.equals("ADMOB_SCREEN")){
                    AdmobShareResultInterstitialAd.getInstance().initInterstitialAd(mContext,id);
                }else if (adName.equals("ADMOB_DEF_SCREEN")){
                    AdmobShareResultInterstitialAdDef.getInstance().initInterstitialAd(mContext, id);
                }else if (adName.equals("FACEBOOK_SCREEN")){
                    FaceBookInterstitialShareResultAd.getInstance().initInterstitialAd(ShareResultScreenAdHandle.this.mContext, AdTrafficControl.getInstace().getPlacementIdVersion(),id);
                }else if (adName.equals("FACEBOOK_DEF_SCREEN")){
                    FaceBookInterstitialShareResultAdDef.getInstance().initInterstitialAd(mContext,AdTrafficControl.getInstace().getPlacementIdVersion(),id);
                }
            }
        });
    }

    /**
     * 刷新广告渠道
     */
    private List<AdItem> upData(List<AdItem> oldAdChannel) {
        AdItem adItem=null;
        // Only the first two entries are examined: when entry 1 has the same name as entry 0, it
        // moves to the end, so [A, A, B] becomes [A, B, A]. The caller's list is changed in place
        // before it is copied.
        for (int i = 0; i < oldAdChannel.size(); i++) {
            if (i==0){
                adItem = oldAdChannel.get(0);
            }else if (i==1){
                if (oldAdChannel.get(1).getName().equals(adItem.getName())){
                    oldAdChannel.remove(1);
                    oldAdChannel.add(adItem);
                }
            }
        }
        List<AdItem> newAdChannel = new ArrayList<>();
        newAdChannel.addAll(oldAdChannel);
        return newAdChannel;
    }

    /**
     * 刷新广告
     */
    public void onUpdateAd() {
        // At most one instance reloads; if neither reports loaded, nothing happens.
        if(AdmobShareResultInterstitialAd.getInstance().isLoaded()){
            AdmobShareResultInterstitialAd.getInstance().onLoadAd();
        }else if (AdmobShareResultInterstitialAdDef.getInstance().isLoaded()){
            AdmobShareResultInterstitialAdDef.getInstance().onLoadAd();
        }
    }

}
