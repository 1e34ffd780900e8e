/*
 * Builds the app's ad-related dialogs: an exit dialog that embeds a preloaded AdMob or Facebook
 * native ad and may offer a fast-charge toggle, a VIP promotion dialog, and two incentive-ad
 * unlock dialogs. Each dialog is a BaseActivity2 with fade_dialog_style, given a layout inflated
 * as its content view and then wired with click listeners and, in most cases, a dismiss listener.
 * The exit dialog tries the AdMob exit singleton first and falls back to the Facebook one. It
 * passes a shared size LayoutParams into private rendering helpers, which replace the ad
 * container's children. Fast-charge and exit state live in AppConfig and VideoEditorApplication,
 * so the dialogs read and write that shared state rather than holding their own.
 */
package com.obsavel.videoeditor.ads.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.funcamerastudio.jalvomex.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdMobAdExitHome;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.FaceBookAdExitHome;
import com.obsavel.videoeditor.ads.adinterface.AdDiaLogListener;
import com.obsavel.videoeditor.tool.BaseActivity2;
import com.obsavel.videoeditor.tool.GuideUtils;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.util.ImageOptionsUtil;
import com.obsavel.videoeditor.view.RobotoMediumButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static factory and helper methods and keeps no fields, so every call builds a fresh
 * dialog and view tree.
 */
public class DialogAdUtils {
    /**
     * 退出广告弹窗
     */
    public static Dialog toggleExitAdDialog(final Context context, View.OnClickListener ok_listener,
                                            View.OnClickListener cacel_listener, boolean para) {
        // The dialog width is 85% of the reported screen width. For example, a 1080 px width gives
        // 918 px, and every ad size below derives from that value.
        int width = VideoEditorApplication.getScreenWidth(context, true);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.app_ad_exit_home, null);
        LinearLayout app_ad_exit_home = (LinearLayout) contentView.findViewById(R.id.ll_exit_ad_view);
        int dialog_width = (int) (width * 0.85);

        final Dialog dialog;
        // BaseActivity2 is used as the Dialog, and the exit dialog is shown by this method itself
        // before it returns.
        dialog = new BaseActivity2(context, R.style.fade_dialog_style);

        // A tap outside closes the dialog, which still runs the dismiss listener attached further
        // down.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        // These lookups go through the dialog, so they must follow setContentView or they would
        // find nothing. With para true the header shows the launcher icon and exit title;
        // otherwise it shows the gift image and the ad title.
        ImageView iv_top_icon = (ImageView) dialog.findViewById(R.id.iv_top_icon);
        TextView ad_title = (TextView) dialog.findViewById(R.id.tv_ad_title);
        if (para) {
            iv_top_icon.setImageResource(R.mipmap.ic_launcher);
            ad_title.setText(context.getString(R.string.ads_exit_home_title));
        } else {
            iv_top_icon.setImageResource(R.drawable.bg_ad_gift);
            ad_title.setText(context.getString(R.string.exit_ad_title_name));
        }

        final LinearLayout la_exit_power_off;
        final ImageView tv_exit_power_off;

        tv_exit_power_off = (ImageView) contentView.findViewById(R.id.tv_exit_power_off);
        la_exit_power_off = (LinearLayout) contentView.findViewById(R.id.la_exit_power_off);
        // Each tap flips the persisted fast-charge flag and swaps the checkbox image to match. The
        // dismiss listener reads this same flag later.
        tv_exit_power_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isFastChargeOn(context)) {
                    tv_exit_power_off.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox));
                    AppConfig.setFastChargeOn(context, false);
                } else {
                    tv_exit_power_off.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_press));
                    AppConfig.setFastChargeOn(context, true);
                }
            }
        });

        // The fast-charge row is shown only in the China build with the remote fast-charge config
        // on and the flag currently off. For zh-CN, zh-TW, zh-HK or English it appears only once,
        // while the auto-open flag is set. For any other language it appears whenever the flag is
        // off. Whenever it appears, the flag is switched on and auto-open is cleared, so the next
        // dialog hides the row again.
        boolean is_China_Program = AppConfig.isChinaProgram(context);
        if (is_China_Program && AppConfig.isFastChargeConfigOn(context)) {
            if (AppConfig.isFastChargeOn(context)) {//开关已开启
                la_exit_power_off.setVisibility(View.GONE);
            } else {
                if (VideoEditorApplication.language.equals("zh-CN")
                        || VideoEditorApplication.language.equals("zh-TW")
                        || VideoEditorApplication.language.equals("zh-HK")
                        || CommonUtil.getLanguage().equals("en")) {
                    if (AppConfig.isFastChargeAutoOpen(context)) {
                        la_exit_power_off.setVisibility(View.VISIBLE);
                        tv_exit_power_off.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_press));
                        AppConfig.setFastChargeOn(context, true);
                        AppConfig.setFastChargeAutoOpen(context, false);
                    } else {
                        la_exit_power_off.setVisibility(View.GONE);
                    }
                } else {
                    la_exit_power_off.setVisibility(View.VISIBLE);
                    tv_exit_power_off.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_press));
                    AppConfig.setFastChargeOn(context, true);
                    AppConfig.setFastChargeAutoOpen(context, false);
                }
            }
        } else {
            la_exit_power_off.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams ad_mob_install_layout_param;
        // The ad media area is the full dialog width and two fifths of it high. For example, 918 *
        // 2 / 5 = 367 px by integer division.
        ad_mob_install_layout_param = new RelativeLayout.LayoutParams((int) (dialog_width), (int) (dialog_width * 2 / 5));

        final LinearLayout ll_exit_ad_view = contentView.findViewById(R.id.ll_ad);
        RelativeLayout rl_exit_ad_view = contentView.findViewById(R.id.rl_ad);

        //设置大图容器的布局属性
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialog_width / 2);

        //广告纯比例是627/1200
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialog_width * 627 / 1200);

        // The large image placeholder is half the dialog width high, which is 459 px for a 918 px
        // dialog.
        ImageView iv_big_ad = (ImageView) contentView.findViewById(R.id.iv_big_ad);
        iv_big_ad.setLayoutParams(param);

        final ImageView iv_app_icon = (ImageView) contentView.findViewById(R.id.iv_app_icon);

        // Both ad containers fill the dialog's width and wrap their height, so the injected ad
        // view decides how tall they are.
        rl_exit_ad_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ll_exit_ad_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final TextView tv_app_description = (TextView) contentView.findViewById(R.id.tv_app_description);
        final TextView tv_app_name = (TextView) contentView.findViewById(R.id.tv_app_name);
        final Button btn_install = (Button) contentView.findViewById(R.id.btn_install);
        //设置图片显示工具类
        ImageOptionsUtil.getDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
        new com.b.a.b.c_2.a_2()
                .a(true).a(Bitmap.Config.RGB_565)
                .c(true).b(true).a();

        // AdMob wins whenever it reports loaded. If it then hands back a null ad, the container is
        // hidden and Facebook is not tried. A loaded Facebook source with no next ad leaves the
        // container as the layout defines it.
        if (AdMobAdExitHome.getInstance().isLoaded()) {
            UnifiedNativeAd ad = AdMobAdExitHome.getInstance().getNativeAppInstallAd();
            if (ad != null) {
                showAdMobInstallAd(context, ll_exit_ad_view, ad, ad_mob_install_layout_param);
            } else {
                ll_exit_ad_view.setVisibility(View.GONE);
            }
        } else if (FaceBookAdExitHome.getInstance().isLoaded()) {
            com.facebook.ads.NativeAd ad = FaceBookAdExitHome.getInstance().getNextNativeAd();
            if (ad != null) {
                showFaceBookAd(context, ad, ll_exit_ad_view, ad_mob_install_layout_param);
            }

        } else {
            ll_exit_ad_view.setVisibility(View.GONE);
        }


        // Confirming exit dismisses the dialog, clears the tracked activity list and stores the
        // exit flag as "false" before System.exit(0) ends the whole process.
        final TextView t1 = (TextView) dialog.findViewById(R.id.exit_confirmation);
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                VideoEditorApplication.getActivityList().clear();
                GuideUtils.saveExitFlag(VideoEditorApplication.getInstance(), "false");
                System.exit(0);
            }
        });

        // The listener is attached after show(). That is enough because dismissal can only come
        // later, from a tap outside, the back key or the exit button.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // An event goes to Umeng and AnalyticsUtil only when the toggle icon reports
                // VISIBLE and the fast-charge flag is on at dismissal. Any exception from building
                // the JSON payload is caught and printed, so the dismissal itself never fails.
                if (tv_exit_power_off.getVisibility() == View.VISIBLE && AppConfig.isFastChargeOn(context)) {
                    MobclickAgent.onEvent(context, "FAST_CHARGE_ON", "退出广告打开");
                    try {
                        JSONObject mjson_password = new JSONObject();
                        mjson_password.put("是否打开锁屏", "是");
                        AnalyticsUtil.onEvent("锁屏相关事件",
                                mjson_password);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        });
        return dialog;
    }

    /**
     * Inflates the AdMob item layout and registers its headline, body, call-to-action, icon and
     * media views with the UnifiedNativeAdView. It fills them from the ad and only then binds the
     * ad, so the SDK knows every asset view before taking over click handling.
     */
    private static void showAdMobInstallAd(final Context context, LinearLayout ll_exit_ad_view,
                                           UnifiedNativeAd admobAd, RelativeLayout.LayoutParams param) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_exit_home_admob_instanll, null);
        UnifiedNativeAdView admobInstallAd = contentView.findViewById(R.id.adview_admob_install_exit);
        if (admobAd != null) {
            TextView ad_sponsored = admobInstallAd.findViewById(R.id.admob_ad_sponsored);
            // The sponsored label is the fixed text "AD" rather than something taken from the ad.
            ad_sponsored.setText("AD");
            admobInstallAd.setHeadlineView(admobInstallAd.findViewById(R.id.admob_tv_app_name));
            admobInstallAd.setBodyView(admobInstallAd.findViewById(R.id.admob_tv_app_description));
            admobInstallAd.setCallToActionView(admobInstallAd.findViewById(R.id.admob_btn_install));
            admobInstallAd.setIconView(admobInstallAd.findViewById(R.id.admob_iv_app_icon));

            // The headline is set only when both the view and the text exist, and it is routed
            // through AdUtil.showAdNametitle with the exit placement id. Body and call-to-action
            // are set without a null check.
            if (admobInstallAd.getHeadlineView() != null && admobAd.getHeadline() != null) {
                ((TextView) admobInstallAd.getHeadlineView()).setText(AdUtil.showAdNametitle(context, "" + admobAd.getHeadline(), "admob", "" + AdMobAdExitHome.getInstance().mPalcementId));
            }
            ((TextView) admobInstallAd.getBodyView()).setText(admobAd.getBody());
            ((Button) admobInstallAd.getCallToActionView()).setText(admobAd.getCallToAction());

            admobInstallAd.setMediaView((MediaView) admobInstallAd.findViewById(R.id.admob_iv_big_ad));
            // The media view takes the caller's size. For the exit dialog that is dialog width by
            // two fifths of it.
            admobInstallAd.getMediaView().setLayoutParams(param);

            // When the ad carries no icon, the local exit_empty_photo drawable fills the slot so
            // it is never blank.
            if (admobAd.getIcon() != null) {
                ((ImageView) admobInstallAd.getIconView()).setImageDrawable(admobAd.getIcon().getDrawable());
            } else {
                ((ImageView) admobInstallAd.getIconView()).setImageResource(R.drawable.exit_empty_photo);
            }
            // The ad is bound last, after every asset view is registered and filled. The container
            // is then cleared so only this ad view remains inside it.
            admobInstallAd.setNativeAd(admobAd);
            ll_exit_ad_view.removeAllViews();
            ll_exit_ad_view.addView(contentView);
        }
    }

    /**
     * Renders a Facebook native ad into the exit container. The title goes through
     * AdUtil.showAdNametitle with the Facebook exit placement id, and the icon is fetched
     * asynchronously by NativeAd.downloadAndDisplayImage.
     */
    private static void showFaceBookAd(Context context, NativeAd ad, LinearLayout view, RelativeLayout.LayoutParams param) {

        View adview = LayoutInflater.from(context).inflate(R.layout.item_exit_home_facebook, null);
        ImageView img_exit_icon = adview.findViewById(R.id.iv_app_icon);
        TextView tv_app_name = adview.findViewById(R.id.tv_app_name);
        com.facebook.ads.MediaView iv_big_ad = adview.findViewById(R.id.iv_big_ad);
        iv_big_ad.setLayoutParams(param);
        TextView tv_app_description = adview.findViewById(R.id.tv_app_description);
        // The layout's button is a RobotoMediumButton, which is held here through its TextView
        // type.
        TextView btn_install = (RobotoMediumButton) adview.findViewById(R.id.btn_install);
        tv_app_name.setText(AdUtil.showAdNametitle(context, ad.getAdTitle(), "facebook", FaceBookAdExitHome.getInstance().mPalcementId));
        tv_app_description.setText(ad.getAdBody());
        btn_install.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), img_exit_icon);
        iv_big_ad.setNativeAd(ad);
        LinearLayout adChoicesContainer = adview.findViewById(R.id.ad_choices);
        // An AdChoices view is built for this ad and placed in the layout's ad_choices slot.
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        adChoicesContainer.addView(adChoicesView);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adChoicesView);
        clickableViews.add(view);
        // Interaction is registered on the whole container, with the AdChoices view and the
        // container itself as the clickable views. A tap anywhere in the container therefore
        // counts as an ad click.
        ad.registerViewForInteraction(view, clickableViews);
        view.removeAllViews();
        view.addView(adview);
    }

    /**
     * 提示升级dialog 高级模板弹窗
     */
    public static Dialog togglePromotionVipDialog(final Context context, String name, final View.OnClickListener ok_listener,
                                                  final View.OnClickListener concel_listener) {
        // The name argument is not read by this method. Both buttons dismiss the dialog first and
        // then call their optional listener, so a null listener simply closes the dialog.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_promotion_vip_tips, null);
        final Dialog dialog;
        dialog = new BaseActivity2(context, R.style.fade_dialog_style);
        dialog.setContentView(contentView);
        final Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ok_listener != null) {
                    ok_listener.onClick(v);
                }
            }
        });
        final Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (concel_listener != null) {
                    concel_listener.onClick(v);
                }
            }
        });

        if (context != null) {
            // The context is cast to Activity, so it must be one. The dialog is shown only while
            // that activity is neither finishing nor destroyed, yet it is returned in either case,
            // which means callers can receive a dialog that is not showing.
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity) && dialog != null) {
                dialog.show();
            }
        }

        return dialog;
    }

    /**
     * type_dialog must be non-null because equals is called on it. For "ex1080p", "promaterials",
     * "mosaic" or "exgif" the method sets AdConfig.incentiveADType and returns null. Only
     * "ex1080p" also calls listener.onShowDialogFail. Any other value yields an unshown dialog
     * that the caller must show.
     */
    public static Dialog toggleAdDialog(final Context context, final AdDiaLogListener listener, View.OnClickListener ok_listener, final String type_dialog, String defaultValue) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_excitation_ad, null);
        TextView mTvTopTip = (TextView) contentView.findViewById(R.id.tv_incentive_ad_top_tip);
        TextView iv_save_money = (TextView) contentView.findViewById(R.id.iv_save_money);
        final Dialog dialog;
        dialog = new BaseActivity2(context, R.style.fade_dialog_style);
        // Outside taps don't close this dialog, so it ends only through the close button or a
        // cancel such as the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        // The save-money label is always hidden in this dialog.
        iv_save_money.setVisibility(View.GONE);
        LinearLayout ll_exit_ad_view = contentView.findViewById(R.id.ll_ad);
        int width = VideoEditorApplication.getScreenWidth(context, true);
        int dialog_width = (int) (width * 0.85);
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dialog_width * 627 / 1200));

        // Example: "mosaic" sets the top tip from the mosaic string, sets incentiveADType to
        // "download_export_mosaic", and returns null before any listener is wired.
        if (type_dialog.equals("ex1080p")) {
            mTvTopTip.setText(String.format(context.getString(R.string.ads_incentive_ad_top_tip), context.getString(R.string.vip_export_1080p)));
            AdConfig.incentiveADType = "download_export_1080p";
            listener.onShowDialogFail(type_dialog);
            return null;
        } else if (type_dialog.equals("promaterials")) {
            mTvTopTip.setText(String.format(context.getString(R.string.ads_incentive_ad_top_tip), context.getString(R.string.vip_pro_materials)));
            AdConfig.incentiveADType = "download_pro_material";
            return null;
        } else if (type_dialog.equals("mosaic")) {
            mTvTopTip.setText(String.format(context.getString(R.string.ads_incentive_ad_top_tip), context.getString(R.string.vip_add_mosaic)));
            AdConfig.incentiveADType = "download_export_mosaic";
            return null;
        } else if (type_dialog.equals("exgif")) {
            mTvTopTip.setText(String.format(context.getString(R.string.ads_incentive_ad_top_tip), context.getString(R.string.vip_export_gif)));
            AdConfig.incentiveADType = "download_export_gif";
            return null;
        }

        // The close button only dismisses. The dismiss listener then reports the original
        // type_dialog back to the caller's listener.
        final RelativeLayout img_close = (RelativeLayout) contentView.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // listener must be non-null by the time the dialog closes, since it is called
                // without a check.
                listener.onDialogDismiss(type_dialog);
            }
        });
        return dialog;
    }

    /**
     * Renders a Facebook native ad with the watermark layout and an explicit placement id. It
     * sizes the media view itself at half of 85% of the screen width, for example 459 px on a 1080
     * px screen. Like the exit helper, it registers the whole target layout for clicks and then
     * replaces the layout's children with the new view.
     */
    private static void showFaceBookAd(Context context, NativeAd ad, LinearLayout layout, String padId) {

        View adview = LayoutInflater.from(context).inflate(R.layout.facebook_native_watermark, null);
        int width = VideoEditorApplication.getScreenWidth(context, true);
        int dialog_width = (int) (width * 0.85);

        //设置大图容器的布局属性
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dialog_width / 2);
        ImageView img_exit_icon = adview.findViewById(R.id.iv_app_icon);
        TextView tv_app_name = adview.findViewById(R.id.tv_app_name);
        com.facebook.ads.MediaView iv_big_ad = adview.findViewById(R.id.iv_big_ad);
        iv_big_ad.setLayoutParams(param);
        TextView tv_app_description = adview.findViewById(R.id.tv_app_description);
        TextView btn_install = adview.findViewById(R.id.btn_install);
        // The title is labelled through AdUtil.showAdNametitle with the padId passed in, rather
        // than an exit-ad singleton's placement id.
        tv_app_name.setText(AdUtil.showAdNametitle(context, ad.getAdTitle(), "facebook", padId));
        tv_app_description.setText(ad.getAdBody());
        btn_install.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), img_exit_icon);
        iv_big_ad.setNativeAd(ad);
        LinearLayout adChoicesContainer = adview.findViewById(R.id.ad_choices);
        AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
        adChoicesContainer.addView(adChoicesView);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adChoicesView);
        clickableViews.add(layout);
        // Registration covers both the AdChoices view and the target layout, so the whole layout
        // forwards taps to the ad.
        ad.registerViewForInteraction(layout, clickableViews);
        layout.removeAllViews();
        layout.addView(adview);
    }
/***********************
激励广告补充
 ************************/

    /**
     * 解锁弹窗展示
     *
     * @param context        上下文
     * @param listener       弹窗监听事件
     * @param ok_listener    确定回调
     * @param unlock_content 解锁对象
     */
    public static Dialog toggleAdDialogAdmobVideo(Context context, final AdDiaLogListener listener, View.OnClickListener
            ok_listener, int unlock_content) {
        // Returns an unshown dialog that the caller must show. The mTvTopTip and iv_save_money
        // lookups are not used further in this method.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_excitation_ad_admob_video, null);
        TextView mTvTopTip = contentView.findViewById(R.id.tv_incentive_ad_top_tip);
        TextView iv_save_money = contentView.findViewById(R.id.iv_save_money);
        TextView tv_unlock_content = contentView.findViewById(R.id.tv_unlock_content);
        String content = "";
        // unlock_content picks the unlock text: 0 is the general video unlock, 1 mosaic, 2 GIF
        // export and 3 1080p export. Any other value leaves the text empty.
        if (unlock_content == 0) {
            content = context.getString(R.string.video_ad_unlock_text);
        } else if (unlock_content == 1) {
            content = context.getString(R.string.string_unlock_moasic);
        } else if (unlock_content == 2) {
            content = context.getString(R.string.string_unlock_gif_exprot);
        } else if (unlock_content == 3) {
            content = context.getString(R.string.string_unlock_1080p_export);
        }
        tv_unlock_content.setText(content);
        final Dialog dialog;
        dialog = new BaseActivity2(context, R.style.fade_dialog_style);
        // Outside taps are ignored, so the user closes the dialog with cancel, OK or a cancel such
        // as the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_ok = contentView.findViewById(R.id.tv_ok);
        // OK runs the optional ok_listener before dismissing, so the caller's action starts while
        // the dialog is still on screen.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ok_listener != null) {
                    ok_listener.onClick(v);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Every close path, cancel and OK alike, reports dismissal with an empty type string. The
        // caller cannot tell from this callback which button closed the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDialogDismiss("");
            }
        });
        return dialog;
    }
}
