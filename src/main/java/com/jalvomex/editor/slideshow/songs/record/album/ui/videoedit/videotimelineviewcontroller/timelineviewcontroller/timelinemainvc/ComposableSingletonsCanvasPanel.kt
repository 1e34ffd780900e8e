/*
 * Keeps the canvas panel's two icon lambdas in one object, each built once when the object first
 * loads and reused afterwards. Both icons tint their drawable white, with the cancel icon at 20dp
 * and the confirm icon at 22dp.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * The casts below are unchecked, because only the erased type can be tested at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$CanvasPanelKt` {
    // Cancel icon of the canvas panel
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1223899991, false, @Composable {
        // The contentDescription string is the label that accessibility services read for this
        // icon.
        Icon(
            painter = painterResource(R.drawable.btn_nav_close_white),
            contentDescription = "取消",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }) as Function2<Composer, Int, Unit>

    // Confirm icon of the canvas panel
    var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(527055040, false, @Composable {
        Icon(
            painter = painterResource(R.drawable.bt_ok),
            contentDescription = "确认",
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }) as Function2<Composer, Int, Unit>
}
