package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One cell of the AI video grid: the finished video's first frame (or the uploaded photo while it is
 * generating), a red point for new results, and per-status overlays. Failed items offer retry and
 * delete; finished ones open on tap.
 */
@Composable
fun AiVideoItem(
    video: AiVideoModel,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onRetry: () -> Unit,
) {
    val finished = video.status == AiVideoStatus.SUCCESS || video.status == AiVideoStatus.VIEWED
    val ratio = if (video.videoWHRatio > 0f) video.videoWHRatio else 1f
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(ratio)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF2C2C2E))
            .clickable(onClick = onClick)
    ) {
        if (finished) {
            AsyncImage(video.thumbnailPath, "AI video", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            val duration by produceState("", video.thumbnailPath) {
                value = withContext(Dispatchers.IO) { formatSuccessDuration(video) }
            }
            Text(duration, color = Color.White, fontSize = 11.sp, modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp))
        } else {
            val bitmap by produceState<android.graphics.Bitmap?>(null, video.id) {
                value = withContext(Dispatchers.IO) { loadProcessingBitmap(video) }
            }
            bitmap?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                val icon = when (video.status) {
                    AiVideoStatus.PROCESSING -> null
                    AiVideoStatus.EXPIRED -> R.drawable.studio_ic_expired
                    AiVideoStatus.SENSITIVE -> R.drawable.studio_ic_alert
                    AiVideoStatus.TIMEOUT -> R.drawable.studio_ic_neterror
                    else -> R.drawable.studio_ic_fail
                }
                if (icon != null) Image(painterResource(icon), null, Modifier.size(28.dp))
                Text(video.status.name, color = Color.White, fontSize = 12.sp)
                if (!isSelectionMode && video.status != AiVideoStatus.PROCESSING) {
                    Text("Retry", color = Color.White, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onRetry).padding(6.dp))
                    Text(stringResource(R.string.delete), color = Color.White, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onDelete).padding(6.dp))
                }
            }
        }
        if (video.isNew && video.status == AiVideoStatus.SUCCESS) {
            Box(Modifier.align(Alignment.TopEnd).padding(6.dp).size(8.dp).clip(CircleShape).background(Color(0xFFFF4245)).semantics { contentDescription = "New" })
        }
        if (isSelectionMode && video.status != AiVideoStatus.PROCESSING) {
            SelectMark(isSelected, Modifier.align(Alignment.TopStart))
        }
    }
}

/** The selection check mark shown on studio items in selection mode. */
@Composable
internal fun SelectMark(isSelected: Boolean, modifier: Modifier = Modifier) {
    Image(
        painterResource(if (isSelected) R.drawable.btn_studio_choose_selected else R.drawable.btn_studio_choose),
        contentDescription = if (isSelected) "Selected" else "Not selected",
        modifier = modifier.padding(6.dp).size(22.dp)
    )
}
