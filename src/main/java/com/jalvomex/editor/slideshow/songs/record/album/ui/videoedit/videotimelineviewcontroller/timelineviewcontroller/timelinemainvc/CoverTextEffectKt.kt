/*
 * Holds the fixed catalogue of cover-text effects, which Java code reaches through the
 * CoverTextEffectKt class name set by JvmName.
 */
@file:JvmName("CoverTextEffectKt")

package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * None comes first, then six colour blocks with ids 1 to 6, then six images with ids 7 to 12. No
 * two entries share an id. Image sizes differ; for example, Minimalism is 512 by 128.
 */
val LocalCoverTextEffects: List<CoverTextEffect> = listOf(
    CoverTextEffect.None,
    CoverTextEffect.ColorBlock(1, "Ceramic White", 0xBFFFFFFFL),
    CoverTextEffect.ColorBlock(2, "Diamond Black", 0xBF000000L),
    CoverTextEffect.ColorBlock(3, "Moonlight Silver", 0xBF808080L),
    CoverTextEffect.ColorBlock(4, "Starry Purple", 0xBF6137BFL),
    CoverTextEffect.ColorBlock(5, "Magic Yellow", 0xBFFFDC2CL),
    CoverTextEffect.ColorBlock(6, "Solar Orange", 0xBFE49210L),
    CoverTextEffect.LocalCoverImage(7, "Bubble", 256f, 128f),
    CoverTextEffect.LocalCoverImage(8, "Macaron", 128f, 128f),
    CoverTextEffect.LocalCoverImage(9, "Elegance", 256f, 256f),
    CoverTextEffect.LocalCoverImage(10, "Minimalism", 512f, 128f),
    CoverTextEffect.LocalCoverImage(11, "Auspicious Cloud", 421f, 128f),
    CoverTextEffect.LocalCoverImage(12, "Pink Mood", 357f, 128f),
)
