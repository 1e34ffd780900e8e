/*
 * Lists the six actions that can be taken on an AI music item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

enum class AiMusicFuncType {
    SAVE,
    RE_EDIT,
    SHARE,
    RENAME,
    REPORT,
    DELETE
}
