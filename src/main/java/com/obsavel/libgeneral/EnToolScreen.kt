/*
 * Reads screen size and density from a Context's display metrics and caches them in this object.
 * It also forwards notch and status bar requests to EnNotchUtil and EnStatusBarUtil. getScreenInfo
 * fills width, height and density together. Each getter reloads only while its own field is still
 * 0, so the first successful call to any of them serves all three afterwards.
 */
package com.obsavel.libgeneral

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import com.obsavel.libgeneral.notch.EnNotchUtil
import com.obsavel.libgeneral.notch.EnStatusBarUtil

/**
 * @Description 屏幕相关
 *
 * @Note 注意AppCompatActivity与Context的区别
 */
object EnToolScreen : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_SCREEN
    }

    /**
     * 缓存屏幕宽度可以减少API调用的次数
     * 缓存屏幕高度可以减少API调用的次数
     * 屏幕密度
     */
    private var width: Int = 0
    private var height: Int = 0
    private var density: Float = 0f

    /**
     * 获取屏幕显示信息
     */
    private fun getScreenInfo(context: Context) {
        val displayMetrics: DisplayMetrics? = context.resources?.displayMetrics
        // Without resources or metrics, all three fields stay 0, so the getter returns 0 and the
        // next call tries again.
        displayMetrics?.let {
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
            density = displayMetrics.density
        }
    }

    /**
     * 获取屏幕密度
     */
    fun getScreenDensity(context: Context): Float {
        if (density == 0f) {
            getScreenInfo(context)
        }
        return density
    }

    /**
     * 获取屏幕宽
     */
    fun getScreenWidth(context: Context): Int {
        if (width == 0){
            getScreenInfo(context)
        }
        return width
    }

    /**
     * 获得屏幕高
     */
    fun getScreenHeight(context: Context): Int {
        if (height == 0){
            getScreenInfo(context)
        }
        return height
    }

    /**
     * 获取屏幕dpi密度
     */
    fun getScreenDensityDpi(context: Context): String {
        // Only the exact bucket constants get a name. A device at 420 dpi, or a Context without
        // resources, returns other.
        return when (context.resources?.displayMetrics?.densityDpi) {
            DisplayMetrics.DENSITY_LOW -> "ldpi"
            DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            DisplayMetrics.DENSITY_HIGH -> "hdpi"
            DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
            else -> "other"
        }
    }

    /**
     * 是否有刘海屏
     */
    fun isHasCutout(app: AppCompatActivity): Boolean
    {
        return EnNotchUtil.isHasCutout(app)
    }

    /**
     * 沉浸式状态栏，并适配异形屏
     */
    fun setImmersiveWithNotch(
        context: Context,
        isLightMode: Boolean,           // 是否状态栏变为白色(用于深色背景)。true变为白色(深色背景); false变为黑色(浅色背景)
        cutoutMode: Int
    ) {
        // isLightMode and cutoutMode are passed through unchanged, with true fixed as the third
        // argument.
        EnNotchUtil.setImmersiveMode(context, isLightMode, true, cutoutMode)
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(activity: Activity): Int {
        return EnStatusBarUtil.getStatusBarHeight(activity)
    }
}
