/*
 * Renders the face-selection sheet: a downscaled photo that fades into the sheet colour, with a
 * hint and a close button over it, then a scrollable row of circular face thumbnails and a wide
 * gradient confirm button. It keeps no selection state of its own. The caller passes
 * selectedIndex, and a thumbnail tap only reports its index through onSelectFace, so the highlight
 * moves only once the caller passes the new index back in. Scaled copies are cached with remember,
 * keyed on the incoming bitmap and list, so scaling runs again only when those keys change. The
 * close button calls onDismiss and the confirm button calls onConfirm.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils

/**
 * Bottom sheet showing the photo, a strip of detected faces to pick from,
 * a confirm button and a close button.
 */
@Composable
fun FaceChooseBottomSheet(
    bitmap: Bitmap?,
    faceCroppedBitmaps: List<Bitmap>,
    selectedIndex: Int,
    onSelectFace: (Int) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Read once per composition and used only for the confirm button width, screenWidthDp minus 70
    // and never below 0. For example, 360 gives a 290dp button, centred with 35dp on each side.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // A null photo stays null, so the Image is skipped. The fade mask, hint and close button are
    // still drawn over the empty 341dp box.
    val scaledBitmap = remember(bitmap) { bitmap?.let { BitmapUtils.scaleToMaxEdge(it, 1600) } }
    // Cap face strip thumbnails to 240px on the longest edge.
    val scaledFaces = remember(faceCroppedBitmaps) {
        // map keeps the order, so a thumbnail's index in this list is its index in
        // faceCroppedBitmaps. onSelectFace therefore reports an index into the caller's own list.
        faceCroppedBitmaps.map { BitmapUtils.scaleToMaxEdge(it, 240) }
    }

    // The sheet background is the same colour as the opaque end of the photo's fade mask, so the
    // photo blends into the sheet with no visible edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1C1C1F), RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Photo preview area
        Box(
            modifier = Modifier.fillMaxWidth().height(341.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Photo
            if (scaledBitmap != null) {
                // Fit inside the fixed 341dp box shows the whole photo and may leave empty bands.
                // The clip rounds only the top corners, matching the sheet's shape.
                Image(
                    bitmap = scaledBitmap.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                )
            }

            // Faded bottom mask — transparent → solid surface
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(81.dp)
                    .align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color(0x001C1C1F), Color(0xFF1C1C1F))))
            )

            // Header hint text
            Text(
                text = stringResource(R.string.hp417),
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 24.dp, end = 24.dp, bottom = 12.dp)
            )

            // Close button (size 21, offset 16 from the right, 13 from the top)
            Box(
                modifier = Modifier
                    .size(21.dp)
                    .align(Alignment.TopEnd)
                    .offset( x = (-16).dp, y = 13.dp)
                    .clip(CircleShape)
                    .background(Color(0x33FFFFFF))
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center
            ) {
                // The 12dp icon sits centred in the 21dp translucent circle. The Box applies its
                // offset before clip, background and clickable, so the circle and its tap area
                // move together.
                Image(
                    painter = painterResource(R.drawable.btn_nav_close_white),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp)
                )
            }
        }

        // Vertical gap between the photo area and the face strip.
        Spacer(modifier = Modifier.height(24.dp))

        // face strip
        LazyRow(
            modifier = Modifier.fillMaxWidth().height(60.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // An item is highlighted only when its position equals selectedIndex. A value outside
            // the list, such as -1, leaves every thumbnail unbordered. A 30dp corner radius on a
            // 60dp square makes a full circle, and the border is drawn inside that clipped circle.
            itemsIndexed(scaledFaces) { internalIdx, bmp ->
                val isSelected = internalIdx == selectedIndex

                // 60x60 circle
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(30.dp))
                        .then(
                            if (isSelected) Modifier.border(2.dp, Color(0xFF5DE9FF), RoundedCornerShape(30.dp))
                            else Modifier
                        )
                        .clickable { onSelectFace(internalIdx) }
                )
            }
        }

        // Vertical gap between the face strip and the confirm button.
        Spacer(modifier = Modifier.height(38.dp))

        // "Choose face" button
        Box(
            modifier = Modifier
                .width((screenWidthDp - 70).coerceAtLeast(0).dp)
                .height(54.dp)
                .align(Alignment.CenterHorizontally)
                .clip(RoundedCornerShape(27.dp))
                .background(
                    Brush.horizontalGradient(listOf(Color(0xFF00D4FF), Color(0xFF7A28F4)))
                )
                .clickable { onConfirm() },
            contentAlignment = Alignment.Center
        ) {
            // The label is centred in the button and does not change with the selection. onConfirm
            // fires no matter which face, if any, is highlighted.
            Text(
                text = stringResource(R.string.hp396),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Bottom spacing under the button, with navigationBarsPadding applied after the fixed 44dp
        // height.
        Spacer(modifier = Modifier.height(44.dp).navigationBarsPadding())
    }
}
