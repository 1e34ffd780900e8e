/*
 * Sealed states of one effect request: Process, Success with a result path and videoWHRate
 * (default 1f), or one of five failure objects.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model

sealed class MagicFxReqState {

    object Process : MagicFxReqState()

    data class Success(val resultVideoPath:String, val videoWHRate:Float = 1f) : MagicFxReqState()

    object OtherError : MagicFxReqState()

    object Timeout : MagicFxReqState()

    object DownloadError : MagicFxReqState()

    object TranslationFail : MagicFxReqState()

    object SensitiveContent :  MagicFxReqState()
}
