package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiDisclaimersCardTest {
    @get:Rule val rule = createComposeRule()

    @Test fun agreeingOnceStopsTheGate() {
        assertTrue(AiDisclaimersCardController.needShowDisclaimersCard())
        var confirmed = false
        rule.setContent { AiDisclaimersCard(onConfirm = { confirmed = true }, onDismiss = {}) }
        rule.onNodeWithText("hp396").performClick()
        assertTrue(confirmed)
        assertFalse(AiDisclaimersCardController.needShowDisclaimersCard())
    }
}
