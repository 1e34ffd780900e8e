/*
 * Holds the key names for values kept in the "Points" shared preferences through SPUtil: point
 * IDs, binding state, order lists, registration tips and cached configs. Each constant is a plain
 * string, so two constants with equal text would share one stored value.
 */
package com.sysalor.points.utils

object SPKeys {
    /**
     * 存储pointId
     */
    const val POINT_ID = "point_id"

    /**
     * 被动点金id
     */
    const val PASSIVE_POINT_ID = "passive_point_id"

    /**
     * 被动点金包类型
     */
    const val PASSIVE_PKG_TYPE = "passive_pkg_type"

    /**
     * 是否已执行换绑操作
     */
    const val IS_DO_CHANGE_BINDING_02 = "is_do_change_binding_02"

    /**
     * 谷歌订单列表
     */
    const val GOOGLE_PAY_ORDER_LIST = "google_pay_order_list"

    /**
     * 点金注册提示
     */
    const val POINT_REGISTER_TIP = "point_register_tip"

    /**
     * 点金过期时间
     */
    const val POINT_REGISTER_EXPIRES_DAY = "point_register_expires_day"

    /**
     * 存储功能配置列表
     */
    const val FUNCTION_CONFIGS = "function_configs"

    /**
     * 存储商品配置列表
     */
    const val PRODUCT_CONFIGS = "product_configs"

    /**
     * 存储网页商品配置列表
     */
    const val WEB_PRODUCT_CONFIGS = "web_product_configs"

    /**
     * 存储购买记录上报
     */
    const val PURCHASE_HISTORY_REPORT = "purchase_history_report"
    /**
     * A separate key from PURCHASE_HISTORY_REPORT; a value stored under one cannot be read through
     * the other.
     */
    const val PURCHASE_HISTORY_REPORT_NEW = "purchase_history_report_new"
}
