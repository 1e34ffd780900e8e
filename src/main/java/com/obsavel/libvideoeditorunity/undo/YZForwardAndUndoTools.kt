package com.obsavel.libvideoeditorunity.undo

/**
 * 多步撤销重做内容通知
 */
const val kNotificationForwardOrUndo = "kNotificationForwardOrUndo"
/**
 * Keys telling whether a kNotificationForwardOrUndo event is a forward step or an undo step.
 */
const val kNotificationKeyForward = "kNotificationKeyForward"
const val kNotificationKeyUndo = "kNotificationKeyUndo"
