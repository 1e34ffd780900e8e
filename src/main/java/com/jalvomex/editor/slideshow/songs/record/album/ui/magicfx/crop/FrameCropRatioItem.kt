/*
 * Draws one selectable crop-ratio chip: a rounded row with an icon and a label. The chip's type
 * and selection state decide its colors and icon. The original-ratio chip counts as selected only
 * when it matches the selected type and the clip being edited is the clip that ratio came from.
 * Clicks go through a remembered FrameCropRatioClick, which is rebuilt only when the callback or
 * type changes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R

@Composable
internal fun FrameCropRatioItem(
    type: FrameCropType,
    selectedType: FrameCropType,
    originalRatioIsFirst: Boolean,
    editingFirst: Boolean,
    onTypeSelected: (FrameCropType) -> Unit,
) {
    // This when has no else branch, so it must cover every FrameCropType; adding a new type means
    // adding a case here and in the label.
    val selected = when (type) {
        // The original ratio is only highlighted for the clip it was taken from.
        FrameCropType.ORIGINAL -> {
            // Example: selectedType ORIGINAL, originalRatioIsFirst true and editingFirst false
            // give false, so the chip stays unselected.
            selectedType == type && (originalRatioIsFirst == editingFirst)
        }
        FrameCropType.ONE_ONE,
        FrameCropType.NINE_SIXTEEN,
        FrameCropType.SIXTEEN_NINE -> selectedType == type
    }

    val label = when (type) {
        // This label depends on which clip is being edited, not on whether the chip is selected.
        FrameCropType.ORIGINAL -> stringResource(
            if (editingFirst) R.string.hp768 else R.string.hp769
        )
        FrameCropType.ONE_ONE -> "1:1"
        FrameCropType.NINE_SIXTEEN -> "9:16"
        FrameCropType.SIXTEEN_NINE -> "16:9"
    }

    val backgroundColor = if (selected) {
        Color(0xFF34CCFF).copy(alpha = 0.2f)
    } else {
        Color(0xFF29292E)
    }

    val textColor = if (selected) {
        Color(0xFF5DE9FF)
    } else {
        Color(0xFFB2B2B2).copy(alpha = 0.8f)
    }

    val onClick = remember(onTypeSelected, type) { FrameCropRatioClick(onTypeSelected, type) }

    Row(
        modifier = Modifier
            .height(32.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(start = 10.dp, top = 0.dp, end = 12.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The pressed icon variant is shown whenever the chip is selected, not only while it is
        // being touched.
        val iconRes = if (selected) {
            type.iconResPressed
        } else {
            type.iconRes
        }

        // Color.Unspecified leaves the icon's own colors untinted, and the label doubles as the
        // icon's content description.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = label,
            modifier = Modifier.size(16.dp),
            tint = Color.Unspecified,
        )
        Text(
            text = label,
            color = textColor,
            fontSize = 12.sp,
        )
    }
}
