/*
 * Shows a promotion screen that offers VIP unlocking and records that the promotion has been
 * displayed. onCreate marks the promotion as shown in stored config and in the application object,
 * tags the ad-dialog id with 16, lays out the ad area and starts loading an ad. A broadcast
 * receiver registered in onStart reacts to two actions: one opens a download tip dialog while the
 * id is still 16, the other dismisses that dialog once the promotion is unlocked. Leaving goes
 * through onBackPressed, which either finishes with result code 666 or first asks for
 * confirmation.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DialogUtil;

public class GoogleVipPromotionsActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout llAd;
    private LinearLayout lyAdView;
    private ImageView ivBigAd;
    private ImageView ivAppIcon;
    private TextView tvAppDescription;
    private TextView tvAppName;
    /**
     * The activity itself, set in onCreate and used where a Context is needed for config, sizing
     * and dialogs.
     */
    private Context context;
    private RelativeLayout rlAd;
    /**
     * The tip dialog opened by the download broadcast, kept so the install broadcast can later
     * dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_vip_promotions);
        context = this;
        // Marks this screen as the current owner of ad dialogs; the receiver shows its tip only
        // while the value is still 16.
        AdConfig.AD_DIALOG_SHOW_ID = 16;
        initViews();
        // The shown flag and the show-again flag are set together so the promotion is recorded as
        // seen and not queued again; the application field mirrors this for the running process.
        AppConfig.setVipPromotionsShown(context, true);
        AppConfig.setShowVipPromotions(context, false);
        VideoEditorApplication.getInstance().vipPromotionsShown = true;
        MobclickAgent.onEvent(activityContext, "ADS_INCENTIVE_PROMOTION_SHOW");
        loadAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //初始化控件
    private void initViews() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.new_user_exclusive));
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_26));
        setSupportActionBar(toolbar);
        getSupportActionBar().a(true);

        //广告
        lyAdView = (LinearLayout) findViewById(R.id.ly_ad_view);
        llAd = (LinearLayout) findViewById(R.id.ll_ad);
        rlAd = (RelativeLayout) findViewById(R.id.rl_ad);
        // The ad image height is half of 85% of the screen width; for a width of 1080 that gives
        // 918, then 459.
        int screenWidth = (int) (VideoEditorApplication.getScreenWidth(context, true) * 0.85);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);
        ivBigAd = (ImageView) findViewById(R.id.iv_big_ad);
        ivBigAd.setLayoutParams(params);
        ivAppIcon = (ImageView) findViewById(R.id.iv_app_icon);
        // The third argument is the layout weight, which only has effect when rlAd sits inside a
        // LinearLayout.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        rlAd.setLayoutParams(params1);
        tvAppDescription = (TextView) findViewById(R.id.tv_app_description);
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
    }

    /**
     * Guards registration because onStart runs each time the activity becomes visible; the
     * receiver stays registered through onStop and is removed only in onDestroy.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("test", "Shareactity has reached ");
            String action = intent.getAction();
            if (action.equals("ad_install_vip_new")) {
                String packName = intent.getStringExtra("packageName");
                // The install broadcast acts only when the promotion is unlocked and a package
                // name is present; the success event is logged only if the tip dialog was actually
                // open, and the received event is logged in either case.
                if (AppConfig.isVipPromotionUnlocked(context) && packName != null) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(context, "ADS_INCENTIVE_PROMOTION_UNLOCK_SUCCESS");
                    }

                    MobclickAgent.onEvent(context, "ADS_INCENTIVE_PROMOTION_BOARDCAST_RECEIVED");
                }
            } else if (action.equals("ad_download_to_gp")) {
                // Skipped if another screen has changed the ad-dialog id since onCreate set it to
                // 16.
                if (AdConfig.AD_DIALOG_SHOW_ID == 16) {
                    String content = String.format(getString(R.string.gp_down_success_dialog_3), context.getResources().getString(R.string.app_name));
                    // The app name is inserted into the format string, and the returned dialog
                    // replaces any earlier reference so the install broadcast dismisses the latest
                    // one.
                    dialog = DialogUtil.showTipDialog(GoogleVipPromotionsActivity.this.context, getString(R.string.gp_down_success_dialog_title), content, true, false, "back_show");
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ad_install_vip_new");
            intentFilter.addAction("ad_download_to_gp");
            registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        // The flag is cleared before unregistering, which pairs each registration from onStart
        // with exactly one unregister.
        if (receiverRegistered) {
            receiverRegistered = false;
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }
    }


    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(activityContext, "ADS_INCENTIVE_PROMOTION_CLICK_EXIT");
        // An unlocked user leaves directly with the success result; otherwise the exit is
        // confirmed first.
        if (AppConfig.isVipPromotionUnlocked(activityContext)) {
            finishWithResult(true);
        } else {
            showExitDialog();
        }
    }

    //退出弹出提示框
    private void showExitDialog() {
        // The first listener finishes with result code 666; the second passes false, which leaves
        // the activity open.
        DialogUtil.showConfirmDialog(
                GoogleVipPromotionsActivity.this,
                "",
                getString(R.string.dialog_unlock_vip_title),
                false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true
        );
    }

    /**
     * Only true sets a result and finishes; with false the method does nothing.
     */
    private void finishWithResult(boolean result) {
        if (result) {
            setResult(666);
            finish();
        }
    }

}
