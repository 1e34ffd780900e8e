/*
 * Serializable result holding a return code, message, token and balance threshold.
 */
package com.sysalor.googlepay.data

import java.io.Serializable

data class AutoPayStatus(
    val retCode: Int,
    val retMsg: String,
    val token: String = "",
    val balanceThreshold: Int = 0,
) : Serializable
