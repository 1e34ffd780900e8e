/*
 * Predicate matching ClipAdjust entries, used to filter the forward stack.
 */
package com.obsavel.libvideoeditorunity.undo

val YZForwardAndUndoToolsRecordeNoVipCancelAdjust1: ((item: YZForwardAndUndoToolsModel) -> Boolean) = { item: YZForwardAndUndoToolsModel -> item.toolsType == YZForwardAndUndoToolsType.ClipAdjust }
