/*
 * Wraps one private SharedPreferences file in typed get and set helpers that swallow exceptions,
 * and builds named app flags on top of them. Each setter writes with apply() and ignores any
 * failure. Each getter falls back to its default when the key is missing or an exception is
 * thrown. Boolean flags and date strings map one property to one key. Task statuses share a key
 * prefix plus a task link and store a string that is turned into 0, 1 or 2 on read. Sign-in checks
 * compare a stored UTC day string with today's.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp

import android.content.Context
import android.content.SharedPreferences
import com.jalvomex.editor.slideshow.songs.record.album.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object SPUtil {
    /**
     * Resolved on every access through App.get(), so nothing is cached here and each call asks the
     * platform for the "Filmix" file in private mode.
     */
    private val sp: SharedPreferences
        get() {
            val context = App.get()
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }

    /**
     * apply() queues the disk write asynchronously, but a later getSP in the same process already
     * sees the new value; any exception is dropped and the value is simply not stored.
     */
    fun setSP(key: String, value: Boolean) {
        try {
            sp.edit().putBoolean(key, value).apply()
        } catch (_: Exception) {
        }
    }

    fun setSP(key: String, value: Int) {
        try {
            sp.edit().putInt(key, value).apply()
        } catch (_: Exception) {
        }
    }

    fun setSP(key: String, value: Long) {
        try {
            sp.edit().putLong(key, value).apply()
        } catch (_: Exception) {
        }
    }

    fun setSP(key: String, value: Float) {
        try {
            sp.edit().putFloat(key, value).apply()
        } catch (_: Exception) {
        }
    }

    fun setSP(key: String, value: String) {
        try {
            sp.edit().putString(key, value).apply()
        } catch (_: Exception) {
        }
    }

    /**
     * If the key holds another type, SharedPreferences throws ClassCastException, which lands in
     * the catch and yields defaultValue; a key stored as Int and read here with default false
     * returns false.
     */
    fun getSP(key: String, defaultValue: Boolean): Boolean {
        return try {
            val value: Boolean = sp.getBoolean(key, defaultValue)
            value
        } catch (_: Exception) {
            defaultValue
        }
    }

    fun getSP(key: String, defaultValue: Int): Int {
        return try {
            sp.getInt(key, defaultValue)
        } catch (_: Exception) {
            defaultValue
        }
    }

    fun getSP(key: String, defaultValue: Long): Long {
        return try {
            sp.getLong(key, defaultValue)
        } catch (_: Exception) {
            defaultValue
        }
    }

    fun getSP(key: String, defaultValue: Float): Float {
        return try {
            sp.getFloat(key, defaultValue)
        } catch (_: Exception) {
            defaultValue
        }
    }

    /**
     * 获取 String 类型的 SharedPreferences 值
     */
    fun getSP(key: String, defaultValue: String): String {
        return try {
            // The elvis keeps the non-null String return even if the platform hands back null.
            sp.getString(key, defaultValue) ?: defaultValue
        } catch (_: Exception) {
            defaultValue
        }
    }

    /**
     * 删除指定 key 的 SharedPreferences 值
     */
    fun removeSP(key: String) {
        try {
            sp.edit().remove(key).apply()
        } catch (_: Exception) {
        }
    }

    /**
     * Removes every key in the file, including all flags, sign-in dates and task statuses below.
     */
    fun clear() {
        try {
            sp.edit().clear().apply()
        } catch (_: Exception) {
        }
    }

    /**
     * 是否已展示 MagicFx 课程
     */
    var alreadyShowMagicFxCourse: Boolean
        get() = getSP(KEY_ALREADY_SHOW_MAGIC_FX_COURSE, false)
        set(value) = setSP(KEY_ALREADY_SHOW_MAGIC_FX_COURSE, value)

    var alreadyShowAiMusicGuide: Boolean
        get() = getSP(KEY_ALREADY_SHOW_AI_MUSIC_GUIDE, false)
        set(value) = setSP(KEY_ALREADY_SHOW_AI_MUSIC_GUIDE, value)

    var needShowMagicfx: Boolean
        get() = getSP(KEY_NEED_SHOW_MAGICFX, false)
        set(value) = setSP(KEY_NEED_SHOW_MAGICFX, value)

    var alreadyShowFrameGuide: Boolean
        get() = getSP(KEY_ALREADY_SHOW_FRAME_GUIDE, false)
        set(value) = setSP(KEY_ALREADY_SHOW_FRAME_GUIDE, value)

    var alreadyShowBlendingGuide: Boolean
        get() = getSP(KEY_ALREADY_SHOW_BLENDING_GUIDE, false)
        set(value) = setSP(KEY_ALREADY_SHOW_BLENDING_GUIDE, value)

    var alreadyShowSwapFaceGuide: Boolean
        get() = getSP(KEY_ALREADY_SHOW_SWAP_FACE_GUIDE, false)
        set(value) = setSP(KEY_ALREADY_SHOW_SWAP_FACE_GUIDE, value)

    var alreadyShowTipComeInFrameCropPage: Boolean
        get() = getSP(KEY_ALREADY_SHOW_TIP_IN_FRAME_CROP, false)
        set(value) = setSP(KEY_ALREADY_SHOW_TIP_IN_FRAME_CROP, value)

    /**
     * An empty string means no date has been stored yet.
     */
    var tipNewVersionDate: String
        get() = getSP(KEY_TIP_NEW_VERSION_DATE, "")
        set(value) = setSP(KEY_TIP_NEW_VERSION_DATE, value)

    fun getSignInDate(): String = getSP(KEY_SIGN_IN_DATE, "")
    fun setSignInDate(value: String) = setSP(KEY_SIGN_IN_DATE, value)

    var signInSuccessDate: String
        get() = getSP(KEY_SIGN_IN_SUCCESS_DATE, "")
        set(value) = setSP(KEY_SIGN_IN_SUCCESS_DATE, value)

    /**
     * Formats today in UTC with Locale.US so the digits stay ASCII and match what
     * markSignedInToday wrote. The day rolls over at UTC midnight, so at 20:00 local time in UTC-5
     * it is already the next day here. An empty stored value never equals a formatted date, so a
     * fresh install reads false.
     */
    fun isSignedInToday(): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val currentDate = sdf.format(Date())
        return signInSuccessDate == currentDate
    }

    /**
     * Uses the same pattern, locale and time zone as isSignedInToday; changing one without the
     * other would make that comparison fail.
     */
    fun markSignedInToday() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val currentDate = sdf.format(Date())
        signInSuccessDate = currentDate
    }

    var alreadyAgreeDisclaimers: Boolean
        get() = getSP(KEY_ALREADY_AGREE_DISCLAIMERS, false)
        set(value) = setSP(KEY_ALREADY_AGREE_DISCLAIMERS, value)

    const val KEY_NOTIFICATION_CLICKED: String = "notification_clicked_by_user"

    private const val SP_NAME: String = "Filmix"
    private const val KEY_ALREADY_SHOW_MAGIC_FX_COURSE: String = "Need_Show_MagicFx_Course"
    private const val KEY_ALREADY_SHOW_AI_MUSIC_GUIDE: String = "Already_Show_AiMusic_Guide"
    private const val KEY_NEED_SHOW_MAGICFX: String = "Need_Show_Magicfx"
    private const val KEY_ALREADY_SHOW_FRAME_GUIDE: String = "Already_Show_Frame_Guide"
    private const val KEY_ALREADY_SHOW_BLENDING_GUIDE: String = "Already_Show_Blending_Guide"
    private const val KEY_ALREADY_SHOW_SWAP_FACE_GUIDE: String = "Already_Show_Swap_Face_Guide"
    private const val KEY_ALREADY_SHOW_TIP_IN_FRAME_CROP: String = "Already_Show_Tip_In_Frame_Crop"
    private const val KEY_TIP_NEW_VERSION_DATE: String = "VD_Tip_New_Version_Date"
    private const val KEY_SIGN_IN_DATE: String = "VD_Sign_In_Date"
    private const val KEY_SIGN_IN_SUCCESS_DATE: String = "VD_Sign_In_Success_Date"
    private const val KEY_ALREADY_AGREE_DISCLAIMERS = "VD_Already_Agree_Disclaimers"

    // 任务状态相关常量
    private const val KEY_TASK_STATUS_PREFIX = "VD_Task_Status_"
    private const val USER_POINTS_TASK_STATUS_NONE = "UserPointsTaskStatusNone"
    private const val USER_POINTS_TASK_STATUS_CLAIM = "UserPointsTaskStatusClaim"
    private const val USER_POINTS_TASK_STATUS_COMPLETE = "UserPointsTaskStatusComplete"

    /**
     * 获取指定任务的状态
     * @param taskLink 任务的唯一标识
     * @return 任务状态（0: None, 1: Claim, 2: Complete）
     */
    fun getUserPointsTaskStatus(taskLink: String): Int {
        // The key is the prefix plus the link, so "share_app" is read from
        // "VD_Task_Status_share_app"; a missing key reads the NONE string and returns 0.
        val statusString =
            getSP(KEY_TASK_STATUS_PREFIX + taskLink, USER_POINTS_TASK_STATUS_NONE)
        return getTaskStatusFromString(statusString)
    }

    /**
     * 设置指定任务的状态
     * @param taskLink 任务的唯一标识
     * @param status 要设置的任务状态字符串
     */
    fun setUserPointsTaskStatus(taskLink: String, status: String) {
        // Stores the string as given without checking it, so any value other than the claim or
        // complete strings reads back as 0.
        setSP(KEY_TASK_STATUS_PREFIX + taskLink, status)
    }

    /**
     * 设置指定任务的状态
     * @param taskLink 任务的唯一标识
     * @param statusInt 要设置的任务状态（0: None, 1: Claim, 2: Complete）
     */
    fun setUserPointsTaskStatus(taskLink: String, statusInt: Int) {
        // Unknown integers collapse to NONE, so setting 5 or -1 stores the NONE string and reads
        // back as 0.
        val statusString = when (statusInt) {
            1 -> USER_POINTS_TASK_STATUS_CLAIM
            2 -> USER_POINTS_TASK_STATUS_COMPLETE
            else -> USER_POINTS_TASK_STATUS_NONE
        }
        setSP(KEY_TASK_STATUS_PREFIX + taskLink, statusString)
    }

    /**
     * 将字符串状态转换为整型状态
     * @param statusString 字符串形式的任务状态
     * @return 整型形式的任务状态
     */
    private fun getTaskStatusFromString(statusString: String): Int {
        // Inverse of the mapping in the Int setter; the two must change together, or a stored
        // status would read back as a different number.
        return when (statusString) {
            USER_POINTS_TASK_STATUS_CLAIM -> 1
            USER_POINTS_TASK_STATUS_COMPLETE -> 2
            else -> 0 // Default to NONE
        }
    }

    /**
     * 标记任务为可领取
     * @param taskLink 任务的唯一标识
     */
    fun markTaskAsClaimable(taskLink: String) {
        setUserPointsTaskStatus(taskLink, USER_POINTS_TASK_STATUS_CLAIM)
    }

    /**
     * 标记任务为已完成
     * @param taskLink 任务的唯一标识
     */
    fun markTaskAsCompleted(taskLink: String) {
        setUserPointsTaskStatus(taskLink, USER_POINTS_TASK_STATUS_COMPLETE)
    }

    /**
     * 重置任务状态为初始状态
     * @param taskLink 任务的唯一标识
     */
    fun resetTaskStatus(taskLink: String) {
        setUserPointsTaskStatus(taskLink, USER_POINTS_TASK_STATUS_NONE)
    }

    /**
     * 检查是否有可领取的任务
     * @return true 如果存在可领取的任务，否则 false
     */
    fun hasClaimableTask(): Boolean {
        // Only these three links are checked, so a task stored under any other link never makes
        // this true; any stops at the first link whose status is 1.
        val taskLinks = listOf("share_app", "review_app", "use_notifications")
        return taskLinks.any { taskLink ->
            getUserPointsTaskStatus(taskLink) == 1
        }
    }
}
