/*
 * Draws a full-screen settings page driven by SettingViewModel: four StateFlow flags (loading,
 * latest-version toast, update dialog, temporary VIP dialog) are collected as Compose state and
 * shown as overlays above a scrolling list of setting rows. The rows come from
 * model.getSettingItems(context). Row taps, social-icon taps and the version-row long press all go
 * to the model, together with the screen's own callbacks when the model needs to call them.
 * Confirming the update dialog clears the model's flag before onUpdateConfirmed runs. Cancelling
 * it, or dismissing the toast or VIP dialog, only clears the flag. SettingItemRow picks its corner
 * shape from its list position and its trailing content by a fixed priority.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.CommonAlertDialog
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.LoadingHUD
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.navButtonBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.ToastHUD
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorBlack
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SettingItemBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SettingTitleTextColor

@Composable
fun SettingScreen(
    model: SettingViewModel = viewModel(),
    onBack: () -> Unit = {},
    onItemClick: () -> Unit = {},
    onUpdateConfirmed: () -> Unit = {},
    onTempVipSuccess: () -> Unit = {},
) {
    val context = LocalContext.current
    // Collecting these flags makes any change in the model recompose this screen, so overlays
    // appear and vanish without the caller doing anything.
    val showLoading by model.showLoading.collectAsState()
    val showLatestToast by model.showLatestToast.collectAsState()
    val showUpdateDialog by model.showUpdateDialog.collectAsState()
    val showTempVipDialog by model.showTempVipDialog.collectAsState()

    // This call is not wrapped in remember, so the item list is rebuilt on every recomposition,
    // including each time one of the four flags changes.
    val settingItems = model.getSettingItems(context)

    // Box draws its children in declaration order, so the dialogs, HUD and toast declared after
    // the Column paint above the list and the nav bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorBlack)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            SettingNavBar(onBack = onBack)
            Spacer(modifier = Modifier.height(19.dp))
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 19.dp)
            ) {
                // The index only sets the corner flags: with a single item, index 0 is also
                // lastIndex, so both isFirst and isLast are true. The screen's onItemClick is
                // handed to the model rather than called here, so the model decides whether and
                // when it runs for a given item.
                itemsIndexed(settingItems) { index, item ->
                    SettingItemRow(
                        item = item,
                        isFirst = index == 0,
                        isLast = index == settingItems.lastIndex,
                        onClick = { model.onItemClick(context, item, onItemClick) },
                        onSocialIconClick = { iconIndex -> model.onSocialIconClick(context, iconIndex) },
                        // Only the version row reacts to a long press (the temporary VIP login)
                        onLongClick = if (item.type == SettingItemType.VERSION) model::onVersionLongPress else null,
                    )
                }
            }
        }

        // 更新确认弹窗
        CommonAlertDialog(
            isShown = showUpdateDialog,
            title = stringResource(R.string.hp116),
            message = stringResource(R.string.hp117),
            confirmText = stringResource(R.string.ok),
            cancelText = stringResource(R.string.cancel),
            onConfirm = {
                model.hideUpdateConfirmDialog()
                onUpdateConfirmed()
            },
            onCancel = { model.hideUpdateConfirmDialog() }
        )

        // loading HUD
        LoadingHUD(
            visible = showLoading,
            message = stringResource(R.string.hp131)
        )

        // 已是最新版本提示
        ToastHUD(
            isShown = showLatestToast,
            text = stringResource(R.string.hp132),
            onDismiss = { model.hideLatestVersionToast() }
        )

        // Confirm hands the typed account and password to submitTempVip along with
        // onTempVipSuccess, so the model decides when the caller hears of success. Dismiss only
        // clears the model's dialog flag.
        TemporaryVipDialog(
            show = showTempVipDialog,
            onConfirm = { account, password ->
                model.submitTempVip(account, password, onTempVipSuccess)
            },
            onDismiss = { model.hideTempVipDialog() }
        )
    }
}

/**
 * A 56dp bar with a round back button at the start and the screen title over the bar's centre.
 */
@Composable
private fun SettingNavBar(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 19.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The 21dp corner radius is half of the 42dp size, which makes the button a circle. Clip
        // comes before background and clickable, so both the fill and the press ripple stay inside
        // that circle.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(42.dp)
                .clip(RoundedCornerShape(21.dp))
                .background(navButtonBgColor)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.btn_nav_back),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }

        // The title is aligned to the centre of the whole bar, not of the space left beside the
        // button, so it stays centred whatever the button's width.
        Text(
            text = stringResource(R.string.settings),
            modifier = Modifier.align(Alignment.Center),
            color = ColorWhite,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * When onLongClick is null, combinedClickable adds no long-press action. SettingScreen passes one
 * for the VERSION row only.
 */
@Composable
private fun SettingItemRow(
    item: SettingItem,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
    onSocialIconClick: (Int) -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Adjacent rows share straight edges, so the list reads as one rounded card. For three items,
    // index 0 gets a rounded top only, index 1 stays square and index 2 gets a rounded bottom
    // only. A single item matches the first branch and is rounded on all four corners.
    val shape = when {
        isFirst && isLast -> RoundedCornerShape(15.dp)
        isFirst -> RoundedCornerShape(
            topStart = 15.dp, topEnd = 15.dp,
            bottomStart = 0.dp, bottomEnd = 0.dp
        )
        isLast -> RoundedCornerShape(
            topStart = 0.dp, topEnd = 0.dp,
            bottomStart = 15.dp, bottomEnd = 15.dp
        )
        else -> RoundedCornerShape(0.dp)
    }

    // Clip is applied before background and combinedClickable, so the fill and the press ripple
    // follow the chosen shape. Padding comes after the click modifier, so the whole 52dp row,
    // padding included, responds to touch.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(shape)
            .background(SettingItemBgColor)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 15.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = item.type.iconRes),
                contentDescription = null,
                modifier = Modifier.size(19.dp)
            )
            Spacer(modifier = Modifier.width(13.dp))
            Text(
                text = stringResource(item.type.titleRes),
                color = SettingTitleTextColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // The trailing content is aligned to the row's end, on top of the icon-and-title Row.
        Box(
            modifier = Modifier.align(Alignment.CenterEnd)
        ) {
            // Order sets priority: social icons win over a subtitle, and a subtitle wins over the
            // arrow. An item with none of the three shows nothing here.
            when {
                item.hasSocialIcons -> {
                    SocialIconsRow(onClick = onSocialIconClick)
                }
                // The DEVICE_NUMBER value is drawn at 8sp and every other subtitle at 13sp. All
                // subtitles are held to one line with an ellipsis.
                item.subtitle != null -> {
                    Text(
                        text = item.subtitle,
                        color = ColorWhite,
                        fontSize = if (item.type == SettingItemType.DEVICE_NUMBER) 8.sp else 13.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The arrow depends on the item type and appears only when the item has no social
                // icons and no subtitle.
                item.type.hasArrow -> {
                    Image(
                        painter = painterResource(id = R.drawable.setting_ic_more),
                        contentDescription = null,
                        modifier = Modifier
                            .width(12.dp)
                            .height(20.dp)
                    )
                }
            }
        }
    }
}

/**
 * Each icon reports a fixed index: 0 for TikTok, 1 for Facebook, 2 for Instagram. SettingScreen
 * passes that index straight to model.onSocialIconClick, so reordering or inserting icons changes
 * what the model receives for each one.
 */
@Composable
private fun SocialIconsRow(
    onClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(id = R.drawable.setting_ic_tt),
            contentDescription = "TikTok",
            modifier = Modifier
                .size(23.dp)
                .clickable { onClick(0) }
        )
        Image(
            painter = painterResource(id = R.drawable.setting_ic_fb),
            contentDescription = "Facebook",
            modifier = Modifier
                .size(23.dp)
                .clickable { onClick(1) }
        )
        Image(
            painter = painterResource(id = R.drawable.setting_ic_ins),
            contentDescription = "Instagram",
            modifier = Modifier
                .size(23.dp)
                .clickable { onClick(2) }
        )
    }
}

/**
 * Renders the full screen with the default viewModel() and no-op callbacks.
 */
@Preview(showBackground = true)
@Composable
fun SettingScreenPreview() {
    FilmixTheme { SettingScreen() }
}

@Preview(showBackground = true)
@Composable
fun SettingItemRowPreview() {
    // The four rows cover each trailing branch: a plain row, a subtitle row, a social-icons row
    // and a plain last row. The third row is marked isFirst, so it shows top-rounded corners in
    // the middle of the column.
    FilmixTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 19.dp)
        ) {
            SettingItemRow(
                item = SettingItem(type = SettingItemType.RATE_US),
                isFirst = true,
                isLast = false,
                onClick = {},
                onSocialIconClick = {}
            )
            SettingItemRow(
                item = SettingItem(type = SettingItemType.VERSION, subtitle = "Video preference issue"),
                isFirst = false,
                isLast = false,
                onClick = {},
                onSocialIconClick = {}
            )
            SettingItemRow(
                item = SettingItem(type = SettingItemType.FOLLOW_US, hasSocialIcons = true),
                isFirst = true,
                isLast = false,
                onClick = {},
                onSocialIconClick = {}
            )
            SettingItemRow(
                item = SettingItem(type = SettingItemType.TERMS_OF_SERVICE),
                isFirst = false,
                isLast = true,
                onClick = {},
                onSocialIconClick = {}
            )
        }
    }
}
