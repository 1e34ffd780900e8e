package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip

// Enum defining the 8 adjustment types
enum class AdjustType(
    val getClipValue: (YZPlayerClip) -> Float,
    val setClipValue: (YZPlayerClip, Float) -> Unit
) {
    /**
     * Each constant pairs a getter and a setter on YZPlayerClip, so callers can read or write any
     * adjustment through the same two lambdas. BRIGHTNESS is stored in the clip's luminance field.
     */
    BRIGHTNESS(
        getClipValue = { it.getLuminance() },
        setClipValue = { clip, value -> clip.setLuminance(value) }

    ),

    CONTRAST(
        getClipValue = { it.getContrast() },
        setClipValue = { clip, value -> clip.setContrast(value) }
    ),

    SATURATION(
        getClipValue = { it.getSaturation() },
        setClipValue = { clip, value -> clip.setSaturation(value) }
    ),
    SHARPNESS(
        getClipValue = { it.getSharpness() },
        setClipValue = { clip, value -> clip.setSharpness(value) }
    ),
    TEMPERATURE(
        getClipValue = { it.getTemperature() },
        setClipValue = { clip, value -> clip.setTemperature(value) }
    ),
    HUE(
        getClipValue = { it.getHue() },
        setClipValue = { clip, value -> clip.setHue(value) }
    ),
    HIGHLIGHT(
        getClipValue = { it.getHighlight() },
        setClipValue = { clip, value -> clip.setHighlight(value) }
    ),
    VIGNETTE(
        getClipValue = { it.getVignette() },
        setClipValue = { clip, value -> clip.setVignette(value) }
    )
}
