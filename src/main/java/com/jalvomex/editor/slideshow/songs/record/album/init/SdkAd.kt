/*
 * A startup component whose init does nothing, so it keeps its place in the start sequence.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context

/**
 * The ad SDK slot of the start chain. The app calls no ad SDK (the rewarded-ad task of
 * PointsManager only posts PointsAdReward* events), so there is nothing to start.
 */
class SdkAd : Sdk {
    override fun init(context: Context) = Unit
}
