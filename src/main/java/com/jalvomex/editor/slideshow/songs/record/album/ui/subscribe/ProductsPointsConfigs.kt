/*
 * Holds one points product, read from JSON through Gson field names, and turns its cycle length in
 * days into a display label. getPointsCycle needs a Context to resolve string resources. It
 * returns "-" unless both the point count and the cycle are positive.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.jalvomex.editor.slideshow.songs.record.album.R
import java.io.Serializable

data class ProductsPointsConfigs(
    @SerializedName("point_number")
    val pointNumber: Int = 0,
    @SerializedName("point_show_number")
    val pointShowNumber: Int = 0,
    @SerializedName("point_promo_number")
    val pointPromoNumber: Int = 0,
    @SerializedName("product_type")
    val productType: Int = 0,
    @SerializedName("vip_type")
    val vipType: Int = 0,
    @SerializedName("product_id")
    val productId: String = "",
    @SerializedName("point_cycle_day")
    val pointCycleDay: Int = 0,
    @SerializedName("is_subscribe")
    val isSubscribe: Int = 0
) : Serializable {
    companion object {
        private const val DAILY_CYCLE = 1
        private const val WEEKLY_CYCLE = 7
        private const val MONTHLY_CYCLE = 30
        private const val YEARLY_CYCLE = 365
    }

    fun getPointsCycle(context: Context): String {
        return if (pointNumber > 0 && pointCycleDay > 0) {
            when (pointCycleDay) {
                DAILY_CYCLE -> context.getString(R.string.fp617_daily)
                WEEKLY_CYCLE -> context.getString(R.string.fp617)
                MONTHLY_CYCLE -> context.getString(R.string.fp618)
                YEARLY_CYCLE -> context.getString(R.string.fp619)
                in 366..Int.MAX_VALUE -> context.getString(R.string.fp620)
                else -> context.getString(R.string.fp621, pointCycleDay.toString())
            }
        } else "-"
    }
}
