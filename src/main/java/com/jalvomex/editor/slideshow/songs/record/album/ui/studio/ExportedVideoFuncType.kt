/*
 * Three actions on an exported video: share, rename or delete.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

enum class ExportedVideoFuncType {
    SHARE,
    RENAME,
    DELETE,
}
