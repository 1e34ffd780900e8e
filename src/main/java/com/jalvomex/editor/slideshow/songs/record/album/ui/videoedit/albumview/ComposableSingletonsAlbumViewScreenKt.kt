/*
 * Holds seven Compose lambdas in one object, each built once when the object loads and read
 * through its field or matching getter. lambda_1 draws a snackbar for the data its host passes in,
 * and lambda_2 draws the back icon. The other five draw one album view bar or panel each, with
 * fixed sample arguments and callbacks that do nothing. As a result, those five show layout only
 * and ignore every tap.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Shared composable lambdas for [AlbumViewScreen]: the snackbar, the back icon and the
 * preview bars.
 */
object `ComposableSingletons$AlbumViewScreenKt` {
    @JvmField
    var lambda_1: @Composable (SnackbarData) -> Unit = { snackbarData ->
        // Dark grey snackbar with white text.
        Snackbar(snackbarData, containerColor = Color(0xFF333333), contentColor = Color.White)
    }

    @JvmField
    var lambda_2: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.btn_nav_back), null, Modifier.size(24.dp), Color.White)
    }

    @JvmField
    var lambda_3: @Composable () -> Unit = {
        AlbumViewNavBar(folderName = "Recents", isSelecting = false, onBackClick = {
        }, onSelectClick = {
        })
    }

    @JvmField
    var lambda_4: @Composable () -> Unit = {
        MediaFilterTabBar(initialFilter = MediaFilter.VIDEO_ONLY, onFilterChange = {
        })
    }

    @JvmField
    var lambda_5: @Composable () -> Unit = {
        AlbumViewBottomBar(selectedUris = emptyList(), viewModel = AlbumViewViewModel(), onDoneClick = {
        })
    }

    @JvmField
    var lambda_6: @Composable () -> Unit = {
        PhotoOnlyBottomBar(photoCount = 3, onDoneClick = {
        })
    }

    @JvmField
    var lambda_7: @Composable () -> Unit = {
        FrameSelectionBottomPanel(frameState = FrameSelectionState(frameType = FrameType.FIRST), viewModel = AlbumViewViewModel(), onDoneClick = {
        })
    }

    /**
     * The fields are var, so each getter returns whatever lambda its field holds at the moment of
     * the call.
     */
    fun `getLambda_1$app_release`(): @Composable (SnackbarData) -> Unit = lambda_1

    fun `getLambda_2$app_release`(): @Composable () -> Unit = lambda_2

    fun `getLambda_3$app_release`(): @Composable () -> Unit = lambda_3

    fun `getLambda_4$app_release`(): @Composable () -> Unit = lambda_4

    fun `getLambda_5$app_release`(): @Composable () -> Unit = lambda_5

    fun `getLambda_6$app_release`(): @Composable () -> Unit = lambda_6

    fun `getLambda_7$app_release`(): @Composable () -> Unit = lambda_7
}
