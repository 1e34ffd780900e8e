/*
 * Declares an analytics callback for a plain event or an event with JSON properties.
 */
package com.sysalor.aiservice.anal

import android.content.Context
import org.json.JSONObject

interface IAnalytics {
    fun analysis(context: Context, event: String)
    fun ssAnalysis(context: Context, event: String, property: JSONObject)
}
