/*
 * Writes a log line under a tag that defaults to billing. Because tag comes first, keeping the
 * default means calling log(msg = text).
 */
package com.sysalor.googlepay.util

import android.util.Log
import com.sysalor.googlepay.GoogleBilling

fun log(tag: String = "billing", msg: String) {
    // Logs only in debug mode, at error level like the library's other logs.
    if (GoogleBilling.debug) {
        Log.e(tag, msg)
    }
}
