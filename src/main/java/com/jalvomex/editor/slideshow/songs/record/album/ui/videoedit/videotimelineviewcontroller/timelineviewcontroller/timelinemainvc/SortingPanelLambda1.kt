/*
 * Renders a lone 23 dp icon, tinted white, from the ic_main_interface_ok drawable in the Compose
 * tooling preview, without any enclosing panel around it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

@Preview(showBackground = true)
@Composable
private fun SortingPanelLambda1() {

    // Passing null as the content description marks the icon as decorative, so accessibility
    // services announce no label for it.
    Icon(
        painterResource(R.drawable.ic_main_interface_ok),
        null,
        modifier = Modifier.size(23.dp),
        tint = Color.White
    )
}
