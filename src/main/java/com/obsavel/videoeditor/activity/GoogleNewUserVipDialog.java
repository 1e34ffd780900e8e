/*
 * Shows a subscription offer to a new user and runs a Google Play subscription purchase from it.
 * onCreate binds the views, sizes the feature icons once the layout width is known, picks the
 * product id from cached ad configuration and logs the show. The continue button first checks
 * network and purchase support, and shows a fallback dialog if either is missing; otherwise it
 * launches the purchase flow through IabManager. The result comes back in onActivityResult, which,
 * on a matching purchase, stores the subscription and shows a success dialog whose button closes
 * the screen. Failures are reported to analytics while subscribeState is 0.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.funcamerastudio.jalvomex.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.billing.iab.IabManager;
import com.obsavel.billing.util.BillingHelper;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.adbean.AdResponse;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PurchaseStateStore;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtils;
import com.obsavel.videoeditor.util.analytics.EventLogger;
import com.obsavel.videoeditor.view.RobotoMediumTextView;

import org.json.JSONObject;

/**
 * VIP 弹窗页
 */
public class GoogleNewUserVipDialog extends BaseActivity {
    /**
     * Holds the success dialog so onDestroy can dismiss it if it is still showing.
     */
    protected Dialog vipDialog;
    /**
     * Created on first need and reused for later shows.
     */
    private Dialog subscribeDialog;
    @BindView(R.id.ll_vip_dialog_content)
    LinearLayout llVipDialogContent;
    @BindView(R.id.rl_vip_dialog_back)
    RelativeLayout rlVipDialogBack;
    @BindView(R.id.rl_vip_dialog_header)
    RelativeLayout rlVipDialogHeader;
    @BindView(R.id.rv_vip_dialog_free)
    RobotoMediumTextView rvVipDialogFree;
    @BindView(R.id.rl_vip_dialog_continue)
    RelativeLayout rlVipDialogContinue;
    @BindView(R.id.iv_vip_dialog_no_ads)
    ImageView ivVipDialogNoAds;
    @BindView(R.id.iv_vip_dialog_1080)
    ImageView ivVipDialog1080;
    @BindView(R.id.iv_vip_dialog_gif)
    ImageView ivVipDialogGif;
    @BindView(R.id.iv_vip_dialog_moasic)
    ImageView ivVipDialogMoasic;
    @BindView(R.id.iv_vip_dialog_more)
    ImageView ivVipDialogMore;
    @BindView(R.id.iv_vip_dialog_pro)
    ImageView ivVipDialogPro;
    @BindView(R.id.rl_vip_dialog)
    RelativeLayout rlVipDialog;
    private Context context;

    //加入Google 支付
    private BillingHelper billingHelper;

    //为0时上报包月订阅失败事件
    private int subscribeState = 0;
    //默认的订阅ID
    private String productId = "videoshow.month.3";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fade-in transition; onBackPressed sets the same pair when leaving.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        setContentView(R.layout.activity_vip_dialog);
        ButterKnife.bind(this);
        context = this;
        initWindowSize();
        loadSubscribeInfo();
        AppConfig.setNewUserVipDialogShow(this, false);
        EventLogger.logEventByType(1, "SUBSCRIBE_SHOW", "first show");
    }

    private void initWindowSize() {
        // Icon sizes depend on the container width, which is only known after layout, so the work
        // waits for the first global layout.
        rlVipDialog.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the resize runs a single time; setting layout params
                        // can cause further layouts, which would otherwise run it again.
                        rlVipDialog.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int width = rlVipDialog.getWidth();
                        LogUtil.info("GoogleNewUserVipDialog", "=====" + width);
                        ViewGroup.LayoutParams layoutParams = ivVipDialogNoAds.getLayoutParams();
                        // Square icons at 27 percent of the width: 1000 px gives 270 by 270, with
                        // integer division rounding down.
                        layoutParams.width = 27 * width / 100;
                        layoutParams.height = 27 * width / 100;
                        // All six icons receive the same LayoutParams object, so they share one
                        // size, and any later change to it affects all of them.
                        ivVipDialogNoAds.setLayoutParams(layoutParams);
                        ivVipDialog1080.setLayoutParams(layoutParams);
                        ivVipDialogGif.setLayoutParams(layoutParams);
                        ivVipDialogMoasic.setLayoutParams(layoutParams);
                        ivVipDialogPro.setLayoutParams(layoutParams);
                        ivVipDialogMore.setLayoutParams(layoutParams);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * 显示订阅选择的弹窗
     */
    private void showSubscribeDialog() {
        MobclickAgent.onEvent(context, "PURCHASE_SHOW_INITIATE_WINDOW", "主订阅页面");
        if (subscribeDialog == null) {
            subscribeDialog = DialogUtil.createPurchaseInitDialog(context, true, null, null, null);
        }
        subscribeDialog.show();
    }

    /***
     * 判断能否发起购买，不能时显示弹窗。
     * @return true:已显示弹窗，不发起购买。
     * false:可以发起购买。
     */
    private boolean showDialogIfNotVip() {
        //有网络并且满足购买条件时才发起购买
        if (!NetworkUtils.isNetworkAvailable(context) || !VideoEditorApplication.isPurchaseSupported()) {
            showSubscribeDialog();
            return true;
        }
        return false;
    }

    /**
     * 调IAB支付通道购买
     */
    private void startPurchase(String productId, String itemType) {
        // The Handler is created on the calling thread, which is the UI thread when reached from
        // the continue button, so the toasts run there; codes other than 1 and 1001 are only
        // logged. The purchase outcome itself arrives later in onActivityResult.
        IabManager.getInstance().launchPurchaseFlow(this, new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                LogUtil.debug("googleplay", "" + message.what);
                switch (message.what) {
                    case 1:
                        ToastUtil.show("Google Play " + "success", 1);
                        break;
                    case 1001:
                        ToastUtil.show("Google Play init failed"
                                + "," +
                                "please try it again", 1);
                        break;
                }

            }
        }, productId, itemType);
    }


    /**
     * 加载订阅信息：
     * 1.读取订阅包月配置
     */
    private void loadSubscribeInfo() {
        // The configured id is read only when IabManager has inventory; otherwise productId keeps
        // its initial default.
        billingHelper = IabManager.getInstance().inventory;
        if (billingHelper != null) {
            String dataJson = AppConfig.getAdResponseJson(context);
            AdResponse adResponse = null;
            if (!TextUtils.isEmpty(dataJson)) {
                adResponse = new Gson().fromJson(dataJson, AdResponse.class);
            }
            if (adResponse != null) {
                // An empty or missing ordinary-month id falls back to the default, so productId is
                // never empty after this method.
                productId = TextUtils.isEmpty(adResponse.getOrdinaryMonth()) ? "videoshow.month.3" : adResponse.getOrdinaryMonth();
            } else {
                //Default products
                productId = "videoshow.month.3";
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the success dialog from outliving its activity.
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
            vipDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        context = this;
        if (context == null) {
            context = VideoEditorApplication.getAppContext();
        }
        if (data == null) {
            return;
        }
        // Only results for request code 1001 are handled, and a null intent has already returned
        // above.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // A response code of 0 is success; the purchase counts only if the returned sku equals
            // productId and purchaseState is 0, and otherwise it is ignored with no event.
            if (responseCode == 0) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    //购买成功判断
                    int purchaseState = jo.getInt("purchaseState");
                    if (sku.equals(productId) && purchaseState == 0) {
                        LogUtil.debug("GoogleNewUserVipDialog", "========购买成功========");
                        // Stored before the success dialog, so the subscription is recorded even
                        // if the dialog cannot be shown.
                        PurchaseStateStore.setGooglePlaySub(context, true);
                        showExitDialog();
                        EventLogger.logEventByType(1, "SUBSCRIBE_SHOW_CLICK_PURCHAS_SUCCESS", "促销界面");
                    }
                } catch (Exception ex) {
                    // Unparseable or missing purchase data ends here and is reported as a monthly
                    // subscription failure.
                    ex.printStackTrace();
                    LogUtil.debug("GoogleNewUserVipDialog", "====e====Failed to purchase========");
                    if (subscribeState == 0) {
                        MobclickAgent.onEvent(context, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "主订阅页面:Failed to parse purchase data.");
                    }
                }
            } else {
                // Any non-zero response, such as a cancel, is reported with both codes so the
                // cause can be told apart.
                if (subscribeState == 0) {
                    MobclickAgent.onEvent(context, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "主订阅页面-resultCode:" + resultCode + "==responseCode:" + responseCode);
                }
            }

        }
    }


    /**
     * 购买成功后显示弹窗，点击后关闭页面
     */
    private void showExitDialog() {
        // A dialog is shown only while the activity is alive; if it is finishing or destroyed
        // nothing is shown, but the subscription flag has already been saved.
        if (!isFinishing() && !VideoEditorApplication.isActivityDestroyed(this)) {
            vipDialog =
                    DialogUtil.createPurchaseSuccessDialog(this, 1, 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            vipDialog.show();
        }

    }


    @Override
    public void onBackPressed() {
        // Does not call super: the fade pair is set and finish closes the screen, and the back
        // area in onViewClicked reuses this path.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        finish();
    }


    @OnClick({R.id.rl_vip_dialog_back, R.id.rl_vip_dialog_continue})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_vip_dialog_back:
                onBackPressed();
                break;

            case R.id.rl_vip_dialog_continue:
                // Returns early when the fallback dialog was shown, so no purchase starts without
                // network or purchase support.
                if (showDialogIfNotVip()) {
                    return;
                }
                // Reset before each launch so that a failure of this purchase is reported in
                // onActivityResult.
                subscribeState = 0;
                startPurchase(productId, "subs");
                EventLogger.logEventByType(1, "SUBSCRIBE_SHOW_CLICK_PURCHAS_FREE", "促销界面");
                break;
        }
    }


}
