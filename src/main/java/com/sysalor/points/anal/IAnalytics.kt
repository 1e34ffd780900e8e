/*
 * Sink that receives one already joined event name per call.
 */
package com.sysalor.points.anal

interface IAnalytics {
    fun analysis(event: String)
}
