/*
 * Starts points setup: pending points work is retried on the IO dispatcher in the background,
 * while the points rules preload runs directly on the calling thread.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsRulesRepository
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 云积分
 */
class SdkPoints : Sdk {
    override fun init(context: Context) {
        GlobalScope.launch(context = Dispatchers.IO) {
            PointsManager.instance.retryPointsMethod()
        }
        PointsRulesRepository.instance.preloadPointsRules()
    }

}
