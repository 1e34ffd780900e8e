/*
 * Gates the AI disclaimer card on a mutable process-wide switch and an agreement flag read from
 * SPUtil.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil

object AiDisclaimersCardController {
    var showDisclaimersSwitch: Boolean = true

    /**
     * True only while the switch is on and SPUtil reports no agreement yet.
     */
    fun needShowDisclaimersCard(): Boolean {
        return showDisclaimersSwitch && !SPUtil.alreadyAgreeDisclaimers
    }
}
