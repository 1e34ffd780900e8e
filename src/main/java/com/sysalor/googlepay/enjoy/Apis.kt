/*
 * Holds the billing server's base URLs and endpoint paths. BASE_URL chooses the sandbox or
 * production root from GoogleBilling.debug each time it is read and passes it through
 * ServerSetting.url. Callers append the path constants to that root.
 */
package com.sysalor.googlepay.enjoy

import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting
import com.sysalor.googlepay.GoogleBilling

object Apis {
    // 沙盒接口地址
    const val BASE_URL_DEBUG = "https://sit-buy.billing.example/zone/1.0.1/"

    // 正式环境接口地址
    const val BASE_URL_RELEASE = "https://buy.billing.example/zone/1.0.1/"
    val BASE_URL get() = ServerSetting.url(if (GoogleBilling.debug) BASE_URL_DEBUG else BASE_URL_RELEASE)

    // 查询自动支付阈值
    const val AUTO_PAY_THRESHOLD_QUERY = "googlePay/getAutoPayPurchaseThreshold.html"

    // 触发自动支付
    const val AUTO_PAY_TRIGGER = "googlePay/autoPayPurchaseTrigger.html"

    // 校验VIP订阅状态
    const val SUBSCRIPTION_STATUS = "googlePay/verifyPurchaseVip.html"
}
