/*
 * Runs the subscription purchase screen: the entry point passed in the intent extra "type_key"
 * decides the order of the feature banner, the analytics labels and what the back key does.
 * onCreate binds the views, reads typeKey, reorders and builds the banner, then fills in price and
 * VIP state; typeKey must be read before any of these because each of them reads it.
 * updatePriceDisplay picks the week, month or year product ids from the stored ad config, and the
 * click handler later passes those ids to IabManager.launchPurchaseFlow. Purchase results come
 * back in onActivityResult under request code 1001, and restore results come back in
 * billingCallbackHandler. Both of them write the subscription flag to PurchaseStateStore, and
 * refreshVipState reads that flag to hide the purchase controls.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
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
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.WebBannerAdapter;
import com.obsavel.videoeditor.ads.AdMobRewardedAdMaterialPro;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.adbean.AdResponse;
import com.obsavel.videoeditor.ads.adinterface.AdDiaLogListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PurchaseStateStore;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.NetworkUtils;
import com.obsavel.videoeditor.util.analytics.EventLogger;
import com.obsavel.videoeditor.view.BannerLayout;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import org.json.JSONObject;

public class GoogleVipBuyActivity extends BaseActivity {
    private Context context;

    /**
     * The click handler sets 2 for a weekly purchase as well as 0 and 1. The value is read only in
     * onActivityResult, to choose which failure event to log.
     */
    private int purchaseType = 0; // 0  month  1 year

    /**
     * Copied from IabManager in updatePriceDisplay. While it is null, updateVipUi returns without
     * checking the stored VIP flag.
     */
    private BillingHelper billingHelper;

    private boolean initialized = false;

    private ProgressDialog mProgressDialog;

    private Dialog purchaseWindowDialog;

    /**
     * The three product ids start as defaults. updatePriceDisplay replaces them from the ad
     * config, and the purchase buttons read whatever values they hold at click time.
     */
    private String weekProductId = "videoshow.week.3";

    private String monthProductId = "videoshow.month.3";

    private String yearProductId = "videoshow.year.3";

    protected Dialog adDialog;

    protected Dialog resultDialog;

    /**
     * Decides two things: whether the second button buys the weekly or the yearly product, and
     * which price and period label are shown. It stays false when updatePriceDisplay returns early
     * because no billing helper exists.
     */
    private boolean useWeeklyPlan;

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_home_top)
    RelativeLayout rlHomeTop;

    @BindView(R.id.iv_google_vip)
    ImageView ivGoogleVip;

    @BindView(R.id.bl_recycle)
    BannerLayout blRecycle;

    @BindView(R.id.tv_google_free_trial)
    RobotoMediumTextView tvGoogleFreeTrial;
    @BindView(R.id.tv_year_price)
    RobotoMediumTextView tvYearPrice;
    @BindView(R.id.tv_year_time)
    RobotoRegularTextView tvYearTime;
    @BindView(R.id.tv_unlock_all_content)
    RobotoRegularTextView tvUnlockAllContent;
    @BindView(R.id.tv_unlocked_all)
    RobotoRegularTextView tvUnlockedAll;

    @BindView(R.id.rl_google_vip_free)
    RelativeLayout rlGoogleVipFree;
    @BindView(R.id.rl_google_vip_yaer)
    RelativeLayout rlGoogleVipYaer;
    @BindView(R.id.rl_vip_bottom)
    RelativeLayout rlVipBottom;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_vip_unlock_all)
    LinearLayout llVipUnlockAll;

    @BindView(R.id.rl_vip_restore)
    RelativeLayout rlVipRestore;

    /**
     * bannerImages, bannerIcons and bannerTexts are parallel arrays: index i in each describes the
     * same banner card. Any reordering must move all three the same way and keep them the same
     * length.
     */
    private int[] bannerImages = new int[]{R.drawable.pic_subscription_ad, R.drawable.pic_subscription_gif,
            R.drawable.pic_subscription_hd, R.drawable.pic_subscription_materials, R.drawable.pic_subscription_mosaic};

    private int[] bannerIcons = new int[]{R.drawable.ic_subscription_ad, R.drawable.ic_subscription_gif,
            R.drawable.ic_subscription_hd, R.drawable.ic_subscription_materials, R.drawable.ic_subscription_mosaic};

    private int[] bannerTexts = new int[]{R.string.no_ads, R.string.gif_export,
            R.string.export_1080p, R.string.materials_10000,R.string.add_mosaic};

    /**
     * Stays null if the intent has no "type_key" extra. The helpers that read it either use
     * TextUtils, which treats null as empty or unequal, or check for null themselves.
     */
    private String typeKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_vip_buy);
        // Must run before any bound view is used; initBanner and updatePriceDisplay write to these
        // fields directly.
        ButterKnife.bind(this);
        context = this;
        initialized = true;
        typeKey = getIntent().getStringExtra("type_key");
        // Has to come before initBanner, because the adapter receives the arrays as they stand at
        // that moment.
        applyBannerOrderByType();
        initBanner();
        refreshVipState();

        reportEvent("SUBSCRIBE_SHOW", "");
        reportSubscribeStep(0);
    }

    /**
     * 根据入口类型调整banner顺序，将与入口相关的banner放在第一位
     */
    private void applyBannerOrderByType() {
        // A null or empty key keeps the default order, the same as "home_vip".
        if (TextUtils.isEmpty(typeKey)) {
            return;
        }
        
        // banner顺序定义：[0]去广告, [1]GIF导出, [2]1080P导出, [3]素材, [4]马赛克
        switch (typeKey) {
            // Every case is a rotation of the default order, so the cyclic order is kept. For
            // example, "ex1080p" starts at default index 2 and wraps around to index 1.
            case "mosaic":
                // 马赛克：马赛克素材放第一位，然后依次是：去广告、导出gif、导出1080p、素材
                // 原顺序：[0]去广告, [1]GIF, [2]1080P, [3]素材, [4]马赛克
                // 新顺序：[4]马赛克, [0]去广告, [1]GIF, [2]1080P, [3]素材
                bannerImages = new int[]{R.drawable.pic_subscription_mosaic, R.drawable.pic_subscription_ad,
                        R.drawable.pic_subscription_gif, R.drawable.pic_subscription_hd, R.drawable.pic_subscription_materials};
                bannerIcons = new int[]{R.drawable.ic_subscription_mosaic, R.drawable.ic_subscription_ad,
                        R.drawable.ic_subscription_gif, R.drawable.ic_subscription_hd, R.drawable.ic_subscription_materials};
                bannerTexts = new int[]{R.string.add_mosaic, R.string.no_ads,
                        R.string.gif_export, R.string.export_1080p, R.string.materials_10000};
                break;
                
            case "exgif":
                // 导出gif：导出gif素材放第一位，然后依次是：1080p、素材、马赛克、去广告
                // 原顺序：[0]去广告, [1]GIF, [2]1080P, [3]素材, [4]马赛克
                // 新顺序：[1]GIF, [2]1080P, [3]素材, [4]马赛克, [0]去广告
                bannerImages = new int[]{R.drawable.pic_subscription_gif, R.drawable.pic_subscription_hd,
                        R.drawable.pic_subscription_materials, R.drawable.pic_subscription_mosaic, R.drawable.pic_subscription_ad};
                bannerIcons = new int[]{R.drawable.ic_subscription_gif, R.drawable.ic_subscription_hd,
                        R.drawable.ic_subscription_materials, R.drawable.ic_subscription_mosaic, R.drawable.ic_subscription_ad};
                bannerTexts = new int[]{R.string.gif_export, R.string.export_1080p,
                        R.string.materials_10000, R.string.add_mosaic,R.string.no_ads};
                break;
                
            case "ex1080p":
                // 导出1080p：1080p素材放第一位，然后依次是：素材、马赛克、去广告、导出gif
                // 原顺序：[0]去广告, [1]GIF, [2]1080P, [3]素材, [4]马赛克
                // 新顺序：[2]1080P, [3]素材, [4]马赛克, [0]去广告, [1]GIF
                bannerImages = new int[]{R.drawable.pic_subscription_hd, R.drawable.pic_subscription_materials,
                        R.drawable.pic_subscription_mosaic, R.drawable.pic_subscription_ad, R.drawable.pic_subscription_gif};
                bannerIcons = new int[]{R.drawable.ic_subscription_hd, R.drawable.ic_subscription_materials,
                        R.drawable.ic_subscription_mosaic, R.drawable.ic_subscription_ad, R.drawable.ic_subscription_gif};
                bannerTexts = new int[]{R.string.export_1080p, R.string.materials_10000,
                        R.string.add_mosaic,R.string.no_ads, R.string.gif_export};
                break;
                
            case "promaterials":
                // 素材：素材放第一位，然后依次是：马赛克、去广告、导出gif、导出1080p
                // 原顺序：[0]去广告, [1]GIF, [2]1080P, [3]素材, [4]马赛克
                // 新顺序：[3]素材, [4]马赛克, [0]去广告, [1]GIF, [2]1080P
                bannerImages = new int[]{R.drawable.pic_subscription_materials, R.drawable.pic_subscription_mosaic,
                        R.drawable.pic_subscription_ad, R.drawable.pic_subscription_gif, R.drawable.pic_subscription_hd};
                bannerIcons = new int[]{R.drawable.ic_subscription_materials, R.drawable.ic_subscription_mosaic,
                        R.drawable.ic_subscription_ad, R.drawable.ic_subscription_gif, R.drawable.ic_subscription_hd};
                bannerTexts = new int[]{R.string.materials_10000, R.string.add_mosaic,
                        R.string.no_ads,R.string.gif_export, R.string.export_1080p};
                break;
                
            // "home_vip" and any unrecognised key share this branch, so they fall back to the
            // field initialisers.
            case "home_vip":
            default:
                // 全部素材：保持默认顺序不变
                break;
        }
    }

    private void initBanner() {
        WebBannerAdapter webBannerAdapter = new WebBannerAdapter(context, bannerImages, bannerIcons, bannerTexts);
        // Scales a 48 px gap from a 1080 px wide design to the real screen. For a 720 px screen,
        // 720 * 48 / 1080 = 32 px; the multiplication happens before the integer division, so
        // small widths are not rounded to zero first.
        int recycleItemMargin = VideoEditorApplication.screenWidth * 48 / 1080;
        blRecycle.setItemSpace(recycleItemMargin);
        blRecycle.setAdapter(webBannerAdapter);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.string_unlock_all));
        // The bold ranges are fixed character offsets into R.string.string_unlock_all: characters
        // 14 to 19 for Chinese and 48 to 61 otherwise, with the end exclusive. A translation
        // shorter than the end offset makes setSpan throw.
        if (CommonUtil.getLanguage().equalsIgnoreCase("zh")) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 48, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvUnlockAllContent.setText(spannableString);
    }

    /**
     * Returns true, after showing the purchase-init dialog, when there is no network or Google
     * Play is not available. Each purchase and restore click returns early on true, so billing is
     * only started when both checks pass.
     */
    private boolean showPurchaseDialogIfNotVip() {
        if (!NetworkUtils.isNetworkAvailable(context) || !VideoEditorApplication.isGooglePlayAvailable()) {
            showPurchaseDialog();
            return true;
        }
        return false;
    }

    private void showPurchaseDialog() {
        MobclickAgent.onEvent(context, "PURCHASE_SHOW_INITIATE_WINDOW", "主订阅页面");
        // The dialog is created once, on first need, and the same instance is shown again on later
        // clicks.
        if (null == purchaseWindowDialog) {
            purchaseWindowDialog = DialogUtil.createPurchaseInitDialog(context, true, null, null, null);
        }
        purchaseWindowDialog.show();
    }

    //请求谷歌应用内支付
    private void initGooglePlay(String productId, String productType) {
        // The handler passed here only shows toasts: 1 for success and 1001 for an init failure,
        // while other codes are only logged. The subscription flag is written in onActivityResult
        // and in billingCallbackHandler, not here.
        IabManager.getInstance().launchPurchaseFlow(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d("googleplay", msg.what + "");
                switch (msg.what) {
                    // 1,購買或訂閱成功
                    case 1:
                        ToastUtil.showToast("Google Play success", 1);
                        break;
                    default:
                        switch (msg.what) {
                            case 1001:
                                ToastUtil.showToast("Google Play init failed,please try it again", 1);
                                break;
                        }
                        break;
                }
            }
        }, productId, productType);
    }

    private void refreshVipState() {
        // Must run first, because updatePriceDisplay is what assigns billingHelper, and
        // updateVipUi checks that field.
        updatePriceDisplay();
        updateVipUi();
    }

    private void updatePriceDisplay() {
        // If the billing helper is not ready, the method returns before touching any ids or text.
        // The price and period views then keep their layout text, and useWeeklyPlan keeps its
        // current value.
        billingHelper = IabManager.getInstance().billingHelper;
        if (billingHelper == null) {
            return;
        }
        AdResponse adResponse = null;
        // The ad config is a JSON string parsed with Gson. An empty string leaves adResponse null,
        // which selects the default weekly plan further down.
        String adConfig = AppConfig.getAdConfig(context);
        if (!TextUtils.isEmpty(adConfig)) {
            Gson gson = new Gson();
            adResponse = gson.fromJson(adConfig, AdResponse.class);
        }
        if (null != adResponse) {
            // A non-empty weekly id in the config switches to the weekly plan and takes week and
            // month ids from it, with the month falling back to its default; the year id is left
            // as it was. Otherwise the month and year ids come from the config, each with its
            // default as fallback.
            if (!TextUtils.isEmpty(adResponse.getOrdinaryWeek())) {
                weekProductId = TextUtils.isEmpty(adResponse.getOrdinaryWeek()) ? "videoshow.week.3" : adResponse.getOrdinaryWeek();
                monthProductId = TextUtils.isEmpty(adResponse.getOrdinaryMonth()) ? "videoshow.month.3" : adResponse.getOrdinaryMonth();
                useWeeklyPlan = true;
            } else {
                useWeeklyPlan = false;
                monthProductId = TextUtils.isEmpty(adResponse.getOrdinaryMonth()) ? "videoshow.month.3" : adResponse.getOrdinaryMonth();
                yearProductId = TextUtils.isEmpty(adResponse.getOrdinaryYear()) ? "videoshow.year.3" : adResponse.getOrdinaryYear();
            }

        } else {
            useWeeklyPlan = true;
            weekProductId = "videoshow.week.3";
            monthProductId = "videoshow.month.3";
        }

        if (useWeeklyPlan) {
            // The price is shown only when the billing helper has details for the id and the
            // returned SKU is one of the four listed week ids. With any other configured id, the
            // price view keeps its previous text.
            SkuDetails weekSkuDetails = billingHelper.getSkuDetails(weekProductId);
            if (null != weekSkuDetails) {
                if (weekSkuDetails.getSku().equals("videoshow.week.3") || weekSkuDetails.getSku().equals("videoshow.week1.3")
                        || weekSkuDetails.getSku().equals("videoshow.week2.3") || weekSkuDetails.getSku().equals("videoshow.week3.3")) {
                    tvYearPrice.setText(weekSkuDetails.getPrice());
                }
            }
        } else {
            // Same rule for the yearly plan. Only the four listed year SKUs put a price on screen.
            SkuDetails skuDetails = billingHelper.getSkuDetails(yearProductId);
            if (null != skuDetails) {
                if (skuDetails.getSku().equals("videoshow.year.3") || skuDetails.getSku().equals("videoshow.year1.3")
                        || skuDetails.getSku().equals("videoshow.year2.3") || skuDetails.getSku().equals("videoshow.year3.3")) {
                    tvYearPrice.setText(skuDetails.getPrice());
                }
            }
        }

        if (useWeeklyPlan) {
            tvYearTime.setText(getString(R.string.weekly));
        } else {
            // The lowercased country code is compared with "jp", and only that case omits the
            // space. For "us" the label becomes "12 months"; for "jp" the number and the localized
            // word are joined with no space.
            String language = CommonUtil.getCountry().toLowerCase().trim();
            String copymentMonth = null;
            if(language.equals("jp")){
                copymentMonth = 12 + getString(R.string.months);
            }else {
                copymentMonth = 12 + " " + getString(R.string.months);
            }
            tvYearTime.setText(copymentMonth);
        }
    }

    private void updateVipUi() {
        if (billingHelper == null) {
            return;
        }
        // The flag only ever hides the purchase controls here. A false value never shows them
        // again, which is why the unlocked state survives a later refresh.
        boolean isVipUser = PurchaseStateStore.getGooglePlaySub(context);
        if (isVipUser) {
            showVipUnlockedState();
        }
    }

    /**
     * Hides the unlock text and the bottom purchase buttons, and shows the already-unlocked text
     * in their place.
     */
    private void showVipUnlockedState() {
        tvUnlockAllContent.setVisibility(View.GONE);
        rlVipBottom.setVisibility(View.GONE);
        tvUnlockedAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        //如果是主订阅页面 直接关闭界面，否则显示激励广告弹窗
        if (TextUtils.equals(typeKey, "home_vip")) {
            // Entry from the home VIP screen leaves directly with no rewarded-ad offer. Every
            // other key, including null, goes on to the ad dialog.
            finish();
            return;
        }
        // Maps the entry key to the reward slot: promaterials 0, mosaic 1, exgif 2, ex1080p 3. A
        // null or unknown key also gets 0.
        int whichOne = 0;
        if (TextUtils.equals(typeKey, "promaterials")) {
            whichOne = 0;
        } else if (TextUtils.equals(typeKey, "mosaic")) {
            whichOne = 1;
        } else if (TextUtils.equals(typeKey, "exgif")) {
            whichOne = 2;
        } else if (TextUtils.equals(typeKey, "ex1080p")) {
            whichOne = 3;
        }
        // A final copy is needed because the anonymous click listener below captures it.
        final int selectedWhichOne = whichOne;
        // Dismissing the dialog closes the screen. The watch button passes the reward slot to the
        // rewarded-ad singleton, shows the ad and then finishes this activity.
        adDialog = AdUtil.showRewardedAdDialog(context, whichOne, new AdDiaLogListener() {
            @Override
            public void onShowDialogFail(String adShowError) {
            }

            @Override
            public void onShowAd(String content) {
            }

            @Override
            public void onDialogDismiss(String content) {
                // Reads the field assigned by this same statement. The callback only fires after
                // showRewardedAdDialog has returned and the assignment is done.
                adDialog.dismiss();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdMobRewardedAdMaterialPro.getInstance().setWhichOne(selectedWhichOne);
                AdMobRewardedAdMaterialPro.getInstance().showAds();
                finish();
            }
        });

        // When no dialog can be shown, the screen closes immediately, so the back key always
        // leaves.
        if (adDialog == null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each dialog is dismissed only while showing, so no dialog window outlives the activity.
        // The field is cleared afterwards.
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
            adDialog = null;
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        context = this;
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        // A result with no intent is ignored, and no success or failure event is logged.
        if (data == null) {
            return;
        }
        if (requestCode == 1001) {
            // A response code of 0 is the only success path. The purchase payload is a JSON string
            // read for its "productId" and "purchaseState".
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            // A missing or malformed payload throws inside the try block and ends up in the catch,
            // which logs a failure event instead of a success.
            if (responseCode == 0) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    int state = jo.getInt("purchaseState");
                    // result dialog type: 2 after a successful year or week subscription, otherwise 1
                    int resultType = 1;
                    // The SKU family picks the analytics step and the dialog type: month gives
                    // step 4 and dialog 1; year gives step 5 and dialog 2; week gives step 8 and
                    // dialog 2. Only a purchaseState of 0 stores the flag, and an unknown SKU
                    // stores nothing but still gets dialog type 1.
                    if (sku.equals("videoshow.month.3") || sku.equals("videoshow.month1.3")
                            || sku.equals("videoshow.month2.3") || sku.equals("videoshow.month3.3")) {
                        if (0 == state) {
                            LogUtil.d("GoogleVipBuyActivity", "========购买成功========");
                            reportSubscribeStep(4);
                            PurchaseStateStore.setGooglePlaySub(context, true);
                        }
                    } else if (sku.equals("videoshow.year.3") || sku.equals("videoshow.year1.3")
                            || sku.equals("videoshow.year2.3") || sku.equals("videoshow.year3.3")) {
                        if (0 == state) {
                            LogUtil.d("GoogleVipBuyActivity", "========购买成功========");
                            reportSubscribeStep(5);
                            PurchaseStateStore.setGooglePlaySub(context, true);
                            resultType = 2;
                        }
                    } else if (sku.equals("videoshow.week.3") || sku.equals("videoshow.week1.3")
                            || sku.equals("videoshow.week2.3") || sku.equals("videoshow.week3.3")) {
                        if (0 == state) {
                            LogUtil.d("GoogleVipBuyActivity", "========购买成功========");
                            reportSubscribeStep(8);
                            PurchaseStateStore.setGooglePlaySub(context, true);
                            resultType = 2;
                        }
                    }
                    // This tests the stored flag, not this result alone, so a user already flagged
                    // from an earlier purchase also triggers the event and the "ad_up" broadcast.
                    if (PurchaseStateStore.getGooglePlaySub(context)) {
                        reportEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_SUCCESS", "purchase_time:week");
                        LogUtil.d("GoogleVipBuyActivity", "AD_UP_LIST_ITEM");
                        Intent in = new Intent("ad_up");
                        context.sendBroadcast(in);
                    }
                    // The result dialog is shown whether or not the purchase state was 0.
                    showResultDialog(resultType);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("GoogleVipBuyActivity", "====e====Failed to purchase========");
                    // The failure event is chosen by the button last pressed: 0 means month and 1
                    // means year. A weekly attempt, 2, matches no branch here and logs nothing.
                    if (purchaseType == 0){
                        MobclickAgent.onEvent(context, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "主订阅页面:Failed to parse purchase data.");
                    }else if(purchaseType == 1){
                        MobclickAgent.onEvent(context, "SUB_PAGE_SUBSCRIBE_YEAR_FAIL", "主订阅页面:Failed to parse purchase data.");
                    }else if(purchaseType == 3){
                        MobclickAgent.onEvent(context, "SUB_PAGE_PURCHASE_FAIL", "主订阅页面:Failed to parse purchase data.");
                    }
                }
            } else {
                // A non-zero response code reaches this branch. It follows the same purchaseType
                // mapping, and only the month event carries the two codes in its label.
                if (purchaseType == 0){
                    MobclickAgent.onEvent(context, "SUB_PAGE_SUBSCRIBE_MONTH_FAIL", "主订阅页面-resultCode:" + resultCode + "==responseCode:" + responseCode);
                }else if(purchaseType == 1){
                    MobclickAgent.onEvent(context, "SUB_PAGE_SUBSCRIBE_YEAR_FAIL", "主订阅页面:Failed to parse purchase data.");
                }else if(purchaseType == 3){
                    MobclickAgent.onEvent(context, "SUB_PAGE_PURCHASE_FAIL", "主订阅页面:Failed to parse purchase data.");
                }
            }
        }
    }

    private void showResultDialog(int resultType) {
        // The dialog is skipped when the activity is finishing or already destroyed, since showing
        // it then would attach to a dead window. Its button closes the screen.
        if (!isFinishing()) {
            if (!VideoEditorApplication.isActivityDestroyed(this)) {
                resultDialog = DialogUtil.createPurchaseResultDialog(this, resultType, 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                resultDialog.show();
            }
        }
    }

    @OnClick({R.id.rl_back, R.id.rl_google_vip_free, R.id.rl_google_vip_yaer, R.id.rl_vip_restore})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_google_vip_free:
                // Each purchase or restore click first checks the network and Google Play.
                // rl_google_vip_free buys the month product with purchaseType 0.
                if (showPurchaseDialogIfNotVip()) {
                    return;
                }
                purchaseType = 0;
                reportEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_FREE", "");
                initGooglePlay(monthProductId, "subs");
                break;
            case R.id.rl_google_vip_yaer:
                if (showPurchaseDialogIfNotVip()) {
                    return;
                }
                // The second button follows the plan chosen in updatePriceDisplay: the week id
                // with purchaseType 2, or the year id with purchaseType 1.
                if (useWeeklyPlan) {
                    purchaseType = 2;
                    reportEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_WEEK", "");
                    initGooglePlay(weekProductId, "subs");
                } else {
                    purchaseType = 1;
                    reportEvent("SUBSCRIBE_SHOW_CLICK_PURCHAS_YEAR", "");
                    initGooglePlay(yearProductId, "subs");
                }
                break;
            case R.id.rl_vip_restore:
                if (showPurchaseDialogIfNotVip()) {
                    return;
                }
                // The progress dialog stays up until billingCallbackHandler receives a message,
                // because that handler is the one that dismisses it.
                mProgressDialog = ProgressDialog.show(context, "", getString(R.string.remove_ads_checking));
                IabManager.getInstance().queryOwnedPurchases(billingCallbackHandler,this);
                EventLogger.logEventByType(1, "SUBSCRIBE_SHOW_CLICK_RESTORE", "订阅界面");
                break;
            default:
        }
    }

    /**
     * Builds an event name from the entry key, compared without case, and a step number. The shown
     * code calls step 0 on show, 4 for a month purchase, 5 for a year purchase and 8 for a week
     * purchase. A null key, an unknown key or a step outside 0 to 8 logs nothing.
     */
    private void reportSubscribeStep(int step) {
        if (typeKey != null) {
            if (typeKey.equalsIgnoreCase("home_vip")) {
                if (step == 0) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SHOW_home", "订阅界面");
                } else if (step == 1) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FERR_home", "订阅界面");
                } else if (step == 2) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_YEAR_home", "订阅界面");
                } else if (step == 3) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FOREVER_home", "订阅界面");
                } else if (step == 4) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_home_1month", "订阅界面");
                } else if (step == 5) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_home_12months", "订阅界面");
                } else if (step == 6) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_home_Forever", "订阅界面");
                }else if(step == 7){
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_WEEK_home", "订阅界面");
                }else if(step == 8){
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_home_week", "订阅界面");
                }
            } else if (typeKey.equalsIgnoreCase("ex1080p")) {
                if (step == 0) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SHOW_export_1080p", "订阅界面");
                } else if (step == 1) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FERR_export_1080p", "订阅界面");
                } else if (step == 2) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_YEAR_export_1080p", "订阅界面");
                } else if (step == 3) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FOREVER_export_1080p", "订阅界面");
                } else if (step == 4) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_1080p_1month", "订阅界面");
                } else if (step == 5) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_1080p_12months", "订阅界面");
                } else if (step == 6) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_1080p_Forever", "订阅界面");
                }else if(step == 7){
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_WEEK_export_1080p", "订阅界面");
                }else if(step == 8){
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_1080p_week", "订阅界面");
                }
            } else if (typeKey.equalsIgnoreCase("exgif")) {
                if (step == 0) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SHOW_export_gif", "订阅界面");
                } else if (step == 1) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FERR_export_gif", "订阅界面");
                } else if (step == 2) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_YEAR_export_gif", "订阅界面");
                } else if (step == 3) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FOREVER_export_gif", "订阅界面");
                } else if (step == 4) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_gif_1month", "订阅界面");
                } else if (step == 5) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_gif_12months", "订阅界面");
                } else if (step == 6) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_gif_Forever", "订阅界面");
                }else if(step == 7){
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_WEEK_export_gif", "订阅界面");
                }else if(step == 8){
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_export_gif_week", "订阅界面");
                }
            } else if (typeKey.equalsIgnoreCase("mosaic")) {
                if (step == 0) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SHOW_mosaic", "订阅界面");
                } else if (step == 1) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FERR_mosaic", "订阅界面");
                } else if (step == 2) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_YEAR_mosaic", "订阅界面");
                } else if (step == 3) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FOREVER_mosaic", "订阅界面");
                } else if (step == 4) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_mosaic_1month", "订阅界面");
                } else if (step == 5) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_mosaic_12months", "订阅界面");
                } else if (step == 6) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_mosaic_Forever", "订阅界面");
                }else if(step == 7){
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_WEEK_mosaic", "订阅界面");
                }else if(step == 8){
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_mosaic_week", "订阅界面");
                }
            } else if (typeKey.equalsIgnoreCase("promaterials")) {
                if (step == 0) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SHOW_pro_materials", "订阅界面");
                } else if (step == 1) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FERR_pro_materials", "订阅界面");
                } else if (step == 2) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_YEAR_pro_materials", "订阅界面");
                } else if (step == 3) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_FOREVER_pro_materials", "订阅界面");
                } else if (step == 4) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_pro_materials_1month", "订阅界面");
                } else if (step == 5) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_pro_materials_12months", "订阅界面");
                } else if (step == 6) {
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_pro_materials_Forever", "订阅界面");
                }else if(step == 7){
                    EventLogger.logEventByType(0, "SUBSCRIBE_CLICK_WEEK_pro_materials", "订阅界面");
                }else if(step == 8){
                    EventLogger.logEventByType(0, "SUBSCRIBE_SUCCESS_pro_materials_week", "订阅界面");
                }
            }
        }
    }

    /**
     * The event label is the entry prefix followed by otherLog. For example, "exgif" with "" gives
     * "export_gif". A null or unknown key sends no event at all.
     */
    private void reportEvent(String eventName, String otherLog) {
        if (typeKey != null) {
            if (typeKey.equalsIgnoreCase("home_vip")) {
                MobclickAgent.onEvent(context, eventName, "home" + otherLog);
            } else if (typeKey.equalsIgnoreCase("ex1080p")) {
                MobclickAgent.onEvent(context, eventName, "export_1080p" + otherLog);
            } else if (typeKey.equalsIgnoreCase("exgif")) {
                MobclickAgent.onEvent(context, eventName, "export_gif" + otherLog);
            } else if (typeKey.equalsIgnoreCase("mosaic")) {
                MobclickAgent.onEvent(context, eventName, "mosaic" + otherLog);
            } else if (typeKey.equalsIgnoreCase("promaterials")) {
                MobclickAgent.onEvent(context, eventName, "pro_materials" + otherLog);
            }
        }
    }

    /**
     * Receives the restore query results. It is created when the activity is constructed, so it is
     * bound to the main thread's looper, and the toasts and view refresh run there.
     */
    private Handler billingCallbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed first, whatever the result code, so an unexpected code cannot leave the
            // progress dialog on screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            switch (msg.what) {
                // 0 means a subscription was found: the flag is stored and refreshVipState hides
                // the purchase controls. 2 means nothing was found, and 100 means billing failed
                // to start.
                case 0:
                    ToastUtil.showToast(getString(R.string.remove_ads_checking_succeed), 1);
                    PurchaseStateStore.setGooglePlaySub(context, true);
                    refreshVipState();
                    break;
                case 2:
                    ToastUtil.showToast(getString(R.string.remove_ads_checking_failed), 1);
                    break;
                case 100:
                    ToastUtil.showToast("Google Play init failed,please try it again", 1);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as the
            // Handler.Callback contract defines.
            return false;
        }
    });

}
