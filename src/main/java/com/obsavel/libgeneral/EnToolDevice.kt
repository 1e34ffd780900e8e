/*
 * Reports build and locale facts about the running device, and caches the host app's package name,
 * version code and version name. The hardware and system getters read android.os.Build or the
 * default Locale on every access and keep no state. The three app getters share one lazy load.
 * Whichever one is called while its field still holds the empty or zero default runs
 * getPackageInfo, which fills all three fields from the PackageManager. Later calls then return
 * the cached values.
 */
package com.obsavel.libgeneral

import android.content.Context
import android.os.Build
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.EnToolLog
import com.obsavel.libgeneral.log.LogCategory
import java.util.Locale

/**
 * @Description  android设备硬件信息包含硬件、软件等信息
 *
 * @Note 注意，这里还包括了APP的版本号的代码
 */
object EnToolDevice : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_DEVICE
    }

    /**
     * 获得设备型号
     */
    val model: String
        get() {
            return android.os.Build.MODEL
        }

    /**
     * 获得设备硬件标识
     */
    val deviceInfo: String
        get() {
            // Brand and hardware name are concatenated with no separator between them.
            return Build.BRAND + android.os.Build.HARDWARE //设备硬件标识
        }

    /**
     * 获得设备品牌
     */
    val brand: String
        get() {
            return android.os.Build.BRAND
        }

    /**
     * 返回设备主板名
     */
    val board: String
        get() {
            return android.os.Build.BOARD
        }

    /**
     * 获得设备支持的abi
     */
    @get:JvmName("getCPU_ABI")
    val cpuAbi: Array<String>
        get() {
            return android.os.Build.SUPPORTED_ABIS
        }

    /**
     * 获得系统版本号
     */
    val osVersion: String
        get() {
            return Build.VERSION.RELEASE
        }

    /**
     * 获得系统sdk版本
     */
    val sdkVersion: Int
        get() {
            return Build.VERSION.SDK_INT
        }

    /**
     * 获得系统语言
     */
    val language: String
        get() {
            val l = Locale.getDefault()
            return l.language
        }

    /**
     * 代码获取  PackageName
     */
    private var packageName: String = ""

    /**
     * 代码获取  versionCode
     */
    private var versionCode: Long = 0

    /**
     * 代码获取  versionName
     */
    private var versionName: String = ""

    /**
     * 获取应用版本信息
     */
    private fun getPackageInfo(context: Context) {
        try {
            packageName = context.packageName
            val pm = context.packageManager
            val pi = pm.getPackageInfo(packageName, 0)

            // Below API 28 only the int versionCode exists. From 28 on, longVersionCode also
            // carries the major version in its upper 32 bits.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                versionCode = pi.versionCode.toLong()
            } else {
                versionCode = pi.longVersionCode
            }

            versionName = pi.versionName
        } catch (e: Exception) {
            // Any field not yet assigned before the failure keeps its default, so the matching
            // getter tries the lookup again on its next call.
            e.printStackTrace()
            EnToolLog.e(getLogCategory(), "error:" + e.message)
        }

    }

    fun getVersionCode(context: Context): Long {
        // Zero marks the field as not loaded, so a reported version code of 0 is looked up again
        // on each call.
        if (versionCode == 0.toLong()) {
            getPackageInfo(context)
        }
        return versionCode
    }

    fun getVersionName(context: Context): String {
        if (versionName == "") {
            getPackageInfo(context)
        }
        return versionName
    }

    fun getPackageName(context: Context): String {
        if (packageName == "") {
            getPackageInfo(context)
        }
        return packageName
    }

}
