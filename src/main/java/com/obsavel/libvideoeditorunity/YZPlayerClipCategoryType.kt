package com.obsavel.libvideoeditorunity

/**
 * Category of a custom lens clip; no category is defined yet, so clips hold null.
 */
enum class YZPlayerClipCategoryType
