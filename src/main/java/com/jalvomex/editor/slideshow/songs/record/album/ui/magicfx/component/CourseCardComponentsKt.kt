/*
 * Maps each CourseType to a title string, a description string and an optional bundled video, then
 * draws tutorial bottom sheets from those mappings. MagicFxCourseCard puts
 * MagicFxCourseCardContent in a modal sheet. The content shows the title, a muted looping video
 * from CourseVideoPlayer when the type has an asset, the description and a gradient button.
 * FaceSwapCourseCard follows the same pattern with fixed strings and two example images instead of
 * a video. In both sheets the button and the sheet's own dismiss request call the same onDismiss,
 * so what happens on close is up to the caller's callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

import android.net.Uri
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * With no else branch this when must cover every CourseType, so adding a type stops compilation
 * until all three mappings here are extended.
 */
fun CourseType.getTitleResId(): Int = when (this) {
    CourseType.FUSION -> R.string.hp505
    CourseType.FRAME -> R.string.hp566
    CourseType.ELEMENT -> R.string.hp537
    // This is the same resource FaceSwapCourseCardContent uses for its title.
    CourseType.FACE_SWAP -> R.string.hp475
}

fun CourseType.getDescResId(): Int = when (this) {
    CourseType.FUSION -> R.string.hp504
    CourseType.FRAME -> R.string.hp573
    CourseType.ELEMENT -> R.string.hp574
    // This is the same resource FaceSwapCourseCardContent uses for its closing description.
    CourseType.FACE_SWAP -> R.string.hp476
}

fun CourseType.getVideoAssetName(): String? = when (this) {
    CourseType.FUSION -> "anime_guide_fusion.mp4"
    CourseType.FRAME -> "anime_guide_transition.mp4"
    CourseType.ELEMENT -> "anime_guide_element.mp4"
    CourseType.FACE_SWAP -> null
}

// ---------------------------------------------------------------------------
// Course card bottom sheet (Fusion, Frame, Element)
// ---------------------------------------------------------------------------

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MagicFxCourseCard(
    courseType: CourseType,
    onDismiss: () -> Unit
) {
    // skipPartiallyExpanded opens the sheet straight to full height instead of stopping at the
    // half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // onDismissRequest fires when the user swipes the sheet down or taps the scrim.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 33.dp, topEnd = 33.dp),
        containerColor = Color(0xFF1C1C1F)
    ) {
        MagicFxCourseCardContent(
            courseType = courseType,
            onDismiss = onDismiss
        )
    }
}

@Composable
fun MagicFxCourseCardContent(
    courseType: CourseType,
    onDismiss: () -> Unit
) {
    // verticalScroll lets the square video plus both texts scroll on short screens.
    // navigationBarsPadding keeps the button above the system navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 27.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(38.dp))

        Text(
            text = stringResource(courseType.getTitleResId()),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 23.dp),
            color = Color.White,
            fontSize = 25.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(19.dp))

        // For FACE_SWAP this is null, so the two 19dp spacers sit back to back and leave a 38dp
        // gap between title and description.
        val videoAsset = courseType.getVideoAssetName()
        if (videoAsset != null) {
            // aspectRatio(1f) comes after the horizontal padding, so the player is square with a
            // side equal to the available width minus 38dp.
            CourseVideoPlayer(
                assetName = videoAsset,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 19.dp)
                    .aspectRatio(1f)
            )
        }

        Spacer(Modifier.height(19.dp))

        Text(
            text = stringResource(courseType.getDescResId()),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 23.dp),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(27.dp))

        // clip comes before background and clickable, so both the gradient and the ripple stay
        // inside the rounded shape. A 27dp radius on a 52dp-high box exceeds half the height,
        // which makes both ends fully round.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 34.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(27.dp))
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFF00D4FF),
                            Color(0xFF7A28F4)
                        )
                    )
                )
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center
        ) {
            // The button label resource is shared with the face swap sheet.
            Text(
                text = stringResource(R.string.hp396),
                color = Color.White,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun CourseVideoPlayer(
    assetName: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // remember has no keys, so the player is built once when this composable enters composition.
    // Later recompositions reuse it with the asset it was first given.
    val exoPlayer = remember {
        ExoPlayer.Builder(context)
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(Uri.parse("asset:///$assetName")))
                // REPEAT_MODE_ALL on a single item loops the clip without end.
                repeatMode = Player.REPEAT_MODE_ALL
                volume = 0f
                // prepare starts loading the media, and playWhenReady then begins playback as soon
                // as enough is buffered.
                prepare()
                playWhenReady = true
            }
    }

    // The Unit key runs this effect once. onDispose releases the player when the composable leaves
    // composition, freeing its decoder, and matches the lifetime of the remembered instance.
    DisposableEffect(Unit) {
        onDispose {
            exoPlayer.release()
        }
    }

    // factory runs once to create the PlayerView. There is no update block, so the view stays
    // bound to the remembered player.
    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                player = exoPlayer
                useController = false
                // RESIZE_MODE_ZOOM fills the square bounds by cropping the video instead of
                // letterboxing it.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                // MATCH_PARENT makes the view fill whatever size the Compose modifier gives the
                // AndroidView.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = modifier
    )
}

// ---------------------------------------------------------------------------
// Face Swap image-guide bottom sheet
// ---------------------------------------------------------------------------

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FaceSwapCourseCard(
    onDismiss: () -> Unit
) {
    // Uses the same sheet settings as MagicFxCourseCard, so both tutorial sheets open fully
    // expanded with the same shape and colour.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 33.dp, topEnd = 33.dp),
        containerColor = Color(0xFF1C1C1F)
    ) {
        FaceSwapCourseCardContent(onDismiss = onDismiss)
    }
}

@Composable
fun FaceSwapCourseCardContent(
    onDismiss: () -> Unit
) {
    // Follows the same scrolling column layout as MagicFxCourseCardContent, so the button again
    // clears the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 27.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(38.dp))

        Text(
            text = stringResource(R.string.hp475),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 23.dp),
            color = Color.White,
            fontSize = 25.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(33.dp))

        Text(
            text = stringResource(R.string.hp455),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 43.dp),
            color = Color(0xFFECECEC),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start
        )
        Spacer(Modifier.height(8.dp))
        // aspectRatio sets height as width divided by 3.2608695, so 300dp of width gives an image
        // about 92dp tall. The 43dp padding matches the label above so image and label align. A
        // null contentDescription leaves the image out of accessibility announcements.
        Image(
            painter = painterResource(R.drawable.bg_guide_goodphoto),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 43.dp).aspectRatio(3.2608695f),
            contentScale = ContentScale.Fit
        )

        Spacer(Modifier.height(19.dp))

        Text(
            text = stringResource(R.string.hp456),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 43.dp),
            color = Color(0xFFECECEC),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start
        )
        Spacer(Modifier.height(8.dp))
        // Uses the same ratio and padding as the good-photo example, so both examples render at
        // identical sizes.
        Image(
            painter = painterResource(R.drawable.bg_guide_badphoto),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 43.dp).aspectRatio(3.2608695f),
            contentScale = ContentScale.Fit
        )

        Spacer(Modifier.height(33.dp))

        // Matches getDescResId for FACE_SWAP, so this sheet ends with the same text that mapping
        // returns.
        Text(
            text = stringResource(R.string.hp476),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 23.dp),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(27.dp))
        // Same full-width gradient button as in MagicFxCourseCardContent, with the same fully
        // rounded ends and the same onDismiss call.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 34.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(27.dp))
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(Color(0xFF00D4FF), Color(0xFF7A28F4))
                    )
                )
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.hp396),
                color = Color.White,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Each preview wraps the card in FilmixTheme. The trailing empty lambda passes a no-op onDismiss.
 */
@Preview(showBackground = true)
@Composable
fun PreviewMagicFxCourseCardFusion() {
    FilmixTheme {
        MagicFxCourseCard(courseType = CourseType.FUSION) {}
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewMagicFxCourseCardFrame() {
    FilmixTheme {
        MagicFxCourseCard(courseType = CourseType.FRAME) {}
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewMagicFxCourseCardElement() {
    FilmixTheme {
        MagicFxCourseCard(courseType = CourseType.ELEMENT) {}
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewFaceSwapCourseCardContent() {
    // Unlike the other previews, this one renders only the content and not the modal sheet around
    // it.
    FilmixTheme {
        FaceSwapCourseCardContent(onDismiss = {})
    }
}
