/*
 * Tracks text snapshots with a pointer to the current one. Every operation returns a new state
 * rather than changing this one, so callers must keep the returned value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model

data class TextInputHistoryState(
    val history: List<String> = listOf(""),
    val currentIndex: Int = 0
) {
    /**
     * An index outside history yields an empty string rather than throwing.
     */
    val currentText: String
        get() = history.getOrElse(currentIndex) { "" }

    val canUndo: Boolean
        get() = currentIndex > 0

    val canRedo: Boolean
        get() = currentIndex < history.size - 1

    fun addText(text: String): TextInputHistoryState {
        // Remove any future history after current index (if user undoes and then types)
        val newHistory = history.subList(0, currentIndex + 1).toMutableList()
        newHistory.add(text)

        return copy(
            history = newHistory,
            currentIndex = newHistory.size - 1
        )
    }

    fun undo(): TextInputHistoryState {
        return if (canUndo) {
            copy(currentIndex = currentIndex - 1)
        } else this
    }

    fun redo(): TextInputHistoryState {
        return if (canRedo) {
            copy(currentIndex = currentIndex + 1)
        } else this
    }

    fun clear(): TextInputHistoryState {
        return TextInputHistoryState()
    }
}
