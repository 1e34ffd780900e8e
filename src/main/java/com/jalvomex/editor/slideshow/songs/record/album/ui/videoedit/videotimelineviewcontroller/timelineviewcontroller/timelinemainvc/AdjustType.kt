/*
 * Pairs each adjustment with a getter and a setter lambda over one YZPlayerClip property. Callers
 * can then read or write any adjustment through its enum value without branching on the type. Each
 * constant touches exactly one clip property and holds no state of its own.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip

// Enum defining the 8 adjustment types
enum class AdjustType(
    val getClipValue: (YZPlayerClip) -> Float,
    val setClipValue: (YZPlayerClip, Float) -> Unit
) {
    /**
     * Brightness reads and writes the clip's luminance property; there is no property named
     * brightness.
     */
    BRIGHTNESS(
        getClipValue = { it.luminance },
        setClipValue = { clip, value -> clip.luminance = value }

    ),

    CONTRAST(
        getClipValue = { it.contrast },
        setClipValue = { clip, value -> clip.contrast = value }
    ),

    SATURATION(
        getClipValue = { it.saturation },
        setClipValue = { clip, value -> clip.saturation = value }
    ),
    SHARPNESS(
        getClipValue = { it.sharpness },
        setClipValue = { clip, value -> clip.sharpness = value }
    ),
    TEMPERATURE(
        getClipValue = { it.temperature },
        setClipValue = { clip, value -> clip.temperature = value }
    ),
    HUE(
        getClipValue = { it.hue },
        setClipValue = { clip, value -> clip.hue = value }
    ),
    HIGHLIGHT(
        getClipValue = { it.highlight },
        setClipValue = { clip, value -> clip.highlight = value }
    ),
    VIGNETTE(
        getClipValue = { it.vignette },
        setClipValue = { clip, value -> clip.vignette = value }
    )
}
