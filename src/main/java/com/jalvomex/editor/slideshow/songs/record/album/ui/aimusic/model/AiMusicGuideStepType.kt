/*
 * Defines four guide steps, whose ordinal order runs from STEP_ONE to STEP_FOUR.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model

enum class AiMusicGuideStepType {
    STEP_ONE, STEP_TWO, STEP_THREE, STEP_FOUR
}
