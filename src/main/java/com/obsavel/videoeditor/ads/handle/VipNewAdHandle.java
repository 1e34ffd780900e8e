/*
 * Holds an ordered list of AdItem entries and an index into it for a VIP ad slot. Its initAd is
 * empty, so nothing here starts an ad. Unlike the other handles, getAdChannel adds no configured
 * defaults: with no list installed it returns a new empty list.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * VIp 激励广告控制
 */
public class VipNewAdHandle {

    /**
     * Lazily built single instance shared by every caller.
     */
    private static VipNewAdHandle mIncentiveAdHandle;
    private VipNewAdHandle() {
    }

    public static VipNewAdHandle getInstance() {
        if (mIncentiveAdHandle == null) {
            mIncentiveAdHandle = new VipNewAdHandle();
        }
        return mIncentiveAdHandle;
    }

    private static final String TAG= "vipNew";

    private Context mContext = VideoEditorApplication.getAppContext();
    private int mAdListIndex = 0;

    private List<AdItem> mAdChannel;


    private String getAdChannelName(){
        return getAdChannel().get(getAdListIndex()).getName();
    }
    /**
     * An index past the end uses entry 0, which still needs at least one entry in the list.
     */
    private String getAdChannelId(){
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
        // Only a null list is replaced, and it becomes an empty list; no configured names are
        // added.
        if (mAdChannel==null|| mAdChannel.size()==0|| mAdChannel.size()==1){
            if (mAdChannel==null){
                mAdChannel = new ArrayList<>();
            }
        }
        return this.mAdChannel;
    }

    public void initAd(){
    }

    private List<AdItem> upData(List<AdItem> oldAdChannel) {
        // An empty list yields null, so setAdChannel with an empty list clears the stored channel
        // list.
        if (oldAdChannel == null || oldAdChannel.size() == 0) {
            return null;
        }
        AdItem adItem=null;
        // Entry 1 moves to the end when it has the same name as entry 0, so [A, A, B] becomes [A,
        // B, A]; the list is edited in place and then copied.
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
