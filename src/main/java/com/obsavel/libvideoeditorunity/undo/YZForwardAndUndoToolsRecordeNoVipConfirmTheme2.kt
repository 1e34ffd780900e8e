/*
 * Predicate matching isPro entries, removed from the undo stack.
 */
package com.obsavel.libvideoeditorunity.undo

val YZForwardAndUndoToolsRecordeNoVipConfirmTheme2: ((item: YZForwardAndUndoToolsModel) -> Boolean) = { item: YZForwardAndUndoToolsModel -> item.isPro }
