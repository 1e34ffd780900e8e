/*
 * Serializable result holding an integer error type and text, both defaulted.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class GeminiInsightResponseData(
    val errorType: Int = 0,
    val resultText: String = "",
): Serializable
