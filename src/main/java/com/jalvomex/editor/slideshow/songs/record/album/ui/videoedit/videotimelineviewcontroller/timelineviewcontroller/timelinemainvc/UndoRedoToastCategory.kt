/*
 * Defines the edit kinds that an undo or redo notice can report; UndoRedoToastInfo pairs one with
 * an isUndo flag.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * 撤销/重做提示的操作类别。
 */
enum class UndoRedoToastCategory {
    /**
     * Order here sets ordinal and values() order, so moving or inserting entries shifts both.
     */
    Canvas,
    Trim,
    Split,
    Speed,
    Volume,
    Adjust,
    Reverse,
    Rotate,
    Copy,
    Delete,
    Duration,
    FocusShift,
    Sound,
    Dub,
    Text,
    TextEdit,
    Sticker,
    Pixelate,
    Music,
    Graffiti,
    Effect,
    Cutout,
    Mask,
    FaceCamera,
    AudioEffects,
    Transition,
    Filter,
    Sorting,
    Zoom,
    AddClip,
    MainTrack,
    SwitchOverlay,
    AudioToText,
}
