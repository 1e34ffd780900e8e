package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

/**
 * Plain const Ints, so they work directly as when branch labels; values run 1402 to 1407.
 */
object ErrorCode {
    // Points system error codes
    const val POINTS_USE_DAILY_LIMIT = 1402           // 当天使用次数超过上限
    const val POINTS_SYSTEM_CONFIG_ERROR = 1403       // 积分系统配置异常
    const val POINTS_USER_NOT_EXIST = 1404            // 用户信息不存在
    const val POINTS_SYSTEM_NOT_EXIST = 1405          // 该积分系统不存在
    const val INSUFFICIENT_POINTS = 1406              // 积分余额不足
    const val POINTS_VERSION_TOO_LOW = 1407           // APP版本过低，请更新
}
