/*
 * Picks which rewarded-ad source to start for watermark removal, stepping through an ordered
 * AdItem list with a shared index. setAdChannel installs the list after upData reorders it;
 * otherwise it defaults to the names in AdConfig.WATERMARK_ADS with empty ids. initAd needs a
 * current activity from BaseActivity and reports the chosen entry to analytics. It then posts a
 * main-thread task that advances the index and starts AdMobRewardedAdWaterMark only for the
 * "ADMOB" entry.
 */
package com.obsavel.videoeditor.ads.handle;

import android.app.Activity;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdMobRewardedAdWaterMark;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkAdHandle {

    /**
     * Lazily built single instance shared by every caller.
     */
    private static WaterMarkAdHandle mIncentiveAdHandle;
    private WaterMarkAdHandle() {
    }

    public static WaterMarkAdHandle getInstance() {
        if (mIncentiveAdHandle == null) {
            mIncentiveAdHandle = new WaterMarkAdHandle();
        }
        return mIncentiveAdHandle;
    }

    private static final String TAG= "WaterMarkAdHandle";

    /**
     * Index of the next entry to try; each posted initAd task advances it.
     */
    private int mAdListIndex = 0;

    private List<AdItem> mAdChannel;


    private String getAdChannelName(){
        // There is no bounds check here; initAd tests the index before calling this.
        return getAdChannel().get(getAdListIndex()).getName();
    }
    private String getAdChannelId(){
        // An index past the end returns the id of entry 0, as with index 3 on a 2-entry list.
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
            this.mAdChannel = upData(adChannel);
        }
    }
    public List<AdItem> getAdChannel() {
        // An empty or one-entry list gets all configured names appended with empty ids.
        if (mAdChannel==null|| mAdChannel.size()==0|| mAdChannel.size()==1){
            if (mAdChannel==null){
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.WATERMARK_ADS.length; i++) {
                AdItem item = new AdItem();
                item.setName(AdConfig.WATERMARK_ADS[i]);
                item.setAd_id("");
                mAdChannel.add(item);
            }
        }
        return this.mAdChannel;
    }

    public void initAd(){
        // If no activity is current at this call, this returns.
        final Activity activity = BaseActivity.currentActivity;
        if (activity==null){
            return;
        }
        // Once the index reaches the list size, every entry has been tried and nothing is started.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        final String adApdChannel;
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.WATERMARK_ADS.length) {
                return;
            } else {
                adApdChannel = AdConfig.WATERMARK_ADS[getAdListIndex()];
            }
        } else {
            adApdChannel = getAdChannelName();
        }
        MobclickAgent.onEvent(activity, "ADS_INCENTIVE_INIT_SHARE", "初始化广告为 ："+adApdChannel);
        LogUtil.log(TAG,"获取去水印激励广告物料：次数="+getAdListIndex()+"广告渠道为="+adApdChannel);
        // The id is read before posting; with no list installed, this call builds the defaults, so
        // the id is empty.
        final String id = getAdChannelId();
        final String adName = adApdChannel;
        // The task uses the activity read above, even if BaseActivity.currentActivity changes
        // before it runs. Any name other than "ADMOB" only advances the index.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setAdListIndex(getAdListIndex() + 1);
                if (adName.equals("ADMOB")){
                    AdMobRewardedAdWaterMark.getInstance().initAds(activity,id);
                }
            }
        });
    }

    private List<AdItem> upData(List<AdItem> oldAdChannel) {
        // An empty list yields null, which setAdChannel stores, so later initAd calls read names
        // from AdConfig again.
        if (oldAdChannel == null || oldAdChannel.size() == 0) {
            return null;
        }
        AdItem adItem=null;
        // Entry 1 moves to the end when it has the same name as entry 0, so [A, A, B] becomes [A,
        // B, A]; the passed list is edited in place and then copied.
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
}
