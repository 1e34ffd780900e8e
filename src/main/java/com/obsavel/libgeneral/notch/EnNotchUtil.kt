/*
 * Sets up a transparent immersive status bar and the notch (display cutout) behaviour for an
 * AppCompatActivity, and reports whether the device has a notch. setImmersiveMode hides the action
 * bar, makes the bar transparent, sets its icon mode and then picks a cutout strategy. On P and
 * above it uses the API 28 path; below P it makes vendor calls chosen by EnOSUtil checks for EMUI,
 * OPPO, VIVO and MIUI. isHasCutout detects the notch once per process and keeps the answer in two
 * shared fields.
 */
package com.obsavel.libgeneral.notch

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

/**
 * 【 刘海屏 】
 *
 * 简要说：
 * 华为、小米按照各自方案，P(28) 及以上的系统，则按照 Google 方案
 */

object EnNotchUtil {

    /**
     * Set on the first isHasCutout call, after which the stored answer is returned for every
     * activity without detecting again.
     */
    private var isInitCutout: Boolean = false
    // ---- 判断是否有刘海屏 ----
    private var isHasCutout: Boolean = false

    /**
     * @param isUseCutout      是否使用刘海区域
     * @param isLightMode      深色状态栏
     * @param cutout           刘海屏模式
     */
    fun setImmersiveMode(context: Context, isUseCutout: Boolean, isLightMode: Boolean, cutout: Int) {
        setImmersiveBarsMode(context, true, isUseCutout, isLightMode, cutout, 0)
    }

    // ---- 沉浸式状态栏 & 刘海屏 ----

    private fun setImmersiveBarsMode(context: Context, isUseImmersiveBars: Boolean, isUseCutout: Boolean, isLightMode: Boolean,
                                     cutoutMode: Int, color: Int) {
        // Any context that is not an AppCompatActivity is left untouched.
        if (context is AppCompatActivity) {
            if (isUseImmersiveBars) {
                // In immersive mode the order is: hide any action bar, make the status bar
                // transparent, set the icon mode, then apply the cutout mode.
                if ((context as AppCompatActivity).supportActionBar != null) {
                    // 隐藏 ActionBar
                    context.supportActionBar!!.hide()
                }

                // 透明状态栏
                EnStatusBarUtil.transparencyBar(context as Activity)

                // 设置状态栏颜色模式
                setLightMode(context, isLightMode)

                // 根据刘海屏幕模式设置是否填充刘海区域
                setNotchMode(context, isUseCutout, cutoutMode)
            } else {
                // 非全透模式
                // 重置状态栏颜色
                EnStatusBarUtil.restoreBar(context as Activity, color)

                // 设置状态栏颜色模式
                setLightMode(context as AppCompatActivity, isLightMode)

                // This branch restores the bar to the given color, then on P and above passes the
                // cutout settings with immersive false, and below P falls back to setNormalMode
                // without vendor checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    EnNotchThirdUtil.setNotchModeforApi28(context, isUseImmersiveBars, isUseCutout, cutoutMode)
                } else {
                    EnNotchThirdUtil.setNormalMode(context)
                }
            }
        }
    }


    /**
     * 设置状态栏颜色模式
     *
     * @param isLightMode 状态栏
     */
    private fun setLightMode(app: AppCompatActivity, isLightMode: Boolean) {
        if (isLightMode) {
            // 深色模式
            EnStatusBarUtil.statusBarLightMode(app)
        } else {
            // 默认浅色模式
            EnStatusBarUtil.statusBarDarkMode(app)
        }
    }

    /**
     * 设置刘海屏屏幕模式
     */
    private fun setNotchMode(app: AppCompatActivity, isUseCutout: Boolean, cutoutMode: Int) {
        // On P and above the platform path handles every vendor, so the vendor branches below run
        // only on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (isUseCutout) {
                EnNotchThirdUtil.setNotchModeforApi28(app, true, isUseCutout, cutoutMode)
            } else {
                EnNotchThirdUtil.setNotchModeforApi28(app, true, isUseCutout, cutoutMode)
            }
        } else {
            // 第三方厂商
            if (EnOSUtil.isEmui()) {
                // 华为刘海屏屏幕模式：全屏，非全屏
                if (EnNotchThirdUtil.hasNotchInScreenAtHuawei(app)) {// 如果有刘海屏
                    // On EMUI the window is changed only when the Huawei check finds a notch;
                    // otherwise it stays as it was.
                    if (isUseCutout) {  // 使用刘海屏
                        EnNotchThirdUtil.setFullScreenWindowLayoutInDisplayCutout(app.window)
                    } else {            // 不使用把刘海填黑，属于无刘海屏
                        EnNotchThirdUtil.setNotFullScreenWindowLayoutInDisplayCutout(app.window)
                    }
                }
            } else if (EnOSUtil.isOppo()) {
                // OPPO 不做处理
            } else if (EnOSUtil.isVivo()) {
                // VIVO 不做处理
            } else if (EnOSUtil.isMiui()) {
                // 小米：系统隐藏刘海时按普通模式处理，否则按是否使用刘海区域设置标志
                if (EnNotchThirdUtil.isHideNotchScreen4Xiaomi(app)) {
                    // When MIUI reports the notch as hidden, the window is reset with
                    // setNormalMode whatever isUseCutout is.
                    EnNotchThirdUtil.setNormalMode(app)
                } else {
                    // The extra flag is added to use the notch area, or cleared for standard mode,
                    // only when a MIUI notch is detected.
                    if (EnNotchThirdUtil.hasNotchInScreenAtXiaomi()) {
                        if (isUseCutout) {  // 使用刘海区域
                            EnNotchThirdUtil.addExtraFlag(app)
                        } else {            // 标准刘海屏模式
                            EnNotchThirdUtil.clearExtraFlag(app)
                        }
                    }
                }
            }
        }
    }

    /**
     * Vendors are checked in a fixed order, so a device that matches EMUI never reaches the later
     * checks, and an unknown vendor gives false. Because the answer is cached, the app argument
     * only matters on the first call.
     */
    fun isHasCutout(app: AppCompatActivity): Boolean {
        if (isInitCutout) return isHasCutout
        isInitCutout = true

        // ---- 判断 Cutout ----
        if (EnOSUtil.isEmui()) { // 华为刘海屏判断
            isHasCutout = EnNotchThirdUtil.hasNotchInScreenAtHuawei(app)
        } else if (EnOSUtil.isOppo()) { // OPPO
            isHasCutout = EnNotchThirdUtil.hasNotchInScreenAtOppo(app)
        } else if (EnOSUtil.isVivo()) { // VIVO
            isHasCutout = EnNotchThirdUtil.hasNotchInScreenAtVivo(app)
        } else if (EnOSUtil.isMiui()) { // 小米刘海屏判断
            isHasCutout = EnNotchThirdUtil.hasNotchInScreenAtXiaomi()
        } else if ("706SH" == Build.MODEL) { // 该机型直接视为有刘海
            isHasCutout = true
        } else if (EnOSUtil.isSamsung()) { // 三星
            isHasCutout = EnNotchThirdUtil.hasNotchInScreenAtSamsung(app)
        } else {
            isHasCutout = false
        }
        return isHasCutout
    }
}
