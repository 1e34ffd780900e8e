/*
 * Describes how products are grouped. Implementers must supply the product maps and the strategy
 * lookup by key. Every type check defaults to false, so an implementer overrides only the
 * categories it uses.
 */
package com.sysalor.googlepay.interfaces

import java.util.concurrent.ConcurrentHashMap

interface IStrategy {
    fun products(): ConcurrentHashMap<String, Pair<String, String>>

    fun productStrategyMap(): ConcurrentHashMap<String, Pair<String, String>>

    fun productStrategy(key: String): Pair<String, String>?

    // 是否消耗型
    fun isConsumableProduct(productId: String): Boolean {
        return false
    }

    fun isAtuProduct(productId: String): Boolean = false

    // 是否是非消耗型
    fun isNonConsumableProduct(productId: String): Boolean {
        return false
    }

    // 是否是SVIP
    fun isSvipProduct(productId: String): Boolean {
        return false
    }
}
