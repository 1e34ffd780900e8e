/*
 * Renders two text-editing composables on their own, using fake callbacks that set local
 * variables. The tests then click through them and check which callbacks fired or what range the
 * slider reports. Robolectric runs with a plain Application here. The rule chain registers
 * ComponentActivity before the compose rule launches it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.LocalFontItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextBorderPanel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.PlayerColors
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The text picker (style, fonts, commit) of a text, as the cover page shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)   // needs none of the app's start-up
class SubtitlePickerPanelTest {
    /**
     * Takes effect only as the inner rule of chain below.
     */
    private val rule = createComposeRule()
    /**
     * A getter, so each use fetches the application context afresh.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /** The compose rule's host activity, declared for the test's package manager before it launches. */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, ComponentActivity::class.java))
        }
    }).around(rule)

    @Test
    fun textPickerTabsReportStyleAndCommit() {
        // Plain locals captured by the callbacks; the panel reads bold only when it composes, so
        // the test checks the callback rather than a redraw.
        var bold = false; var font: TextFontItem? = null; var committed = false
        rule.setContent {
            SubtitlePickerPanel(
                show = true, isEditingSticker = false, isEditingText = true,
                showIsBold = bold, showIsItalic = false, showIsShadow = false, isShowAlignText = EditTextAlignmentType.entries.first(),
                alphaText = 1f, borderWidthText = 0f, effectList = emptyList(), effectId = null,
                fontList = LocalFontItems, fontId = null,
                onClickTypeKeyboard = {}, onChangeBold = { bold = true }, onChangeItalic = {}, onChangeShadown = {},
                onChangeAlignText = {}, onChangeAlphaText = {}, onChangeBorderText = {}, onChangeTextColorText = {},
                textColorList = PlayerColors, onChangeBorderColorText = {}, clickFont = { font = it }, clickTextEffectTab = {},
                closeShowTextColorAnimation = {}, clickDismissSetting = { committed = true },
            )
        }
        // The "B" control must call onChangeBold.
        rule.onNodeWithText("B").performClick()                                   // style tab
        assertTrue(bold)
        rule.onNodeWithText("T").performClick(); rule.waitForIdle()              // fonts tab
        // Counts the clickable nodes and then taps the last one, which on the fonts tab must reach
        // clickFont.
        rule.onAllNodes(hasClickAction())[rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size - 1].performClick()
        assertTrue(font != null)
        // Done must call clickDismissSetting.
        rule.onNodeWithText(ctx.getString(R.string.done)).performClick()
        assertTrue(committed)
    }

    @Test
    fun borderWeightSliderOpensAtTheTextsWidth() {
        rule.setContent {                                                 // the editor's default border width 1.5
            TextBorderPanel(visible = true, borderWeight = 1.5f, onColorSelected = {}, onWidthChanged = {}, onBack = {})
        }
        rule.onNodeWithText(ctx.getString(R.string.weight)).performClick()
        // The slider's value is the weight over a 0..1 range: 1.5 maps to 0.15, so one unit of
        // weight is a tenth of the range.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .assert(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.15f, 0f..1f)))
    }

}
