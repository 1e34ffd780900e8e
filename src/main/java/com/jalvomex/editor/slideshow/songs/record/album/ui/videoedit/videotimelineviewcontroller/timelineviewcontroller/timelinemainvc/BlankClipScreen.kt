/*
 * Lets the user pick a solid color for a blank clip and previews it at the given aspect ratio. On
 * confirmation it renders that color into a PNG in the cache directory and passes the file's
 * absolute path to onConfirm. BlankClipScreen owns the selected color as state and passes it down
 * to ColorPickerPanel, which reports taps back through a callback; the preview box reads the same
 * state. The confirm button launches a coroutine that calls createColorImage off the main thread,
 * and a failed write yields null so onConfirm is not called.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import java.io.File
import java.io.FileOutputStream
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@Composable
fun BlankClipScreen(
    ratio: Float,
    cacheDir: String,
    onConfirm: (String) -> Unit,
    onBack: () -> Unit
) {
    // Remembered so the palette list is built once per composition instance; swatch selection in
    // ColorPickerPanel relies on Color value equality against these entries.
    val colors = remember {
        listOf(
            Color(0xFFFFFFFF), Color(0xFF000000), Color(0xFF3797F2), Color(0xFF6AC251),
            Color(0xFFFECA5A), Color(0xFFFC8E31), Color(0xFFED4A57), Color(0xFFD40568),
            Color(0xFFA008B7), Color(0xFFEB0114), Color(0xFFF28390), Color(0xFFFFD1D4),
            Color(0xFFFFDCB4), Color(0xFFFFC482), Color(0xFFD28F47), Color(0xFF99643A),
            Color(0xFF442123), Color(0xFF1B4A28), Color(0xFF262626), Color(0xFF363636),
            Color(0xFF555555), Color(0xFF737373), Color(0xFF999999), Color(0xFFB2B2B2),
            Color(0xFFC7C7C7), Color(0xFFDADADA), Color(0xFFEFEFEF)
        )
    }
    // Starts as Color.White, which equals the first palette entry, so that swatch shows the
    // selection border when the screen first appears.
    var selectedColor by remember { mutableStateOf(Color.White) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF202020))
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 8.dp, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Padding comes after clickable, so the whole 44dp box is tappable while the icon is
            // drawn 10dp inset; indication null means no ripple is shown.
            Image(
                painter = painterResource(R.drawable.ic_editor_cancel),
                contentDescription = stringResource(R.string.cancel),
                modifier = Modifier.size(44.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onBack
                    )
                    .padding(10.dp),
                contentScale = ContentScale.Fit
            )

            // Weight 1f takes all width left between the two 44dp icons, so the centered title
            // sits midway between them.
            Text(
                text = stringResource(R.string.add_blank_clip),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            Image(
                painter = painterResource(R.drawable.bt_ok_check),
                contentDescription = stringResource(R.string.ok),
                modifier = Modifier.size(44.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            scope.launch {
                                // The remembered scope is cancelled when this screen leaves
                                // composition; createColorImage switches to the IO dispatcher
                                // itself, so the main thread is not blocked while the PNG is
                                // written.
                                val path = createColorImage(selectedColor, cacheDir)
                                // Null means the write failed and was already logged, so the
                                // caller gets no callback and the screen stays as it is.
                                if (path != null) onConfirm(path)
                            }
                        }
                    )
                    .padding(10.dp),
                contentScale = ContentScale.Fit
            )
        }

        // Preview with aspect ratio
        Box(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .weight(1f)
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // Width is 60% of the preview area and height follows as width divided by ratio, e.g.
            // ratio 0.5625 gives a height about 1.78 times the width. The coercion keeps
            // aspectRatio from getting zero or a negative value, which it rejects.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.6f)
                    .aspectRatio(ratio.coerceAtLeast(0.1f))
                    .background(selectedColor)
            )
        }

        // Writing the state here recomposes both the preview box and the panel, so the new swatch
        // gets its border.
        ColorPickerPanel(colors, selectedColor, onColorSelected = { selectedColor = it })
    }
}

@Composable
private fun ColorPickerPanel(colors: List<Color>, selectedColor: Color, onColorSelected: (Color) -> Unit) {
    // The background is applied before navigationBarsPadding, so the dark fill extends under the
    // navigation bar while the grid content is kept above it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(224.dp)
            .background(Color(0xFF1D1D1D))
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // Six fixed columns split the width evenly; the 27 palette colors fill four full rows and
        // a fifth row of three.
        LazyVerticalGrid(
            columns = GridCells.Fixed(6),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 23.dp, vertical = 13.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
            horizontalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            items(items = colors) { color ->
                val isSelected = color == selectedColor
                // Clipping before background makes each swatch a circle, and aspectRatio 1f makes
                // its height match the column width; only the selected swatch gets the white
                // border.
                Box(
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clip(CircleShape)
                        .background(color)
                        .then(
                            if (isSelected) Modifier.border(
                                width = 2.dp,
                                color = Color.White,
                                shape = CircleShape
                            ) else Modifier
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onColorSelected(color) }
                        )
                )
            }
        }
    }
}

/**
 * Renders on the IO dispatcher and returns the PNG's absolute path, or null if any step throws.
 */
private suspend fun createColorImage(color: Color, cacheDir: String): String? = withContext(Dispatchers.IO) {
    try {
        // The bitmap size is fixed at 540 by 960, a 9:16 portrait frame, independent of the ratio
        // shown in the preview.
        val w = 540
        val h = 960
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(color.toArgb())
        val file = File(cacheDir, "${System.currentTimeMillis()}.png")
        // The stream is closed by use even if compress throws, and that exception then reaches the
        // catch below.
        FileOutputStream(file).use { out ->
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        // Recycling frees the pixel memory once the PNG is on disk; the file path stays valid
        // after this.
        bmp.recycle()
        return@withContext file.absolutePath
    } catch (e: Exception) {
        // Any Exception, such as a missing or unwritable cache directory, is logged here and
        // turned into a null result.
        Timber.Forest.tag("BlankClipScreen").e(e, "createColorImage failed")
        return@withContext null
    }
}
