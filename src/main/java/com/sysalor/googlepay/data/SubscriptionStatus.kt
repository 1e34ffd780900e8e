/*
 * Holds one subscription status record that is both a Room row in table subscriptionstatus and a
 * Gson model. The alternate names in SerializedName let the same field parse from either of two
 * JSON keys, such as productId or product_id. Fields missing from the JSON keep their defaults:
 * notificationType -2, vipStatus VIP_STATUS_INVALID (unknown) and failCode -1.
 */
package com.sysalor.googlepay.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity(tableName = "subscriptionstatus")
class SubscriptionStatus : Serializable {
    /**
     * A key of 0 with autoGenerate makes Room assign a new row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var primaryKey = 0

    /**
     * 状态
     */
    @SerializedName(value = "responseCode", alternate = ["retCode"])
    var responseCode: Int = 0
    /**
     * 服务器时间
     */
    var serverTime: Long = 0

    /**
     * 商品类型
     */
    @SerializedName(value = "productType", alternate = ["product_type"])
    var productType = 0

    /**
     * 商品ID
     */
    @SerializedName(value = "productId", alternate = ["product_id"])
    var productId = ""

    /**
     * 过期日期
     */
    @SerializedName(value = "expiresDate", alternate = ["expires_date"])
    var expiresDate = ""
    /**
     * 订单ID
     */
    var orderId = ""
    /**
     * 购买时间
     */
    var purchaseTime: Long = 0
    /**
     * 订阅通知类型，-2 为未知状态，5 为账号保留状态
     */
    @SerializedName(value = "notificationType", alternate = ["notification_type"])
    var notificationType = -2
    /**
     * Unlike the annotated fields, this has no alternate JSON key.
     */
    var purchaseToken = ""
    /**
     * 0无效(VIP_STATUS_ERROR)，1有效(VIP_STATUS_AVAILABLE)，2未知(VIP_STATUS_INVALID)
     */
    @SerializedName(value = "vipStatus", alternate = ["vip_status"])
    var vipStatus = VIP_STATUS_INVALID
    /**
     * 错误码
     */
    @SerializedName(value = "failCode", alternate = ["failStatus"])
    var failCode = -1

    /**
     * 错误信息
     */
    @SerializedName(value = "message", alternate = ["retMsg"])
    var message = ""

    /**
     * 接口请求时间
     */
    var serverDate = ""
    /**
     * VIP_STATUS_INVALID means unknown rather than invalid; VIP_STATUS_ERROR is the invalid state.
     */
    companion object {
        /**
         * 成功
         */
        const val RET_CODE_SUCCESS = 1

        /**
         * vip无效
         */
        const val VIP_STATUS_ERROR = 0

        /**
         * vip有效
         */
        const val VIP_STATUS_AVAILABLE = 1

        /**
         * vip状态未知
         */
        const val VIP_STATUS_INVALID = 2

        /**
         * 失败
         */
        const val RET_CODE_FAIL = 0
    }

    /**
     * Only VIP_STATUS_AVAILABLE prints as 有效. For example, vipStatus 2 (unknown) prints 无效, the
     * same as 0. A notificationType of 5 prints 是 for the account-hold flag.
     */
    override fun toString(): String {
        return "商品id:" + productId + ", 订单id:" + orderId + ", vip状态:" + (if (vipStatus == VIP_STATUS_AVAILABLE) "有效" else "无效") +
                ", 账号保留状态:" + (if (notificationType == 5) "是" else "否") + " "

    }
}
