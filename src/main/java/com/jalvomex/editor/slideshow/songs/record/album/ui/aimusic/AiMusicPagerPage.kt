package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.geometry.Rect
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis

/**
 * Pager page content. Page 0 shows the instrument panel, page 1 the lyrics panel, and any other
 * index shows nothing. UI state is read on each call, so the page recomposes when the fields it
 * reads change.
 */
class AiMusicPagerPage(
    private val viewModel: AiMusicViewModel,
    private val context: Context,
    private val uiStateDelegate: State<AiMusicUiState>,
    private val inspireChipBoundsDelegate: MutableState<Rect?>,
    private val textInputBoundsDelegate: MutableState<Rect?>,
) :
    Function4<PagerScope, Int, Composer, Int, Unit> {
        override operator fun invoke(pagerScope: PagerScope, page: Int, composer: Composer, changed: Int) {
            sourceInformation(composer, "C:AiMusicScreen.kt#in17gm")
            // Trace start and end are guarded by the same check, so a started event is always
            // ended. Any early exit added between them must still reach the end call.
            if (isTraceInProgress()) {
                traceEventStart(-840026914, changed, -1, "com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AiMusicScreen.kt:213)")
            }
            // Each branch opens exactly one replace group and closes it before leaving, the empty
            // branch included. Switching the page index therefore swaps whole groups instead of
            // misaligning remembered slots.
            when (page) {
                // Page 0: instrument mode
                0 -> {
                    composer.startReplaceGroup(-448007670)
                    sourceInformation(composer, "218@8868L34,219@8920L29,220@8967L29,221@9015L30,222@9074L34,223@9141L26,224@9200L24,214@8643L589")
                    // Reading `.value` inside composition subscribes this page to the UI state. A
                    // change to any of these fields recomposes this page content.
                    val instrumentDescHistory = uiStateDelegate.value.instrumentDescHistory
                    val instrumentSelectedInspireIndex = uiStateDelegate.value.instrumentSelectedInspireIndex
                    val inspireStyleResIds = uiStateDelegate.value.inspireStyleResIds
                    val model = viewModel
                    composer.startReplaceGroup(-448001025)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance = composer.changedInstance(model)
                    var remembered = composer.rememberedValue()
                    // The callback is rebuilt only on first composition or when the view model
                    // instance changes. changedInstance compares by reference, so an equal but
                    // distinct view model still rebuilds it. Otherwise the same object is passed
                    // down, and the panel sees the parameter as unchanged.
                    if (changedInstance || remembered == Composer.Empty) {
                        remembered = InstrumentRef1(model)
                        composer.updateRememberedValue(remembered)
                    }
                    composer.endReplaceGroup()
                    val onInstrumentDescChange = remembered as Function1<String, Unit>
                    val model1 = viewModel
                    composer.startReplaceGroup(-447999366)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance1 = composer.changedInstance(model1)
                    remembered = composer.rememberedValue()
                    if (changedInstance1 || remembered == Composer.Empty) {
                        remembered = InstrumentRef2(model1)
                        composer.updateRememberedValue(remembered)
                    }
                    composer.endReplaceGroup()
                    val onInstrumentDescUndo = remembered as Function0<Unit>
                    val model2 = viewModel
                    composer.startReplaceGroup(-447997862)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance2 = composer.changedInstance(model2)
                    remembered = composer.rememberedValue()
                    if (changedInstance2 || remembered == Composer.Empty) {
                        remembered = InstrumentRef3(model2)
                        composer.updateRememberedValue(remembered)
                    }
                    composer.endReplaceGroup()
                    val onInstrumentDescArchiveClick = remembered as Function0<Unit>
                    val model3 = viewModel
                    composer.startReplaceGroup(-447996325)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance3 = composer.changedInstance(model3)
                    remembered = composer.rememberedValue()
                    if (changedInstance3 || remembered == Composer.Empty) {
                        remembered = InstrumentRef4(model3)
                        composer.updateRememberedValue(remembered)
                    }
                    composer.endReplaceGroup()
                    val onInstrumentDescSaveClick = remembered as Function0<Unit>
                    val model4 = viewModel
                    composer.startReplaceGroup(-447994433)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance4 = composer.changedInstance(model4)
                    remembered = composer.rememberedValue()
                    if (changedInstance4 || remembered == Composer.Empty) {
                        remembered = InstrumentRef5(model4)
                        composer.updateRememberedValue(remembered)
                    }
                    composer.endReplaceGroup()
                    val onInstrumentInspireItemClick = remembered as Function2<Int, String, Unit>
                    composer.startReplaceGroup(-447992297)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val inspireChipBounds = inspireChipBoundsDelegate
                    remembered = composer.rememberedValue()
                    // Not keyed on anything, so the lambda is created once per slot. It keeps
                    // writing to the MutableState captured at that time, even if a different
                    // holder is passed in later.
                    if (remembered == Composer.Empty) {
                        remembered = { bounds: Rect -> inspireChipBounds.value = bounds }
                        composer.updateRememberedValue(remembered)
                    }
                    composer.endReplaceGroup()
                    val onInspireChipBoundsSet = remembered as Function1<Rect, Unit>
                    composer.startReplaceGroup(-447990411)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val textInputBounds = textInputBoundsDelegate
                    remembered = composer.rememberedValue()
                    if (remembered == Composer.Empty) {
                        remembered = { bounds: Rect -> textInputBounds.value = bounds }
                        composer.updateRememberedValue(remembered)
                    }
                    composer.endReplaceGroup()
                    // `remembered` still holds the text-input bounds lambda from the block just
                    // above. Nothing may reassign it between that block and this call, or the
                    // wrong object reaches the cast.
                    AiMusicInstrumentPanel(
                        instrumentDescHistory = instrumentDescHistory,
                        instrumentSelectedInspireIndex = instrumentSelectedInspireIndex,
                        inspireStyleResIds = inspireStyleResIds,
                        onInstrumentDescChange = onInstrumentDescChange,
                        onInstrumentDescUndo = onInstrumentDescUndo,
                        onInstrumentDescArchiveClick = onInstrumentDescArchiveClick,
                        onInstrumentDescSaveClick = onInstrumentDescSaveClick,
                        onInstrumentInspireItemClick = onInstrumentInspireItemClick,
                        onInspireChipBoundsSet = onInspireChipBoundsSet,
                        onTextInputBoundsSet = remembered as Function1<Rect, Unit>,
                        composer,
                        905969664,
                        0,
                    )
                    composer.endReplaceGroup()
                }
                // Page 1: lyrics mode
                1 -> {
                    composer.startReplaceGroup(-447988051)
                    sourceInformation(composer, "231@9517L26,232@9567L21,233@9612L21,234@9658L22,235@9709L34,236@9769L29,237@9824L29,238@9880L30,239@9939L30,240@9990L222,226@9244L976")
                    // The lyrics page reads four fields, and a change to any of them recomposes
                    // this page.
                    val lyricsHistory = uiStateDelegate.value.lyricsHistory
                    val lyricsSongDescHistory = uiStateDelegate.value.lyricsSongDescHistory
                    val lyricsSelectedInspireIndex = uiStateDelegate.value.lyricsSelectedInspireIndex
                    val inspireStyleResIds = uiStateDelegate.value.inspireStyleResIds
                    val model = viewModel
                    composer.startReplaceGroup(-447980265)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance = composer.changedInstance(model)
                    val rememberedValue = composer.rememberedValue()
                    // Same remember rule as the instrument page: a new instance only on first use
                    // or for a different view model instance.
                    val remembered = if (changedInstance || rememberedValue == Composer.Empty) {
                        LyricsRef8(model).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue
                    }
                    composer.endReplaceGroup()
                    val onLyricsChange = remembered as Function1<String?, Unit>
                    val model1 = viewModel
                    composer.startReplaceGroup(-447978670)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance1 = composer.changedInstance(model1)
                    val rememberedValue1 = composer.rememberedValue()
                    val remembered1 = if (changedInstance1 || rememberedValue1 == Composer.Empty) {
                        LyricsRef9(model1).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue1
                    }
                    composer.endReplaceGroup()
                    val onLyricsUndo = remembered1 as Function0<Unit>
                    val model2 = viewModel
                    composer.startReplaceGroup(-447977230)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance2 = composer.changedInstance(model2)
                    val rememberedValue2 = composer.rememberedValue()
                    val remembered2 = if (changedInstance2 || rememberedValue2 == Composer.Empty) {
                        LyricsRef10(model2).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue2
                    }
                    composer.endReplaceGroup()
                    val onLyricsArchiveClick = remembered2 as Function0<Unit>
                    val model3 = viewModel
                    composer.startReplaceGroup(-447975757)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance3 = composer.changedInstance(model3)
                    val rememberedValue3 = composer.rememberedValue()
                    val remembered3 = if (changedInstance3 || rememberedValue3 == Composer.Empty) {
                        LyricsRef11(model3).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue3
                    }
                    composer.endReplaceGroup()
                    val onLyricsSaveClick = remembered3 as Function0<Unit>
                    val model4 = viewModel
                    composer.startReplaceGroup(-447974113)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance4 = composer.changedInstance(model4)
                    val rememberedValue4 = composer.rememberedValue()
                    val remembered4 = if (changedInstance4 || rememberedValue4 == Composer.Empty) {
                        LyricsRef12(model4).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue4
                    }
                    composer.endReplaceGroup()
                    val onLyricsInspireItemClick = remembered4 as Function1<String?, Unit>
                    val model5 = viewModel
                    composer.startReplaceGroup(-447972198)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance5 = composer.changedInstance(model5)
                    val rememberedValue5 = composer.rememberedValue()
                    val remembered5 = if (changedInstance5 || rememberedValue5 == Composer.Empty) {
                        LyricsRef13(model5).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue5
                    }
                    composer.endReplaceGroup()
                    val onSongDescChange = remembered5 as Function0<Unit>
                    val model6 = viewModel
                    composer.startReplaceGroup(-447970438)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance6 = composer.changedInstance(model6)
                    val rememberedValue6 = composer.rememberedValue()
                    val remembered6 = if (changedInstance6 || rememberedValue6 == Composer.Empty) {
                        LyricsRef14(model6).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue6
                    }
                    composer.endReplaceGroup()
                    val onSongDescUndo = remembered6 as Function0<Unit>
                    val model7 = viewModel
                    composer.startReplaceGroup(-447968645)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance7 = composer.changedInstance(model7)
                    val rememberedValue7 = composer.rememberedValue()
                    val remembered7 = if (changedInstance7 || rememberedValue7 == Composer.Empty) {
                        LyricsRef15(model7).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue7
                    }
                    composer.endReplaceGroup()
                    val onSongDescArchiveClick = remembered7 as Function0<Unit>
                    val model8 = viewModel
                    composer.startReplaceGroup(-447966757)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance8 = composer.changedInstance(model8)
                    val rememberedValue8 = composer.rememberedValue()
                    val remembered8 = if (changedInstance8 || rememberedValue8 == Composer.Empty) {
                        LyricsRef16(model8).also { composer.updateRememberedValue(it) }
                    } else {
                        rememberedValue8
                    }
                    composer.endReplaceGroup()
                    val onSongDescSaveClick = remembered8 as Function2<Int, String, Unit>
                    composer.startReplaceGroup(-447964933)
                    sourceInformation(composer, "CC(remember):AiMusicScreen.kt#9igjgp")
                    val changedInstance9 = composer.changedInstance(viewModel)
                    // `or` evaluates both sides, so both changedInstance calls always run. Each
                    // call reads and updates its own composer slot, and skipping one would shift
                    // every later comparison. Keying on context as well as the view model means a
                    // new context rebuilds the lambda, so the toast uses the current one.
                    val changedInputs = changedInstance9 or composer.changedInstance(context)
                    val model9 = viewModel
                    // Local copies fix the lambda to the exact instances compared just above.
                    val context = context
                    var remembered9 = composer.rememberedValue()
                    if (changedInputs || remembered9 == Composer.Empty) {
                        remembered9 = { text: String -> writeLyrics(model9, context, text) }
                        composer.updateRememberedValue(remembered9)
                    }
                    composer.endReplaceGroup()
                    val onAiWriteLyrics = remembered9 as Function1<String, Unit>
                    AiMusicLyricsModePanel(
                        lyricsHistory = lyricsHistory,
                        lyricsSongDescHistory = lyricsSongDescHistory,
                        lyricsSelectedInspireIndex = lyricsSelectedInspireIndex,
                        inspireStyleResIds = inspireStyleResIds,
                        onLyricsChange = onLyricsChange,
                        onLyricsUndo = onLyricsUndo,
                        onLyricsArchiveClick = onLyricsArchiveClick,
                        onLyricsSaveClick = onLyricsSaveClick,
                        onLyricsInspireItemClick = onLyricsInspireItemClick,
                        onSongDescChange = onSongDescChange,
                        onSongDescUndo = onSongDescUndo,
                        onSongDescArchiveClick = onSongDescArchiveClick,
                        onSongDescSaveClick = onSongDescSaveClick,
                        onAiWriteLyrics = onAiWriteLyrics,
                        composer,
                        0,
                        0,
                    )
                    composer.endReplaceGroup()
                }
                else -> {
                    // Indices other than 0 and 1 render nothing but still open and close a group,
                    // so every page has the same group shape.
                    composer.startReplaceGroup(-1001782811)
                    composer.endReplaceGroup()
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

    // Logs the event, then starts AI lyric expansion; failures are shown as a toast from a string resource id.
    private fun writeLyrics(
        model: AiMusicViewModel,
        context: Context,
        it: String
    ) {
        // The event is logged before the request starts, so it is counted whatever the outcome of
        // the request.
        analysis("AI音乐_歌词扩写")
        model.startAiWriteLyrics(it) { msg ->
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
