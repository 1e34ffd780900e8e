package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

// Newest first by numeric id; ids that are not numbers sort as 0.
private suspend fun mergeAiVideoLists(complete: List<AiVideoModel>, pending: List<AiVideoModel>): List<AiVideoModel> =
    (complete + pending).sortedByDescending { it.id.toLongOrNull() ?: 0L }
