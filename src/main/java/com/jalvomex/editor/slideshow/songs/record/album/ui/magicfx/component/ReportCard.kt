/*
 * Shows a report form as a bottom card over a dimmed backdrop. It loads the report types once,
 * lets the user choose one by radio row, shows a text field under the chosen type when that type
 * asks for input, and collects an email. All form state lives in remembered holders. These holders
 * are handed to submitReport by reference rather than by value, together with a callback that
 * flips submitting to lock the button while a submission runs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportComeInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportItemData
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The report card over a generated result: report types from the server, an optional text for
 * types that ask for it and an email; submit uploads [musicLocalPath] with the report.
 */
@Composable
fun ReportCard(musicLocalPath: String, type: ReportComeInType, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts empty, so until the load finishes the card shows no type rows and the submit button
    // stays disabled.
    val reportItems = remember { mutableStateOf<List<ReportItemData>>(emptyList()) }
    // Index into reportItems; 0 preselects the first type once the list arrives.
    val selectedIndex = remember { mutableIntStateOf(0) }
    // Texts are keyed by item index, so text typed under one type survives switching to another
    // type and back; each edit builds a new map so the state holder sees a new value.
    val itemInputTexts = remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    val emailText = remember { mutableStateOf("") }
    // Set through onSubmittingChanged and disables the button while true, so repeated taps cannot
    // start a second submission.
    var submitting by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // A null response and a null data field both end as an empty list, which leaves the card
        // with no types and submit disabled.
        reportItems.value = ReportRepository.getReportTypeList(context)?.data ?: emptyList()
    }
    // Tapping the dimmed area outside the card dismisses it.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).clickable(onClick = onDismiss), Alignment.BottomCenter) {
        // The card's own click handler has no indication and does nothing, so it swallows taps
        // inside the card before they reach the backdrop's dismiss.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(Color(0xFF1C1C1F))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(16.dp)
        ) {
            Text("Report", color = Color.White)
            reportItems.value.forEachIndexed { i, item ->
                Row(Modifier.fillMaxWidth().clickable { selectedIndex.intValue = i }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = selectedIndex.intValue == i, onClick = { selectedIndex.intValue = i })
                    Text(item.reportType, color = Color.White)
                }
                // Only the selected type gets a field, and only when that type's needInputBox is
                // set.
                if (item.needInputBox && selectedIndex.intValue == i) {
                    TextField(
                        value = itemInputTexts.value[i] ?: "",
                        onValueChange = { itemInputTexts.value = itemInputTexts.value + (i to it) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            TextField(
                value = emailText.value,
                onValueChange = { emailText.value = it },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                placeholder = { Text("Email") },
            )
            // Enabled only when at least one type is loaded and no submission is in flight.
            TextButton(
                enabled = !submitting && reportItems.value.isNotEmpty(),
                onClick = {
                    // On the main thread: the submit ends with a toast.
                    scope.launch(Dispatchers.Main) {
                        submitReport(
                            onSubmittingChanged = { submitting = it },
                            context = context,
                            generatePath = musicLocalPath,
                            successMsg = "Report submitted",
                            comeInType = type,
                            onDismiss = onDismiss,
                            failMsg = "Report failed",
                            reportItems = reportItems,
                            selectedIndex = selectedIndex,
                            itemInputTexts = itemInputTexts,
                            emailText = emailText,
                        )
                    }
                },
            ) { Text("Submit") }
        }
    }
}
