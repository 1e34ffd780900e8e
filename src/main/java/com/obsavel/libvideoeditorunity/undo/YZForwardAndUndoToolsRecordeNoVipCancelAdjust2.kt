/*
 * Predicate matching ClipAdjust entries, used to filter the undo stack.
 */
package com.obsavel.libvideoeditorunity.undo

val YZForwardAndUndoToolsRecordeNoVipCancelAdjust2: ((item: YZForwardAndUndoToolsModel) -> Boolean) = { item: YZForwardAndUndoToolsModel -> item.toolsType == YZForwardAndUndoToolsType.ClipAdjust }
