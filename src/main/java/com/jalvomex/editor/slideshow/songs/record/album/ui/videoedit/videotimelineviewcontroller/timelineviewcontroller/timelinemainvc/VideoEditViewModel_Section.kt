package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

/**
 * VideoEditViewModel 的 Section（分行）相关扩展方法。
 *
 * Section 分组逻辑属于时间轴数据组织的一部分。
 */

// ========================================================================
// 区域 1：通用工具 —— 分组、找空闲区间
// ========================================================================

/**
 * 对片段列表按 indexPath.first 分组（Section），并在每组内按 clipInTrackIn 排序。
 *
 * @param clips 待分组的片段列表
 * @return 按 Section ID 升序排列的分组结果
 */
internal fun VideoEditViewModel.groupBySection(
    clips: List<YZPlayerClip>?
): Map<Int, List<YZPlayerClip>> {
    if (clips.isNullOrEmpty()) return emptyMap()
    
    // A sorted map keeps section IDs ascending, so lower sections are tried and listed first. A
    // clip with no indexPath falls into section 0.
    val result = sortedMapOf<Int, MutableList<YZPlayerClip>>()
    clips.forEach { clip ->
        val sectionID = clip.indexPath?.first ?: 0
        result.getOrPut(sectionID) { mutableListOf() }.add(clip)
    }
    
    // sortedBy is stable, so clips with equal start times keep their input order.
    return result.mapValues { (_, clips) ->
        clips.sortedBy { it.clipInTrackIn }
    }
}

/**
 * 在指定的片段列表中，查找 [second, second+duration) 区间可用的 Section ID。
 *
 * @param clips    待查找的片段列表
 * @param second   目标起始时间（秒）
 * @param duration 目标持续时间（秒）
 * @return 找到的可用 Section ID；如果所有 Section 均有碰撞，返回 maxSectionID + 1
 */
internal fun VideoEditViewModel.findAvailableSectionIn(
    clips: List<YZPlayerClip>?,
    second: Float,
    duration: Float
): Int {
    val grouped = groupBySection(clips)
    // Null or empty input always yields section 0.
    if (grouped.isEmpty()) return 0
    
    for ((sectionIDInt, sectionClips) in grouped) {
        val sectionID = sectionIDInt
        if (sectionClips.isEmpty()) return sectionID
        
        val endTime = second + duration
        
        for (i in sectionClips.indices) {
            val clip = sectionClips[i]
            
            // Sections come sorted by clipInTrackIn, so the first clip that starts at or after
            // second decides the gap. Ranges are half-open, so touching ends do not collide. With
            // clips [2,5) and [6,9), second=5 and duration=1 give end 6 ≤ 6, which fits.
            if (second <= clip.clipInTrackIn) {
                if (endTime <= clip.clipInTrackIn) return sectionID
                break // 碰撞，跳过此 Section
            } else {
                // This clip ends at or before second. Keep scanning, but if it is the last clip,
                // nothing later can overlap.
                if (clip.clipInTrackOut <= second) {
                    if (i == sectionClips.lastIndex) {
                        return sectionID // 此 Section 中 second 之后无片段
                    }
                    continue
                } else {
                    break // 碰撞
                }
            }
        }
    }
    
    // 所有 Section 均碰撞，返回 maxSectionID + 1
    val maxSectionID = grouped.keys.maxOrNull() ?: -1
    // The result is one past the highest ID, not the first missing one. With keys {0,2} all
    // colliding, this returns 3 and never tries 1.
    return maxSectionID + 1
}

// ========================================================================
// 区域 2：构建管线 —— Music/Dub/Sound、Sticker
// ========================================================================

/**
 * 拼接 Music / Dub / Sound 三类轨数据，按 indexPath.first 分组为多行。
 * 每行均按时间升序排列。
 */
internal fun VideoEditViewModel.buildMusicRows(): List<List<YZPlayerClip>> {
    // 数据拼接：Music + Dub + Sound
    val rawClips = buildList {
        addAll(playManager.musicArray ?: emptyList())
        addAll(playManager.dubArray ?: emptyList())
        addAll(playManager.soundArray ?: emptyList())
    }

    // 空数据快速返回
    if (rawClips.isEmpty()) return emptyList()

    // 按 indexPath.first 分组，行号为 first（同轨 = 同行，多轨 = 多行）
    val groups = sortedMapOf<Int, MutableList<YZPlayerClip>>()
    // Music, dub and sound with the same first index share one row. A row's position is its rank
    // among IDs, so gaps in IDs collapse.
    for (clip in rawClips) {
        val trackIndex = clip.indexPath?.first ?: 0
        groups.getOrPut(trackIndex) { mutableListOf() }.add(clip)
    }

    // 每组独立按 clipInTrackIn 升序排列
    return groups.values.map { group ->
        group.sortedBy { it.clipInTrackIn }
    }
}

/**
 * 构建 Sticker 轨数据 —— 按 Section 分行的 TimelineClipModel 列表。
 *
 * 按 indexPath.first 将贴图类数据拆分为独立行，
 * 每个 Section 构建一条独立的 TimelineClipModel 轨道。
 *
 * 各 Section 按 clipInTrackIn 排序，当前选中的片段在模型构造时传入。
 */
internal fun VideoEditViewModel.buildStickerTracks(): List<List<TimelineClipModel>> {
    // 当前选中的片段：画中画 > 贴图 > 马赛克
    val selectedClip = _uiState.value.let { it.currentOverlayClip ?: it.currentStickerClip ?: it.currentMosaicClip }

    // Sticker-type rows come first, then mosaic, fx and overlay rows. Each array is grouped on its
    // own, so equal section IDs across arrays still give separate rows.
    val result = mutableListOf<List<TimelineClipModel>>()

    // 按 Section 拆分贴图数据，行号 = Section ID
    groupStickersBySection().forEach { (_, stickerClips) ->
        if (stickerClips.isNotEmpty()) {
            val models = stickerClips.sortedBy { it.clipInTrackIn }
                .map { TimelineClipModel.fromClip(it, selectedClip) }
            result.add(models)
        }
    }

    // 马赛克/特效/画中画：各自按 Section 分行
    val otherArrays = listOfNotNull(
        playManager.mosaicArray,
        playManager.fxArray,
        playManager.overlayVideoArray?.filter { !it.isLiveMode }  // 只保留非 isLiveMode 的画中画
    )
    for (arrayList in otherArrays) {
        groupBySection(arrayList).forEach { (_, clips) ->
            if (clips.isNotEmpty()) {
                result.add(clips.map { TimelineClipModel.fromClip(it, selectedClip) })
            }
        }
    }

    return result.toList()
}

/**
 * 按 indexPath.first（即 Section ID）分组贴图数据。
 *
 * 将 stickerArray / fxSubTitleArray / subTitleArray / dynSubTitleArray / drawingStickerArray 合并后，
 * 按 indexPath.first 分组。同一组内的贴图属于同一行 Section。
 */
internal fun VideoEditViewModel.groupStickersBySection(): Map<Int, List<YZPlayerClip>> {
    // These five arrays must match getSectionSourceClips and findAvailableStickerSection so
    // lookups and displayed rows agree.
    val allStickers = listOfNotNull(
        playManager.stickerArray,
        playManager.fxSubTitleArray,
        playManager.subTitleArray,
        playManager.dynSubTitleArray,
        playManager.drawingStickerArray
    ).flatten()
    return groupBySection(allStickers)
}

/**
 * 在贴图数据中找到指定的空闲 Section ID。
 *
 * 扫描所有贴图的 Section 分组，找到一个在 [second, second+duration) 区间内
 * 没有重叠贴图的 Section ID。
 */
fun VideoEditViewModel.findAvailableStickerSection(second: Float, duration: Float): Int {
    val allStickers = listOfNotNull(
        playManager.stickerArray,
        playManager.fxSubTitleArray,
        playManager.subTitleArray,
        playManager.dynSubTitleArray,
        playManager.drawingStickerArray
    ).flatten()
    return findAvailableSectionIn(allStickers, second, duration)
}

/**
 * 返回与 clip 同类型、参与 Section 分组的源片段列表。
 */
internal fun VideoEditViewModel.getSectionSourceClips(clip: YZPlayerClip): List<YZPlayerClip> {
    return when (clip.mediaType) {
        YZPlayerClipMediaType.VideoOverlay,
        YZPlayerClipMediaType.ImageOverlay -> playManager.overlayVideoArray?.filter { !it.isLiveMode } ?: emptyList()
        YZPlayerClipMediaType.Mosica -> playManager.mosaicArray ?: emptyList()
        YZPlayerClipMediaType.Fx -> playManager.fxArray ?: emptyList()
        else -> // 其余贴图/字幕类型
            listOfNotNull(
                playManager.stickerArray,
                playManager.fxSubTitleArray,
                playManager.subTitleArray,
                playManager.dynSubTitleArray,
                playManager.drawingStickerArray
            ).flatten()
    }
}
