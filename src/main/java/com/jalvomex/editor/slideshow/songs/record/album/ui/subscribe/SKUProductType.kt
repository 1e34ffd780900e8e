/*
 * Maps integer product type codes to billing periods. Each period gets a Chinese event label and
 * an English Firebase tracking key, and unknown codes fall back to DAY.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

/**
 * SKU商品类型枚举
 */
enum class SKUProductType(val value: Int) {
    DAY(0),
    WEEK(1),
    MONTH(2),
    YEAR(3),
    FOREVER(4);

    companion object {
        /**
         * 根据值获取对应的枚举类型，找不到时返回DAY
         */
        fun fromValue(value: Int): SKUProductType {
            // Searches the entries one by one. A code such as 9 matches nothing and yields DAY, so
            // its Firebase key becomes "daily".
            return entries.find { it.value == value } ?: DAY
        }

        /**
         * 获取Firebase埋点的key名称
         */
        fun getFirebaseKey(value: Int): String {
            return fromValue(value).getFirebaseKey()
        }
    }

    /**
     * 获取对应的事件名称
     */
    fun getEventName(): String {
        return when (this) {
            DAY -> "天"
            WEEK -> "周"
            MONTH -> "月"
            YEAR -> "年"
            FOREVER -> "永久"
        }
    }

    /**
     * 获取Firebase埋点的key名称
     */
    fun getFirebaseKey(): String {
        return when (this) {
            DAY -> "daily"
            WEEK -> "weekly"
            MONTH -> "monthly"
            YEAR -> "yearly"
            FOREVER -> "lifely"
        }
    }
}
