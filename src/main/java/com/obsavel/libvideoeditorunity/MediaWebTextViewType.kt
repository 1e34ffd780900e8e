/*
 * Holds the sticker kind; Unknow covers a sticker that is neither kind.
 */
package com.obsavel.libvideoeditorunity

/**
 * Kind of a web text sticker: region (with its h5 touch areas) or single (one whole image).
 */
enum class MediaWebTextViewType {
    Unknow,
    Region,
    Single,
}
