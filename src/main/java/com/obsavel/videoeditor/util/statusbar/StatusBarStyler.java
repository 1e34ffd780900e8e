/*
 * Styles an activity's status bar and notch area. Both public entry points go through
 * applyStatusBarStyle with the full-screen flag set. That path hides the support action bar, makes
 * the status bar transparent and sets light or dark status icons. It then handles the display
 * cutout by platform version or by device vendor. Contexts that are not an AppCompatActivity are
 * ignored, and the styling work itself is done by StatusBarUtils, NotchUtils and RomUtils.
 */
package com.obsavel.videoeditor.util.statusbar;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.funcamerastudio.jalvomex.R;

public class StatusBarStyler {

    public static void setStatusBarStyle(Context context, boolean isLightMode, int backgroundResId) {
        setStatusBarStyleWithFlag(context, true, isLightMode, backgroundResId);
    }

    /**
     * On the vendor branches, isTransparent chooses between enabling and disabling cutout layout;
     * setStatusBarStyle always passes true.
     */
    public static void setStatusBarStyleWithFlag(Context context, boolean isTransparent,
            boolean isLightMode, int backgroundResId) {
        applyStatusBarStyle(context, true, isTransparent, isLightMode, backgroundResId);
    }

    private static void applyStatusBarStyle(Context context, boolean isFullScreen,
            boolean isTransparent, boolean isLightMode, int backgroundResId) {
        if (!(context instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity) context;

        if (isFullScreen) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().hide();
            }

            StatusBarUtils.setTransparent(activity);

            setActivityLightMode(activity, isLightMode);

            applyStatusBarForVersion(activity, true, isTransparent, isLightMode,
                    backgroundResId);
        } else {
            StatusBarUtils.setColor(activity, R.color.colorAccent);
            setActivityLightMode(activity, isLightMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NotchUtils.applyDisplayCutout(context, false, isTransparent, isLightMode, backgroundResId);
            } else {
                NotchUtils.adjustNotchPadding(activity, true);
            }
        }
    }

    /**
     * Chooses StatusBarUtils light or dark mode; in the full-screen path this runs after
     * setTransparent and before the notch handling.
     */
    private static void setActivityLightMode(AppCompatActivity activity, boolean isLightMode) {
        if (isLightMode) {
            StatusBarUtils.setLightMode(activity);
        } else {
            StatusBarUtils.setDarkMode(activity);
        }
    }

    // Notch handling: the platform API from Android P on, vendor-specific calls before that
    private static void applyStatusBarForVersion(AppCompatActivity activity, boolean isFullScreen,
                                                 boolean isTransparent, boolean isLightMode, int backgroundResId) {
        // The branches are tried in order, so on older versions a device that matches none of the
        // vendor checks gets no notch handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NotchUtils.applyDisplayCutout(activity, true, isTransparent, isLightMode, backgroundResId);
        } else if (RomUtils.isHuawei()) {
            if (NotchUtils.hasHuaweiNotch(activity)) {
                if (isTransparent) {
                    NotchUtils.enableHuaweiCutoutLayout(activity.getWindow());
                } else {
                    NotchUtils.disableHuaweiCutoutLayout(activity.getWindow());
                }
            }
        } else if (RomUtils.isVivo()) {
            NotchUtils.applyVivoNotch(activity);
        } else if (RomUtils.isOppo()) {
            NotchUtils.applyOppoNotch(activity);
        } else if (RomUtils.isXiaomi()) {
            // When the notch is hidden in the device settings, only padding is adjusted; otherwise
            // a device with a notch enables or disables cutout layout according to isTransparent.
            if (NotchUtils.isXiaomiNotchHidden(activity)) {
                NotchUtils.adjustNotchPadding(activity, true);
            } else if (NotchUtils.hasXiaomiNotch()) {
                if (isTransparent) {
                    NotchUtils.enableXiaomiCutoutLayout(activity);
                } else {
                    NotchUtils.disableXiaomiCutoutLayout(activity);
                }
            }
        }
    }
}
