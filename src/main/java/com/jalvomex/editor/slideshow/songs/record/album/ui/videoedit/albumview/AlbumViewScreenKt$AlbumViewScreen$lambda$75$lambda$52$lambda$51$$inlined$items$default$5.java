/*
 * Draws one cell of a lazy grid of VideoItem entries and picks the cell's look and tap behaviour
 * from the current AlbumViewMode. The grid calls invoke with a scope and an index. The index picks
 * an item from the captured list, and the mode is read through modeDelegate. Each mode branch
 * works out a selection number or a frame marker, builds or reuses remembered click, long-press
 * and release callbacks, and passes them to VideoGridItem. All five mode branches share
 * longPressPreviewItemDelegate between their long-press and release callbacks. Every replace group
 * opened here is closed in matching order on every path, including the throwing default branch.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

/**
 * Renders each video/photo item in the album grid, depending on the current {@link AlbumViewMode}.
 */
public final class AlbumViewScreenKt$AlbumViewScreen$lambda$75$lambda$52$lambda$51$$inlined$items$default$5
        extends Lambda implements Function4 {
    /**
     * Indexed by the grid position; each element read is cast to VideoItem, so an element of
     * another type fails with ClassCastException.
     */
    final List items;
    /**
     * Only read in PHOTO_ONLY mode, where true sends clicks to onConfirm and always shows
     * selection number 0.
     */
    final boolean isAiTools;
    /**
     * Passed to every VideoGridItem call, and captured by the click callbacks of non-AI
     * PHOTO_ONLY, VIDEO_EDITOR and FRAME_SELECTION.
     */
    final AlbumViewViewModel viewModel;
    /**
     * Captured by the click callbacks of AI-tools PHOTO_ONLY and of VIDEO_ONLY; it is compared
     * with changed (equality), not changedInstance.
     */
    final Function1 onConfirm;
    final State modeDelegate;
    /**
     * Mutable holder written by both the long-press and the release callbacks of every mode
     * branch, so those two callbacks act on the same state.
     */
    final MutableState longPressPreviewItemDelegate;
    /**
     * Holds an iterable of SelectedVideoItem, scanned by non-AI PHOTO_ONLY and by VIDEO_EDITOR to
     * find this cell's place in the selection.
     */
    final State selectedVideosDelegate;
    /**
     * Used only by the VIDEO_EXTRACT click callback.
     */
    final MutableState previewVideoDelegate;
    /**
     * Supplies the first and last frame items; either may be null, and both null cases are handled
     * below.
     */
    final State frameSelectionDelegate;

    /**
     * Stores the captured values; super(4) sets the lambda arity to four, matching the
     * four-argument invoke.
     */
    public AlbumViewScreenKt$AlbumViewScreen$lambda$75$lambda$52$lambda$51$$inlined$items$default$5(List items,
            boolean isAiTools, AlbumViewViewModel viewModel, Function1 onConfirm, State modeDelegate,
            MutableState longPressPreviewItemDelegate, State selectedVideosDelegate,
            MutableState previewVideoDelegate, State frameSelectionDelegate) {
        super(4);
        this.items = items;
        this.isAiTools = isAiTools;
        this.viewModel = viewModel;
        this.onConfirm = onConfirm;
        this.modeDelegate = modeDelegate;
        this.longPressPreviewItemDelegate = longPressPreviewItemDelegate;
        this.selectedVideosDelegate = selectedVideosDelegate;
        this.previewVideoDelegate = previewVideoDelegate;
        this.frameSelectionDelegate = frameSelectionDelegate;
    }

    /**
     * Generic Function4 entry point: it unboxes the index and flags, delegates to the typed invoke
     * and always returns Unit.
     */
    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyGridItemScope) scope, ((Number) index).intValue(), (Composer) composer,
                ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    /**
     * The changed argument carries the caller's knowledge of whether scope and index changed;
     * dirty adds the composer's own answers for any parameter the caller left undecided.
     */
    public final void invoke(LazyGridItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq");
        int dirty = changed;
        // The scope bits are empty only when the caller could not tell, so the composer is asked
        // and the result is recorded in dirty; the index gets the same treatment next.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The body is skipped only when the recorded flags show no relevant change and the
        // composer allows skipping; skipToGroupEnd keeps the slot table positioned as if the body
        // had run.
        if ((dirty & 0x93) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // Tracing starts only when a trace is active; the early return above happens before this,
        // so traceEventEnd is never left unmatched.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(699646206, dirty, -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)");
        }
        // The index must lie within items, because List.get throws for an index out of range.
        VideoItem item = (VideoItem) items.get(index);
        // Outer group around the whole mode switch, closed after the switch on every non-throwing
        // path.
        composer.startReplaceGroup(-645308507);
        ComposerKt.sourceInformation(composer, "C:AlbumViewScreen.kt#6s2d10");
        // The mode is read during composition, so the branch chosen follows the current mode each
        // time this cell is composed.
        AlbumViewMode mode = AlbumViewScreenKt.AlbumViewScreen$lambda$8(modeDelegate);
        switch (mode) {
            case PHOTO_ONLY: {
                composer.startReplaceGroup(-645338268);
                ComposerKt.sourceInformation(composer, "");
                // Without AI tools, a click goes to the view model and the cell shows its
                // selection number; with AI tools, a click goes to onConfirm and the number stays
                // 0.
                if (!isAiTools) {
                    composer.startReplaceGroup(-644720066);
                    ComposerKt.sourceInformation(composer, "308@14306L33,309@14392L32,310@14475L31,303@14033L504");
                    // 1-based position of the item in the current selection, 0 when not selected
                    int position = -1;
                    // Counts the entries passed before a match. A match needs both an equal id and
                    // an equal isVideo flag, so a photo and a video that share an id are kept
                    // apart.
                    int videoIndex = 0;
                    for (Object entry : (Iterable) AlbumViewScreenKt.AlbumViewScreen$lambda$4(selectedVideosDelegate)) {
                        SelectedVideoItem selectedItem = (SelectedVideoItem) entry;
                        if (selectedItem.getVideo().getId() == item.getId()
                                && selectedItem.getVideo().isVideo() == item.isVideo()) {
                            position = videoIndex;
                            break;
                        }
                        videoIndex++;
                    }
                    // Turns the zero-based position into a one-based number. For example, with a
                    // selection of [X, Y, Z] where the item matches Z, position is 2 and
                    // selectedIndex is 3. An empty selection never enters the loop, so the result
                    // is 0.
                    int selectedIndex = position >= 0 ? position + 1 : 0;
                    AlbumViewViewModel model = viewModel;
                    composer.startReplaceGroup(1641786243);
                    ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                    // A non-short-circuit OR is used so both changedInstance checks run every time
                    // and each stores its current value for the next comparison.
                    boolean clickInvalid = composer.changedInstance(viewModel) | composer.changedInstance(item);
                    Object onClick = composer.rememberedValue();
                    // The callback is rebuilt when either captured input changed, or on first
                    // composition when the slot still holds the empty marker; otherwise the stored
                    // instance is reused.
                    if (clickInvalid || onClick == Composer.Companion.getEmpty()) {
                        onClick = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$4$1(viewModel, item);
                        composer.updateRememberedValue(onClick);
                    }
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1641788994);
                    ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                    // The long-press callback is keyed on the item only.
                    boolean longPressInvalid = composer.changedInstance(item);
                    Object onLongPress = composer.rememberedValue();
                    if (longPressInvalid || onLongPress == Composer.Companion.getEmpty()) {
                        onLongPress = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$5$1(item,
                                longPressPreviewItemDelegate);
                        composer.updateRememberedValue(onLongPress);
                    }
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1641791649);
                    ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                    // The release callback has no keys, so it is built on first composition and
                    // reused afterwards.
                    Object onRelease = composer.rememberedValue();
                    if (onRelease == Composer.Companion.getEmpty()) {
                        onRelease = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$6$1(longPressPreviewItemDelegate);
                        composer.updateRememberedValue(onRelease);
                    }
                    composer.endReplaceGroup();
                    // No frame type is passed in selection modes, and the frame flag is false.
                    AlbumViewScreenKt.VideoGridItem(item, selectedIndex, null, model, (Function0) onClick, false, false,
                            (Function0) onLongPress, (Function0) onRelease, composer, 100663680, 96);
                    composer.endReplaceGroup();
                } else {
                    composer.startReplaceGroup(-645323605);
                    ComposerKt.sourceInformation(composer, "296@13531L32,297@13616L32,298@13699L31,290@13220L541");
                    AlbumViewViewModel model = viewModel;
                    composer.startReplaceGroup(1641761442);
                    ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                    // Equality on onConfirm plus identity on the item decide when the confirm
                    // callback is rebuilt.
                    boolean clickInvalid = composer.changed(onConfirm) | composer.changedInstance(item);
                    Object onClick = composer.rememberedValue();
                    if (clickInvalid || onClick == Composer.Companion.getEmpty()) {
                        onClick = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$1$1(onConfirm, item);
                        composer.updateRememberedValue(onClick);
                    }
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1641764162);
                    ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                    boolean longPressInvalid = composer.changedInstance(item);
                    Object onLongPress = composer.rememberedValue();
                    if (longPressInvalid || onLongPress == Composer.Companion.getEmpty()) {
                        onLongPress = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$2$1(item,
                                longPressPreviewItemDelegate);
                        composer.updateRememberedValue(onLongPress);
                    }
                    composer.endReplaceGroup();
                    composer.startReplaceGroup(1641766817);
                    ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                    Object onRelease = composer.rememberedValue();
                    if (onRelease == Composer.Companion.getEmpty()) {
                        onRelease = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$3$1(longPressPreviewItemDelegate);
                        composer.updateRememberedValue(onRelease);
                    }
                    composer.endReplaceGroup();
                    // In AI-tools mode the selection number is fixed at 0, so no selection scan is
                    // needed.
                    AlbumViewScreenKt.VideoGridItem(item, 0, null, model, (Function0) onClick, false, false,
                            (Function0) onLongPress, (Function0) onRelease, composer, 100860336, 64);
                    composer.endReplaceGroup();
                }
                composer.endReplaceGroup();
                break;
            }
            case VIDEO_EDITOR: {
                composer.startReplaceGroup(-643886011);
                ComposerKt.sourceInformation(composer, "322@15097L30,323@15176L32,324@15255L31,316@14787L526");
                // 1 when the item is already part of the selection, 0 otherwise
                int selectedIndex = 0;
                // This scan uses the same id-and-isVideo match but stops with a plain flag. An
                // item found third in the selection still gets 1, not 3.
                for (Object entry : (Iterable) AlbumViewScreenKt.AlbumViewScreen$lambda$4(selectedVideosDelegate)) {
                    SelectedVideoItem selectedItem = (SelectedVideoItem) entry;
                    if (selectedItem.getVideo().getId() == item.getId()
                            && selectedItem.getVideo().isVideo() == item.isVideo()) {
                        selectedIndex = 1;
                        break;
                    }
                }
                AlbumViewViewModel model = viewModel;
                composer.startReplaceGroup(1641811552);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                boolean clickInvalid = composer.changedInstance(viewModel) | composer.changedInstance(item);
                Object onClick = composer.rememberedValue();
                if (clickInvalid || onClick == Composer.Companion.getEmpty()) {
                    onClick = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$7$1(viewModel, item);
                    composer.updateRememberedValue(onClick);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641814082);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                boolean longPressInvalid = composer.changedInstance(item);
                Object onLongPress = composer.rememberedValue();
                if (longPressInvalid || onLongPress == Composer.Companion.getEmpty()) {
                    onLongPress = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$8$1(item,
                            longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onLongPress);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641816609);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                Object onRelease = composer.rememberedValue();
                if (onRelease == Composer.Companion.getEmpty()) {
                    onRelease = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$9$1(longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onRelease);
                }
                composer.endReplaceGroup();
                AlbumViewScreenKt.VideoGridItem(item, selectedIndex, null, model, (Function0) onClick, false, false,
                        (Function0) onLongPress, (Function0) onRelease, composer, 100860288, 64);
                composer.endReplaceGroup();
                break;
            }
            case FRAME_SELECTION: {
                composer.startReplaceGroup(-641940761);
                ComposerKt.sourceInformation(composer, "363@17200L41,364@17290L32,365@17369L31,357@16894L533");
                long id = item.getId();
                // The first item is checked before the last, so an id equal to both gets FIRST.
                // Only the id is compared here; isVideo is ignored. For example, with first id 7
                // and last id 9, item 7 gets FIRST, item 9 gets LAST, and item 8 gets null.
                VideoItem firstItem = AlbumViewScreenKt.AlbumViewScreen$lambda$9(frameSelectionDelegate).getFirstItem();
                FrameType frameType;
                if (firstItem != null && id == firstItem.getId()) {
                    frameType = FrameType.FIRST;
                } else {
                    // The frame selection is read a second time only when the item did not match
                    // the first item.
                    VideoItem lastItem = AlbumViewScreenKt.AlbumViewScreen$lambda$9(frameSelectionDelegate).getLastItem();
                    if (lastItem != null && id == lastItem.getId()) {
                        frameType = FrameType.LAST;
                    } else {
                        frameType = null;
                    }
                }
                // True exactly when the item is the first or last frame.
                boolean isFrame = frameType != null;
                AlbumViewViewModel model = viewModel;
                composer.startReplaceGroup(1641878859);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                boolean clickInvalid = composer.changedInstance(viewModel) | composer.changedInstance(item);
                Object onClick = composer.rememberedValue();
                if (clickInvalid || onClick == Composer.Companion.getEmpty()) {
                    onClick = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$16$1(viewModel, item);
                    composer.updateRememberedValue(onClick);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641881730);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                boolean longPressInvalid = composer.changedInstance(item);
                Object onLongPress = composer.rememberedValue();
                if (longPressInvalid || onLongPress == Composer.Companion.getEmpty()) {
                    onLongPress = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$17$1(item,
                            longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onLongPress);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641884257);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                Object onRelease = composer.rememberedValue();
                if (onRelease == Composer.Companion.getEmpty()) {
                    onRelease = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$18$1(longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onRelease);
                }
                composer.endReplaceGroup();
                // The frame modes pass a fixed selection number of 0 and use frameType and isFrame
                // instead.
                AlbumViewScreenKt.VideoGridItem(item, 0, frameType, model, (Function0) onClick, isFrame, false,
                        (Function0) onLongPress, (Function0) onRelease, composer, 100663344, 64);
                composer.endReplaceGroup();
                break;
            }
            case VIDEO_ONLY: {
                composer.startReplaceGroup(-643149978);
                ComposerKt.sourceInformation(composer, "333@15650L32,334@15731L32,335@15810L31,328@15410L458");
                AlbumViewViewModel model = viewModel;
                composer.startReplaceGroup(1641829250);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                // VIDEO_ONLY wires its click the same way as AI-tools PHOTO_ONLY: through
                // onConfirm, keyed on onConfirm and the item.
                boolean clickInvalid = composer.changed(onConfirm) | composer.changedInstance(item);
                Object onClick = composer.rememberedValue();
                if (clickInvalid || onClick == Composer.Companion.getEmpty()) {
                    onClick = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$10$1(onConfirm, item);
                    composer.updateRememberedValue(onClick);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641831842);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                boolean longPressInvalid = composer.changedInstance(item);
                Object onLongPress = composer.rememberedValue();
                if (longPressInvalid || onLongPress == Composer.Companion.getEmpty()) {
                    onLongPress = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$11$1(item,
                            longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onLongPress);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641834369);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                Object onRelease = composer.rememberedValue();
                if (onRelease == Composer.Companion.getEmpty()) {
                    onRelease = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$12$1(longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onRelease);
                }
                composer.endReplaceGroup();
                AlbumViewScreenKt.VideoGridItem(item, 0, null, model, (Function0) onClick, false, false,
                        (Function0) onLongPress, (Function0) onRelease, composer, 100663728, 96);
                composer.endReplaceGroup();
                break;
            }
            case VIDEO_EXTRACT: {
                composer.startReplaceGroup(-642593652);
                ComposerKt.sourceInformation(composer, "346@16306L24,347@16379L32,348@16458L31,339@15968L548");
                AlbumViewViewModel model = viewModel;
                composer.startReplaceGroup(1641850234);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                // Keyed on the item only. This click captures previewVideoDelegate instead of the
                // view model or onConfirm.
                boolean clickInvalid = composer.changedInstance(item);
                Object onClick = composer.rememberedValue();
                if (clickInvalid || onClick == Composer.Companion.getEmpty()) {
                    onClick = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$13$1(item, previewVideoDelegate);
                    composer.updateRememberedValue(onClick);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641852578);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                boolean longPressInvalid = composer.changedInstance(item);
                Object onLongPress = composer.rememberedValue();
                if (longPressInvalid || onLongPress == Composer.Companion.getEmpty()) {
                    onLongPress = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$14$1(item,
                            longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onLongPress);
                }
                composer.endReplaceGroup();
                composer.startReplaceGroup(1641855105);
                ComposerKt.sourceInformation(composer, "CC(remember):AlbumViewScreen.kt#9igjgp");
                Object onRelease = composer.rememberedValue();
                if (onRelease == Composer.Companion.getEmpty()) {
                    onRelease = new AlbumViewScreenKt$AlbumViewScreen$4$1$1$1$15$1(longPressPreviewItemDelegate);
                    composer.updateRememberedValue(onRelease);
                }
                composer.endReplaceGroup();
                AlbumViewScreenKt.VideoGridItem(item, 0, null, model, (Function0) onClick, false, false,
                        (Function0) onLongPress, (Function0) onRelease, composer, 102433200, 0);
                composer.endReplaceGroup();
                break;
            }
            // Reached for any mode not listed above. A group is opened and closed first, so the
            // group structure stays paired before NoWhenBranchMatchedException propagates.
            default:
                composer.startReplaceGroup(1641751582);
                composer.endReplaceGroup();
                throw new NoWhenBranchMatchedException();
        }
        // Closes the outer group opened before the switch. Every case ends its own inner group
        // first, so nesting stays balanced.
        composer.endReplaceGroup();
        // Matches the traceEventStart above and runs under the same trace-in-progress condition.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
