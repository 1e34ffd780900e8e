/*
 * Dialog that lets the user watch a rewarded ad, start an in-app purchase, or close, and logs an
 * analytics event for each tap.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.ads.AdMobRewardedAdWaterMark;
import com.obsavel.videoeditor.billing.PurchaseHelper;
import com.obsavel.videoeditor.util.analytics.EventLogger;

public class WatermarkDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private RelativeLayout rewardVideoLayout, vipLayout;//激励视频播放区，看大会员区

    public WatermarkDialog(Context context) {
        super(context, R.style.style_dialog_google_buy_remove_water);
        this.context = context;
        setContentView(R.layout.layout_dialog_google_buy_remove_water);
        initViews();
    }

    /**
     * The reward area is made visible only when the rewarded ad is already loaded at construction.
     * Otherwise it keeps its layout visibility and a no-ad event is logged.
     */
    private void initViews() {
        rewardVideoLayout = (RelativeLayout) findViewById(R.id.rl_play_reware_video);
        vipLayout = (RelativeLayout) findViewById(R.id.giv_goole_buy_vip);
        closeButton = (ImageView) findViewById(R.id.iv_close_water_dialog);

        rewardVideoLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (AdMobRewardedAdWaterMark.getInstance().isLoaded()) {
            rewardVideoLayout.setVisibility(View.VISIBLE);
        } else {
            EventLogger.logEventWithParams("WATERMARK_CLICK_NO_AD", null, null, null);
        }
    }

    /**
     * Dispatches on view id, and the purchase tap leaves the dialog open. The ad tap checks the
     * loaded state again because it may have changed since the dialog was built. The ad event is
     * logged even when no ad is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giv_goole_buy_vip:
                PurchaseHelper.startPurchase(context, "watermaker", "google_play_inapp_single_1003");
                EventLogger.logEventWithParams("WATERMARK_CLICK_VIP", null, null, null);
                break;
            case R.id.iv_close_water_dialog:
                dismiss();
                EventLogger.logEventWithParams("WATERMARK_CLICK_CLOSE", null, null, null);
                break;
            case R.id.rl_play_reware_video:
                if (AdMobRewardedAdWaterMark.getInstance().isLoaded()) {
                    AdMobRewardedAdWaterMark.getInstance().showAds();
                }
                EventLogger.logEventWithParams("WATERMARK_CLICK_AD", null, null, null);
                break;

        }
    }
}
