/*
 * Builds and caches the billing product table that a billing library reads through the IStrategy
 * interface. products() loads a flat JSON object of product keys from a Firebase Remote Config
 * value, falling back to the bundled asset payment/Strategy.json. It then adds credit-pack entries
 * taken from the PointsManager one-time product JSON. Each entry maps a key to a Pair of the
 * configured value and a product type, "inapp" or "subs". productStrategyMap() and
 * productStrategy() rebuild the shared strategyMap on demand when it is empty, while the
 * consumable checks look only at substrings of the product ID.
 */
package com.jalvomex.editor.slideshow.songs.record.album.pay.google

import android.content.Context
import com.sysalor.googlepay.interfaces.IStrategy
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import timber.log.Timber

class ProductStrategy : IStrategy {
    companion object {
        // 大促支付 ID 配置 key
        const val IS_SALE = "is_sale"

        // 启动引导支付 ID 配置 key
        const val FIRST_OPEN_GUIDE_APP_PAY_ID: String = "first_open_guide_app_pay_id"

        const val DETAINMANT_GUIDE_APP_PAY_ID: String = "detainmant_guide_app_pay_id"

        const val FIRST_OPEN_FIRST_PAYMENT_ITEM: String = "first_open_first_app_pay_id"
        const val FIRST_OPEN_SECOND_PAYMENT_ITEM: String = "first_open_second_app_pay_id"
        const val FIRST_OPEN_THIRD_PAYMENT_ITEM: String = "first_open_third_app_pay_id"

        // 设置页面支付 ID 配置 key
        const val SETTING_PAYMENT_PAY_ID = "setting_payment_pay_id"

        // 引导页面支付失败 ID 配置 key
        const val PAYMENT_FAIL_GUIDE_APP_PAY_ID: String = "payment_fail_guide_app_pay_id"
        const val VIP_FIRST_PAYMENT_ITEM: String = "first_payment_item"
        const val VIP_SECOND_PAYMENT_ITEM: String = "second_payment_item"
        const val VIP_THIRD_PAYMENT_ITEM: String = "third_payment_item"
        const val VIP_LIFETIME_PAYMENT_ITEM: String = "vip_lifetime_payment_item"
        const val VIP_GUIDE: String = "Guide_VIP"
        const val FIRST_OPEN_GUIDE_PAYMENT_ITEM = "first_open_guide_app_pay_id"

        // 积分包商品 ID 前缀
        const val CREDITS_PACK_PREFIX = "credits_pack"

        /**
         * Double-checked locking: the volatile field lets the unsynchronized first check see a
         * fully published instance, and the second check inside the lock stops two threads from
         * each creating one.
         */
        @Volatile
        private var instance: ProductStrategy? = null
        fun getInstance(): ProductStrategy {
            if (null != instance) {
                return instance!!
            }
            synchronized(this) {
                if (null == instance) {
                    instance = ProductStrategy()
                }
                return instance!!
            }
        }
    }

    /**
     * Shared table keyed by product key, holding the configured value first and the product type
     * second; only products() fills it.
     */
    private val strategyMap = ConcurrentHashMap<String, Pair<String, String>>()

    /**
     * Rebuilds the table from scratch on every call, so a changed Remote Config value takes effect
     * the next time this runs.
     */
    override fun products(): ConcurrentHashMap<String, Pair<String, String>> {
        // 优先从 Firebase 读取支付策略（可能是 JSON 字符串或其他格式）
        var strategy = FirebaseRemoteConfig.getInstance().getString("Configure_payment_ID_by_country_5")
        if (strategy.isNotEmpty()) {
            Timber.tag("billing").e("使用 Firebase 支付策略 - strategy: $strategy")
        }

        // 如果 Firebase 没有配置，从 assets 读取本地 JSON
        if (strategy.isEmpty()) {
            // A missing or unreadable asset yields "{}", which parses to no entries rather than
            // throwing.
            strategy = getAssetsFile(App.get(), "payment/Strategy.json")
            Timber.tag("billing").e("使用本地支付策略 - strategy: $strategy")
        }

        // 清空旧的 map
        strategyMap.clear()

        // 解析 JSON 策略配置
        try {
            // A malformed string throws here and is caught below. Entries added before a later
            // failure stay in the map, and the credit-pack block still runs.
            val jsonStrategy = JSONObject(strategy)
            val iterator = jsonStrategy.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = jsonStrategy.getString(key)
                // Keys with an empty value are left out, so productStrategy returns null for them.
                if(value.isEmpty()){
                    continue
                }
                // 简单的类型判断：包含 "vip_lifetime" 的为一次性商品，其他为订阅
                val productType = if (key.contains("vip_lifetime")) {
                    "inapp"
                } else {
                    "subs"
                }
                // For example "vip_lifetime_payment_item" becomes an "inapp" entry while
                // "first_payment_item" becomes "subs".
                strategyMap[key] = Pair(value, productType)
            }
        } catch (e: Exception) {
            Timber.tag("billing").e(e, "解析支付策略失败")
        }

        // --------------------------------------------------------- 积分包支付策略(PointsManager)
        // 从 PointsManager 获取一次性商品支付策略（积分包）
        try {
            val oneTimeProductStrategy = PointsManager.getInstance().getOneTimeProductStrategy()

            if (oneTimeProductStrategy.isNotEmpty()) {
                val jsonObject = JSONObject(oneTimeProductStrategy)
                val keys = jsonObject.keys()

                while (keys.hasNext()) {
                    val key = keys.next()

                    // 只处理 "option*" 开头的配置项
                    if (key.startsWith("option")) {
                        // Non-object option values and options without payment_options are
                        // skipped.
                        val option = jsonObject.optJSONObject(key) ?: continue
                        val paymentOptions = option.optString("payment_options", "")

                        if (paymentOptions.isEmpty()) {
                            continue
                        }

                        // 积分数量
                        val countValue = option.optInt("count", 0)

                        // 积分包商品 ID: credits_pack + 数量
                        if (countValue > 0) {
                            // For example an option with count 100 yields the key
                            // "credits_pack100", and with a guide_payment also
                            // "credits_pack100_guide". A zero or missing count adds nothing.
                            val productId = CREDITS_PACK_PREFIX + countValue
                            strategyMap[productId] = Pair(paymentOptions, "inapp")
                            Timber.tag("billing").d("添加积分包商品: $productId -> $paymentOptions")

                            // 如果有 guide_payment，也添加到 strategyMap
                            val guidePayment = option.optString("guide_payment", "")
                            if (guidePayment.isNotEmpty()) {
                                val guideProductId = "$CREDITS_PACK_PREFIX${countValue}_guide"
                                strategyMap[guideProductId] = Pair(guidePayment, "inapp")
                                Timber.tag("billing").d("添加引导积分包商品: $guideProductId -> $guidePayment")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag("billing").e(e, "解析一次性支付策略失败")
        }

        return strategyMap
    }

    override fun productStrategyMap(): ConcurrentHashMap<String, Pair<String, String>> {
        // An empty table triggers a rebuild. If both sources yield no entries, every call repeats
        // the full read and parse.
        if (strategyMap.isEmpty()) {
            return products()
        }
        return strategyMap
    }

    override fun productStrategy(key: String): Pair<String, String>? {
        val map = productStrategyMap()
        return if (map.containsKey(key)) map[key] else null
    }

    /**
     * Matches a substring anywhere in the ID, so an ID containing both "lifetime" and "credits"
     * counts as both non-consumable and consumable.
     */
    override fun isNonConsumableProduct(productId: String): Boolean {
        return productId.contains("permanent") || productId.contains("lifetime")
    }

    override fun isConsumableProduct(productId: String): Boolean {
        return productId.contains("credits") || productId.contains("point")
    }

    /**
     * 读取 assets 文件内容
     */
    private fun getAssetsFile(context: Context, fileName: String): String {
        // The stream is closed by use. Any failure, including a missing file, is logged and
        // replaced by an empty JSON object.
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Timber.tag("billing").e(e, "读取 assets 文件失败: $fileName")
            "{}"
        }
    }
}
