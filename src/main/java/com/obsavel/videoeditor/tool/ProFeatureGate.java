/*
 * Decides whether a pro feature may be used now, or whether a purchase screen or rewarded ad is
 * shown first. Ownership is read from the two purchase flags in PurchaseStateStore plus the VIP
 * flag in AppConfig. showUpsellIfNeeded checks the application's purchase modes in a fixed order,
 * and the first active mode decides the outcome. A true result means a purchase screen or rewarded
 * ad was launched.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;

import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.purchase.PurchaseHelper;

public class ProFeatureGate {

    public static boolean isProUser(Context context) {
        // True if either stored purchase flag or the VIP flag is set; both stored flags read as
        // false when never written.
        return PurchaseStateStore.getGooglePlayInApp(context)
                || PurchaseStateStore.getGooglePlaySub(context)
                || AppConfig.isVipUser(context);
    }

    public static boolean isSubscribedUser(Context context) {
        // Unlike isProUser, the one-time in-app flag is not consulted here.
        return PurchaseStateStore.getGooglePlaySub(context)
                || AppConfig.isVipUser(context);
    }

    public static boolean isInAppUser(Context context) {
        return PurchaseStateStore.getGooglePlaySub(context)
                || AppConfig.isVipUser(context);
    }

    public static boolean isSubscribedOrInApp(Context context) {
        return PurchaseStateStore.getGooglePlaySub(context)
                || AppConfig.isVipUser(context);
    }

    public static boolean showUpsellIfNeeded(Context context, boolean isTrialOrUnlockType) {
        // Nothing is shown unless the feature is a trial or unlock type and upsell is neither
        // disabled nor exempted for this user.
        boolean shouldShowPurchaseTip = !AppConfig.isUpsellDisabled(context)
                && !AppConfig.isUpsellExempt(context);
        if (!isTrialOrUnlockType || !shouldShowPurchaseTip) {
            return false;
        }

        if (VideoEditorApplication.getInstance().isInAppPurchaseMode()) {
            if (isProUser(context)) {
                return false;
            }
            // A pending free use is spent instead of prompting: the flag is cleared and false
            // returned, so the next call for a non-owner shows the purchase screen.
            if (!AppConfig.hasFreeUse(context)) {
                PurchaseHelper.showInAppPurchase(context,
                        "promaterials",
                        "google_play_inapp_single_1006");
                return true;
            }
            AppConfig.setFreeUse(context, false);
            return false;
        }

        if (VideoEditorApplication.getInstance().isSubscriptionPurchaseMode()) {
            if (isInAppUser(context)) {
                return false;
            }
            if (!AppConfig.hasFreeUse(context)) {
                PurchaseHelper.showSubscriptionPurchase(context,
                        "promaterials",
                        "google_play_inapp_single_1006");
                return true;
            }
            AppConfig.setFreeUse(context, false);
            return false;
        }

        if (VideoEditorApplication.getInstance().isSubscriptionDialogMode()) {
            if (isSubscribedUser(context)) {
                return false;
            }
            if (!AppConfig.hasFreeUse(context)) {
                PurchaseHelper.showSubscriptionDialog(context,
                        "promaterials",
                        "google_play_inapp_single_1006");
                return true;
            }
            AppConfig.setFreeUse(context, false);
            return false;
        }

        if (VideoEditorApplication.getInstance().isSubscriptionPageMode()) {
            if (isSubscribedOrInApp(context)) {
                return false;
            }
            if (!AppConfig.hasFreeUse(context)) {
                PurchaseHelper.showSubscriptionPage(context,
                        "promaterials",
                        "google_play_inapp_single_1006");
                return true;
            }
            AppConfig.setFreeUse(context, false);
            return false;
        }

        // 非VIP用户显示激励广告
        if (!AppConfig.isVipUser(context)) {
            return showRewardedAd(context);
        }

        return false;
    }

    private static boolean showRewardedAd(Context context) {
        // Reports true as soon as the ad is requested, whatever the ad's outcome.
        AdUtil.showRewardedAd(context, 0);
        return true;
    }
}
