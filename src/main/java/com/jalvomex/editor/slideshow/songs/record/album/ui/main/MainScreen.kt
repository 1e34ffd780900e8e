/*
 * Builds the app's main screen from three layers stacked in one Box: the selected tab's content, a
 * bottom tab bar, and an AI notification host pinned to the top. MainScreen reads the selected tab
 * and the studio red point from MainViewModel flows. Tab clicks and events from MainTabSwitcher
 * both go through viewModel.selectTab. Tapping a notification loads the stored record by id from
 * AppDatabase, copies it into a request model, opens the matching export activity and then
 * switches to the studio tab. MainNavBar draws one MainTabItem per MainTab entry, and each item
 * picks its own icon and text color.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate.AiTemplateScreen
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationHost
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsTaskActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.setting.SettingActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.studio.StudioScreen
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.HomeBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.TabSelectedColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.TabUnselectedColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.tools.ToolsScreen
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicExportComeInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiNotificationType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import kotlinx.coroutines.launch

/**
 * Main screen with bottom navigation bar.
 */
@Composable
fun MainScreen(
    viewModel: MainViewModel = viewModel()
) {
    // collectAsState turns the flows into Compose state, so a new value from the view model
    // recomposes the screen.
    val selectedTab by viewModel.selectedTab.collectAsState()
    val showStudioRedPoint by viewModel.showStudioRedPoint.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This local flag is set only by StudioScreen's onShowNoVideoChange and is separate from the
    // view model's showStudioRedPoint. It keeps its last value after the user leaves the studio
    // tab, but it is read only together with selectedTab == STUDIO.
    var showRedPoint by remember { mutableStateOf(false) }

    // The Unit key runs this effect once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.checkNeedShowRedPoint()
    }

    // collect suspends for as long as the screen is composed. Each event first selects the tab and
    // only then calls consume.
    LaunchedEffect(Unit) {
        MainTabSwitcher.switchEvent.collect { tab ->
            viewModel.selectTab(tab, context)
            MainTabSwitcher.consume()
        }
    }

    // Children are drawn in order, so the notification host sits above both the content and the
    // bar. The content's bottom padding of 56dp equals the bar's height and drops to 0 whenever
    // the bar is hidden.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(HomeBgColor)) {
        // Content area
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(bottom = if(selectedTab == MainTab.STUDIO && showRedPoint) 0.dp else 56.dp)) {
            // Only the selected tab's screen is composed. Switching tabs removes the previous
            // screen from composition, along with its remembered state.
            when (selectedTab) {
                MainTab.HOME -> {
                    AiTemplateScreen()
                }
                MainTab.TOOLS -> {
                    ToolsScreen()
                }
                MainTab.STUDIO -> {
                    // The settings and premium callbacks open activities directly. Going home goes
                    // through the view model, and the no-video callback drives the local
                    // showRedPoint flag that hides the bar.
                    StudioScreen(
                        onSettingClick = {
                            SettingActivity.startActivity(context)
                        },
                        onPremiumClick = {
                            PointsTaskActivity.startActivity(context)
                        },
                        onGoHomeClick = {
                            viewModel.selectToHomeTab(context)
                        },
                        onShowNoVideoChange = {
                            showRedPoint = it
                        }
                    )
                }
            }
        }

        // Bottom navigation bar
        if (!(selectedTab == MainTab.STUDIO && showRedPoint)) {
            // The bar is absent whenever the studio tab is selected and showRedPoint is true,
            // matching the zero content padding above.
            MainNavBar(
                selectedTab = selectedTab,
                showStudioRedPoint = showStudioRedPoint,
                onTabClick = { tab -> viewModel.selectTab(tab, context) },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }

        // The click handler runs in the composition's coroutine scope, so the database lookup does
        // not block the click callback. The work is cancelled if MainScreen leaves composition.
        AiVideoNotificationHost(
            onNotificationClick = { notification ->
                scope.launch {
                    // Record that user clicked the notification
                    SPUtil.setSP("notification_clicked_by_user", true)
                    // A single AppDatabase instance serves both branches. Each branch looks up
                    // notification.entityId in the DAO for its own type.
                    val db = AppDatabase.getInstance(context)
                    when (notification.type) {
                        AiNotificationType.VIDEO -> {
                            // queryById can return null. In that case no activity opens, but the
                            // preference write and the switch to the studio tab still happen.
                            val entity = db.aiVideoDao().queryById(notification.entityId)
                            if (entity != null) {
                                // Every field is copied one-to-one from the stored entity, so the
                                // export screen gets the saved result without a network call made
                                // here.
                                val model = MagicFxItemModel(
                                    fxMaterialId = entity.fxMaterialId,
                                    materialId = entity.materialId,
                                    function = entity.function,
                                    categoryId = entity.categoryId,
                                    platformId = entity.platformId,
                                    prompt = entity.prompt,
                                    aspectRatio = entity.aspectRatio,
                                    resultVideoPath = entity.resultVideoPath,
                                    netWorkStatus = entity.netWorkStatus,
                                    uploadImagePath = entity.uploadImagePath,
                                    uploadImagePaths = entity.uploadImagePaths,
                                )
                                MagicFxExportActivity.startActivity(context, model)
                            }
                        }
                        // Music works like video, but it builds an AiMusicGenerateReqModel from
                        // the saved title, image, URLs and local path.
                        AiNotificationType.MUSIC -> {
                            val entity = db.aiMusicDao().queryById(notification.entityId)
                            if (entity != null) {
                                val reqModel = AiMusicGenerateReqModel(
                                    musicTitle = entity.musicTitle,
                                    musicImage = entity.musicImage,
                                    musicUrl = entity.musicUrl,
                                    musicUrlAlt = entity.musicUrlAlt,
                                    musicLocalPath = entity.musicLocalPath,
                                )
                                // comeInType NOTIFICATION tells AiMusicExportActivity which entry
                                // point opened it.
                                AiMusicExportActivity.startActivity(
                                    context = context,
                                    model = reqModel,
                                    comeInType = AiMusicExportComeInType.NOTIFICATION,
                                )
                            }
                        }
                    }
                    // This runs after either branch, even when no record was found, so the studio
                    // tab is showing when the user returns.
                    viewModel.selectTab(MainTab.STUDIO, context)
                }
            },
            modifier = Modifier
                .align(Alignment.TopCenter)
        )
    }
}

/**
 * Bottom navigation bar.
 */
@Composable
internal fun MainNavBar(
    selectedTab: MainTab,
    showStudioRedPoint: Boolean,
    onTabClick: (MainTab) -> Unit,
    modifier: Modifier = Modifier
) {
    // windowInsetsPadding comes before height, so the row's content stays 56dp tall and the
    // navigation-bar inset is added as extra space. The items are spread evenly across the width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(HomeBgColor)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .height(56.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Items follow the declaration order of MainTab.entries. The red point can only ever be
        // passed to the STUDIO item.
        MainTab.entries.forEach { tab ->
            MainTabItem(
                tab = tab,
                isSelected = selectedTab == tab,
                showRedPoint = tab == MainTab.STUDIO && showStudioRedPoint,
                onClick = { onTabClick(tab) }
            )
        }
    }
}

@Composable
private fun MainTabItem(
    tab: MainTab,
    isSelected: Boolean,
    showRedPoint: Boolean,
    onClick: () -> Unit
) {
    // The remembered interaction source combined with indication = null makes the item clickable
    // without a ripple or pressed highlight.
    val interactionSource = remember { MutableInteractionSource() }
    // The first matching branch wins. For example, STUDIO with a red point and selected gets
    // STUDIO_REDPOINT_SELECTED_ICON, and STUDIO with a red point but not selected gets
    // STUDIO_REDPOINT_ICON. Any other tab uses selectedIconRes or iconRes depending on isSelected.
    val iconRes = when {
        tab == MainTab.STUDIO && showRedPoint && isSelected -> MainTab.STUDIO_REDPOINT_SELECTED_ICON
        tab == MainTab.STUDIO && showRedPoint -> MainTab.STUDIO_REDPOINT_ICON
        isSelected -> tab.selectedIconRes
        else -> tab.iconRes
    }
    // The selected and unselected colors apply only to the label text.
    val tintColor = if (isSelected) TabSelectedColor else TabUnselectedColor
    val textColor = tintColor

    Column(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 24.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Color.Unspecified keeps the drawable's own colors, so the icon's selected look comes
        // only from the resource chosen above.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = stringResource(tab.titleRes),
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
        // A 2dp gap separates the 24dp icon from the label, which fits inside the 56dp bar with
        // the 4dp vertical padding.
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = stringResource(tab.titleRes),
            color = textColor,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Preview for MainScreen.
 */
@Preview(showBackground = true, name = "MainScreen")
@Composable
fun PreviewMainScreen() {
    // MainScreen() is called with its default viewModel(), so the preview needs a MainViewModel
    // that can be created by the default factory.
    FilmixTheme {
        MainScreen()
    }
}

/**
 * Preview for bottom navigation bar.
 */
@Preview(showBackground = true, name = "MainNavBar")
@Composable
fun PreviewMainNavBar() {
    FilmixTheme {
        // With HOME selected and showStudioRedPoint set to true, this preview shows the unselected
        // red-point studio icon next to the selected home item.
        MainNavBar(
            selectedTab = MainTab.HOME,
            showStudioRedPoint = true,
            onTabClick = {}
        )
    }
}
