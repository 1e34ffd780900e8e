/*
 * Three actions on a draft video: rename, duplicate or delete.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

enum class DraftVideoFuncType {
    RENAME,
    DUPLICATE,
    DELETE,
}
