/*
 * Draws a bottom panel for editing a text border: a toolbar with a back button and two tabs, and
 * below it either a color row or a weight slider, depending on the chosen tab. The chosen tab
 * lives only in TextBorderPanel. BorderToolbar reads it and reports taps back, and it resets to
 * none whenever the panel is hidden. Border color and weight are not stored here. They come in as
 * parameters and leave through callbacks, so the caller must hold them and pass changes back in,
 * as the preview does. Weight is divided by 10 on the way into the slider and multiplied by 10 on
 * the way out.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * These colors are shared by the panel, toolbar and content rows, so each part paints the same
 * background and the same tab and track tints.
 */
private val PanelBgColor = Color(0xFF161719)
private val TrackActiveColor = Color(0xFF1092E4)
private val TrackInactiveColor = Color(0xFF5F5B68)
private val TabSelectedColor = Color(0xFF1092E4)
private val TabNormalColor = Color(0xFFD5D5D5)

/**
 * 文字边框面板：返回按钮、颜色 / 粗细两个 Tab 及对应内容
 *
 * 初始不选中任何 Tab，面板关闭时重置为未选中
 */
@Composable
fun TextBorderPanel(
    visible: Boolean,
    borderColor: Color? = null,
    borderWeight: Float = 1.5f,
    onColorSelected: (Color) -> Unit,
    onWidthChanged: (Float) -> Unit,
    onBack: () -> Unit
) {
    // The state is held here rather than in the toolbar so that the toolbar and the content area
    // read one value. Null means no tab is chosen, which is the starting state.
    var activeTab by remember { mutableStateOf<TextBorderTabType?>(null) }

    // 面板关闭时重置激活 Tab
    LaunchedEffect(visible) {
        // The effect reruns each time visible changes, so reopening always starts with no tab.
        // Because the reset runs as soon as visible turns false, the content area can empty while
        // the exit animation is still playing.
        if (!visible) activeTab = null
    }

    // Passing the full height as the offset makes the panel slide in from just below its own
    // height and slide back out the same way.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
    ) {
        // The background comes before the padding, so the 20dp bottom padding is painted in the
        // panel color as well.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(PanelBgColor)
                .padding(bottom = 20.dp)
        ) {
            // ---------- 工具栏（返回 + 两个二级 Tab） ----------
            BorderToolbar(activeTab = activeTab, onTabSelected = { activeTab = it }, onBack = onBack)

            // ---------- 粗细行占位 ----------
            Spacer(modifier = Modifier.height(48.dp))

            // ---------- 颜色列表 / 粗细 Slider ----------
            when (activeTab) {
                // Each content row takes its value and callback straight from the panel
                // parameters. What it shows after a change depends on the caller passing the new
                // value back in.
                TextBorderTabType.COLOR -> BorderColorContent(
                    borderColor = borderColor,
                    onColorSelected = onColorSelected
                )
                // The weight callback passed in here receives values from 0 to 10, because
                // BorderWeightContent scales the slider's 0..1 range by 10.
                TextBorderTabType.WEIGHT -> BorderWeightContent(
                    borderWeight = borderWeight,
                    onBorderWeightChanged = onWidthChanged
                )
                null -> {
                    // 未选择 Tab 时内容区留空
                }
            }
        }
    }
}

// ===== 工具栏（返回 + 两个 Tab） =====

@Composable
internal fun BorderToolbar(
    activeTab: TextBorderTabType?,
    onTabSelected: (TextBorderTabType) -> Unit,
    onBack: () -> Unit
) {
    // The children take 4 + 35 + 18 + 60 + 8 + 60 = 185dp from the left, and each is centered
    // vertically in the 70dp row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .background(PanelBgColor)
            .padding(start = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ---------- 返回按钮 ----------
        Box(
            modifier = Modifier
                .size(width = 35.dp, height = 64.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onBack
                ),
            contentAlignment = Alignment.Center
        ) {
            // An unspecified tint draws the drawable in its own colors. The description is a
            // literal string, not a string resource.
            Icon(
                painter = painterResource(id = R.drawable.ic_tab_back2),
                contentDescription = "返回",
                modifier = Modifier.size(width = 35.dp, height = 64.dp),
                tint = Color.Unspecified
            )
        }

        // ---------- 间距 + 两个二级 Tab ----------
        Spacer(modifier = Modifier.width(18.dp))
        // Selection is an equality check against activeTab, so neither tab is highlighted while it
        // is null. Tapping the selected tab sets the same value again, so a tab cannot be turned
        // off by tapping it.
        BorderTabButton(
            unselectedIcon = R.drawable.ic_main_text_addtext_color_unselect,
            selectedIcon = R.drawable.ic_main_text_addtext_color_select,
            labelRes = R.string.color,
            isSelected = activeTab == TextBorderTabType.COLOR,
            onClick = { onTabSelected(TextBorderTabType.COLOR) }
        )
        Spacer(modifier = Modifier.width(8.dp))
        // This button works the same way as the color tab, but it selects WEIGHT, which makes the
        // panel show the slider.
        BorderTabButton(
            unselectedIcon = R.drawable.ic_main_text_cuxi_unselect,
            selectedIcon = R.drawable.ic_main_text_cuxi_select,
            labelRes = R.string.weight,
            isSelected = activeTab == TextBorderTabType.WEIGHT,
            onClick = { onTabSelected(TextBorderTabType.WEIGHT) }
        )
    }
}

/**
 * 单个二级 Tab 按钮
 * - 上方图标 36dp（选中/未选中切换）
 * - 下方文字 10sp（选中 #1092E4 中粗 / 未选中 #D5D5D5）
 */
@Composable
private fun BorderTabButton(
    @DrawableRes unselectedIcon: Int,
    @DrawableRes selectedIcon: Int,
    @StringRes labelRes: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Both the icon and the label color switch on isSelected alone. Nothing else about the button
    // depends on which tab is chosen.
    val icon = if (isSelected) selectedIcon else unselectedIcon
    val textColor = if (isSelected) TabSelectedColor else TabNormalColor

    // The 60x66dp column is the whole touch area. A null indication means no ripple. Each button
    // remembers its own interaction source.
    Column(
        modifier = Modifier
            .size(width = 60.dp, height = 66.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label string is also used as the icon's content description.
        Icon(
            painter = painterResource(id = icon),
            contentDescription = stringResource(labelRes),
            modifier = Modifier.size(36.dp),
            tint = Color.Unspecified
        )
        // Turning off font padding removes the extra space above and below the glyphs, so the 10sp
        // label sits close under the 36dp icon inside the 66dp column.
        Text(
            text = stringResource(labelRes),
            color = textColor,
            fontSize = 10.sp,
            fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
            style = androidx.compose.ui.text.TextStyle(
                platformStyle = androidx.compose.ui.text.PlatformTextStyle(
                    includeFontPadding = false
                )
            )
        )
    }
}

// ===== 颜色内容 =====

@Composable
internal fun BorderColorContent(
    borderColor: Color?,
    onColorSelected: (Color) -> Unit
) {
    // This is -1 when borderColor is null or matches no entry in PlayerColors. The match needs
    // full Color equality, including alpha.
    val initIndex = borderColor?.let { bc ->
        PlayerColors.indexOfFirst { it.color == bc }
    } ?: -1
    // Keying remember on borderColor recomputes the index only when the caller passes a different
    // color. One MutableIntState is handed to every item. The click handler below only forwards
    // clicked.color and does not write this state itself.
    val selectedIndex = remember(borderColor) { mutableIntStateOf(initIndex) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp)
            .background(PanelBgColor)
    ) {
        // The 6dp vertical padding inside the 58dp box leaves 46dp of height for the items.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
        ) {
            // The index is ignored. Item order follows PlayerColors, which matches the order
            // indexOfFirst searches above.
            itemsIndexed(PlayerColors) { _, color ->
                BorderColorItem(
                    color = color,
                    selectedIndex = selectedIndex,
                    onColorClick = { clicked ->
                        onColorSelected(clicked.color)
                    }
                )
            }
        }
    }
}

// ===== 粗细内容 =====

@Composable
internal fun BorderWeightContent(
    borderWeight: Float = 0.15f,
    onBorderWeightChanged: (Float) -> Unit = {}
) {
    // Keying on borderWeight moves the thumb back to the caller's value whenever that value
    // changes. Between changes, dragging only updates this local state.
    val weightProgress = remember(borderWeight) {
        // The weight is divided by 10 to match the reported scale and clamped to 0..1, so the
        // default 1.5 starts the thumb at 0.15 and a negative value starts it at 0.
        mutableFloatStateOf((borderWeight / 10f).coerceIn(0f, 1f))
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(PanelBgColor),
        contentAlignment = Alignment.Center
    ) {
        // onValueChange moves the thumb on every drag step, but the caller is told only when the
        // drag ends, once per gesture, scaled back by 10. For example, releasing at 0.3 reports
        // 3.0. The 0.15f default of this function is not used by the panel, which always passes
        // its own borderWeight.
        Slider(
            value = weightProgress.floatValue,
            onValueChange = { weightProgress.floatValue = it },
            valueRange = 0f..1f,
            onValueChangeFinished = {
                onBorderWeightChanged(weightProgress.floatValue * 10f)
            },
            colors = SliderDefaults.colors(
                activeTrackColor = TrackActiveColor,
                inactiveTrackColor = TrackInactiveColor,
                thumbColor = Color.White
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 50.dp)
        )
    }
}

// ========== Compose Preview ==========

@Preview(
    name = "DemoKit · 顶层构建器 · 文字边框工具面板 全显示",
    widthDp = 375,
    heightDp = 500,
    showBackground = true,
    backgroundColor = 0xFF0B0F0E
)
/**
 * The preview holds color, weight and visibility itself and writes them back from the callbacks,
 * in the same way a real caller must.
 */
@Composable
fun PreviewTextBorderPanel() {
    FilmixTheme {
        var panelVisible by remember { mutableStateOf(true) }
        // This starts with a non-null color. If it is not in PlayerColors, no item matches and the
        // index stays -1.
        var borderColor by remember { mutableStateOf<Color?>(Color(0xFF00C2FF)) }
        // 1.5 maps to a progress of 0.15, so the preview opens with the thumb near the left
        // end.
        var borderWeight by remember { mutableFloatStateOf(1.5f) }

        // The panel is drawn after the button and has no alignment, so it takes the Box's default
        // top-start place and draws over anything below it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF0B0F0E))
        ) {
            // The button flips visibility both ways, while the panel's back button only hides it.
            Button(
                modifier = Modifier.align(Alignment.TopCenter),
                onClick = {
                    panelVisible = !panelVisible
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7AFB))
            ) {
                Text(text = if (panelVisible) "隐藏" else "显示")
            }
            // Each callback stores its value, so the next recomposition passes the new color or
            // weight back into the panel and its rows.
            TextBorderPanel(
                visible = panelVisible,
                borderColor = borderColor,
                borderWeight = borderWeight,
                onColorSelected = { borderColor = it },
                onWidthChanged = { borderWeight = it },
                onBack = { panelVisible = false }
            )
        }
    }
}
