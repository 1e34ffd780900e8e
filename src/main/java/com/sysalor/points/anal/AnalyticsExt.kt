/*
 * Joins the event parts with underscores, so ("a", "b", "c") becomes "a_b_c", and passes the
 * result to the registered IAnalytics; nothing is sent when none is set.
 */
package com.sysalor.points.anal

import com.sysalor.points.PointsLib

/**
 * 事件统计
 */
fun analysis(vararg events: String) {
    val sb = StringBuilder()
    for (i in events.indices) {
        if (i != events.size - 1) {
            sb.append(events[i]).append("_")
        } else {
            sb.append(events[i])
        }
    }
    PointsLib.getAnalytics()?.apply {
        this.analysis(sb.toString())
    }
}
