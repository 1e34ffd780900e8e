package com.jalvomex.editor.slideshow.songs.record.album.ui.share

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.LoadingHUD
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.ToastHUD
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.ReportCard
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportComeInType
import hl.productor.aveditor.AmLiveWindow

/**
 * The share page of an AI result: the looping preview (the engine draws into an [AmLiveWindow]
 * for videos), save / Instagram / Facebook / more, remove watermark and report.
 */
@Composable
fun VideoShareScreen(viewModel: VideoShareViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> viewModel.pauseForBackground()
                Lifecycle.Event.ON_RESUME -> viewModel.resumeFromBackground()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    val toast = remember { mutableStateOf<String?>(null) }
    val savedText = stringResource(R.string.saved)
    LaunchedEffect(state.saveSuccess) {
        if (state.saveSuccess) {
            toast.value = savedText
            viewModel.consumeSaveSuccessEvent()
        }
    }
    LaunchedEffect(state.error) { state.error?.let { toast.value = it } }

    Box(Modifier.fillMaxSize()) {
        VideoShareContent(
            state,
            onBack,
            { viewModel.clickToRemoveWatermark(context) },
            { viewModel.saveToGallery(context) },
            { viewModel.shareToInstagram(context) },
            { viewModel.shareToFacebook(context) },
            { viewModel.shareMore(context) },
            viewModel::onReportClick,
        ) {
            if (state.mediaType == ShareMediaType.VIDEO) {
                AndroidView(
                    factory = { ctx ->
                        AmLiveWindow(ctx).also { window ->
                            window.holder.addCallback(LiveWindowSurfaceCallback({ viewModel.initSdk(it) }, window))
                        }
                    },
                    modifier = Modifier.fillMaxSize().clickable { viewModel.togglePlay() }
                )
            } else {
                AsyncImage(state.fileUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
        LoadingHUD(visible = state.isWatermarking || state.isSaving)
        if (state.showReportCard) {
            ReportCard(
                musicLocalPath = state.fileUrl,
                type = if (state.comeInType == ShareComeInType.STUDIO) ReportComeInType.STUDIO_VIDEO_SHARE else ReportComeInType.AI_MAGIC_FX_EXPORT_SHARE,
                onDismiss = viewModel::dismissReportCard
            )
        }
        ToastHUD(isShown = toast.value != null, text = toast.value ?: "", onDismiss = { toast.value = null })
    }
}

/**
 * The page without the player: back, the preview slot with the watermark mark for non-VIP users,
 * and the action row.
 */
@Composable
fun VideoShareContent(
    state: VideoShareUiState,
    onBack: () -> Unit,
    onRemoveWatermark: () -> Unit,
    onSaveToGallery: () -> Unit,
    onShareInstagram: () -> Unit,
    onShareFacebook: () -> Unit,
    onShareMore: () -> Unit,
    onReport: () -> Unit,
    preview: @Composable BoxScope.() -> Unit = {},
) {
    Column(Modifier.fillMaxSize().background(Color.Black).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.back), color = Color.White, modifier = Modifier.clickable(onClick = onBack).padding(8.dp))
            Box(Modifier.weight(1f))
            Text(stringResource(R.string.report), color = Color.White, modifier = Modifier.clickable(onClick = onReport).padding(8.dp))
        }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            val ratio = if (state.videoWHRate > 0f) state.videoWHRate else 9f / 16f
            Box(Modifier.aspectRatio(ratio)) {
                preview()
                if (state.showWatermark) {
                    Image(
                        painterResource(R.drawable.ic_watermark), "Watermark",
                        Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp).size(80.dp, 40.dp)
                    )
                    Text(
                        "Remove watermark", color = Color.White, fontSize = 13.sp,
                        modifier = Modifier.align(Alignment.TopEnd).clickable(onClick = onRemoveWatermark).padding(8.dp)
                    )
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            ShareAction(stringResource(R.string.save_to_gallery), onSaveToGallery)
            ShareAction(stringResource(R.string.instagram), onShareInstagram)
            ShareAction(stringResource(R.string.facebook), onShareFacebook)
            ShareAction(stringResource(R.string.more), onShareMore)
        }
    }
}

@Composable
private fun ShareAction(label: String, onClick: () -> Unit) {
    Text(label, color = Color.White, fontSize = 14.sp, modifier = Modifier.clickable(onClick = onClick).padding(12.dp))
}
