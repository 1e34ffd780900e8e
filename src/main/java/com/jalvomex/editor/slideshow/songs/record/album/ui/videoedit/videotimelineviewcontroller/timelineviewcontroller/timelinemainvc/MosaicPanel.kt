/*
 * Draws the dark mosaic-editing toolbar: a back button pinned at the left edge and a centered,
 * horizontally scrolling row of tool buttons. MosaicPanel rebuilds its tool list from the
 * selection flag on each recomposition and holds no state of its own. Each button only forwards a
 * tap to the callback the caller supplies. Two previews render the unselected and selected
 * layouts.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

private val MosaicBarBgColor = Color(0xFF202020)
/**
 * One colour serves as both the icon tint and the label text of every tool button.
 */
internal val MosaicToolTextColor = Color.White
private val MosaicToolbarHeight = 92.dp
internal val MosaicIconSize = 58.dp
internal val MosaicIconImgSize = 28.dp

/**
 * Shows one tool button when selected is false and three when it is true.
 */
@Composable
fun MosaicPanel(
    selected: Boolean,
    onAddMosaic: () -> Unit,
    onCopyMosaic: () -> Unit,
    onDeleteMosaic: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Copy and delete are only offered while a mosaic is selected
    val items = buildList { add(Triple(R.drawable.ic_overlay_mosaic_large, stringResource(R.string.add_mosaic), onAddMosaic)); if (selected) { add(Triple(R.drawable.ic_edit_l2_copy, stringResource(R.string.copy), onCopyMosaic)); add(Triple(R.drawable.ic_edit_l2_delete, stringResource(R.string.delete), onDeleteMosaic)) } }
    // The back button and the tool row overlap inside this box, which is fixed at 92dp tall and
    // spans the full width.
    Box(modifier.fillMaxWidth().height(MosaicToolbarHeight).background(MosaicBarBgColor)) {
        // Offset 20dp plus width 38dp puts the button's right edge at 58dp, just inside the row's
        // 60dp start padding. Tint Unspecified keeps the drawable's own colours, and the null
        // indication removes the press ripple.
        Box(Modifier.align(Alignment.CenterStart).offset(x = 20.dp).size(38.dp, 58.dp).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onBack), Alignment.Center) { Icon(painterResource(R.drawable.btn_materialedit_back), stringResource(R.string.back), Modifier.size(38.dp, 58.dp), tint = Color.Unspecified) }
        // With one or three 58dp buttons the row is narrower than the screen, so Center
        // arrangement centres them in the space after the 60dp inset.
        LazyRow(Modifier.fillMaxSize().padding(start = 60.dp), contentPadding = PaddingValues(horizontal = 4.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The label text doubles as the item key, so the three labels must differ, since
            // LazyRow rejects duplicate keys.
            items(items, key = { it.second }) { (icon, label, onClick) -> Column(Modifier.size(MosaicIconSize).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick), Arrangement.Center, Alignment.CenterHorizontally) { Icon(painterResource(icon), label, Modifier.size(MosaicIconImgSize), tint = MosaicToolTextColor); Spacer(Modifier.height(4.dp)); Text(label, color = MosaicToolTextColor, fontSize = 10.sp) } }
        }
    }
}

/**
 * Preview with nothing selected, where only the add button appears.
 */
@Preview
@Composable private fun PreviewMosaicPanelEmpty() { FilmixTheme { MosaicPanel(false, {}, {}, {}, {}) } }
/**
 * Preview with a mosaic selected, where the copy and delete buttons follow add.
 */
@Preview
@Composable private fun PreviewMosaicPanelSelected() { FilmixTheme { MosaicPanel(true, {}, {}, {}, {}) } }
