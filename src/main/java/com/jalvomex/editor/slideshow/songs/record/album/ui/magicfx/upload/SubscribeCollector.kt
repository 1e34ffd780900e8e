/*
 * Collects a Unit flow and, on each emission, opens the subscribe screen from the upload activity
 * in FUNCTION purchase mode with the SUBSCRIPTION view style.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.VipViewStyle

import kotlinx.coroutines.flow.FlowCollector

/**
 * Keeps the activity reference for as long as the collector lives.
 */
internal class SubscribeCollector(
    private val activity: MagicFxUploadActivity
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        SubscribeActivity.startActivity(
            activity,
            AppPurchaseMode.FUNCTION,
            VipViewStyle.SUBSCRIPTION
        )
    }
}
