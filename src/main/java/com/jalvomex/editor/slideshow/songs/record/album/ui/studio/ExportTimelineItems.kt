package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Application

import com.jalvomex.editor.slideshow.songs.record.album.data.db.ExportVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.util.VideoUtil

import java.util.Date

/**
 * Converts a list of [ExportVideoEntity] items into [TimelineEditStudioItem] models.
 *
 * @param viewModel The [StudioViewModel] which provides access to the application context.
 * @param entities The list of exported video entities loaded from the database.
 * @return A list of [TimelineEditStudioItem] instances representing exported videos.
 */
fun buildExportTimelineItems(
    viewModel: StudioViewModel,
    entities: List<ExportVideoEntity>
): List<TimelineEditStudioItem> {
    // Keeps the entity order, and an empty list yields an empty list. Each item looks up its video
    // duration from assetUrl.
    return entities.map { entity ->
        val saveTime = Date(entity.saveTime)

        // One Date fills both date slots, assetUrl fills three slots, and the slot before the last
        // is null.
        TimelineEditStudioItem(
            entity.assetUrl,
            entity.nameStr,
            VideoUtil.getFormattedVideoDuration(viewModel.getApplication<Application>(), entity.assetUrl),
            saveTime,
            saveTime,
            entity.assetUrl,
            TimelineEditStudioType.EXPORTED,
            null,
            entity.assetUrl
        )
    }
}
