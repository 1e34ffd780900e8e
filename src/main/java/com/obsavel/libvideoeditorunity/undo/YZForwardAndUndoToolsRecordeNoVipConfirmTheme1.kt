/*
 * Predicate matching isPro entries, removed from the forward stack.
 */
package com.obsavel.libvideoeditorunity.undo

val YZForwardAndUndoToolsRecordeNoVipConfirmTheme1: ((item: YZForwardAndUndoToolsModel) -> Boolean) = { item: YZForwardAndUndoToolsModel -> item.isPro }
