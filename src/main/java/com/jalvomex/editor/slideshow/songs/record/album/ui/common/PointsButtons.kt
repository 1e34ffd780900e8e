/*
 * Nav-bar buttons for the points system. TaskButton draws the task icon with an optional red dot,
 * and PointsButton shows the live points balance. PointsButton reads the balance from
 * PointsManager once on entry and again whenever EventBus posts a PointUpdateEvent. It does this
 * through a PointsSubscriber that stays registered while the button is composed. A tap routes by
 * VIP status to the points shop or the subscription page.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.event.PointUpdateEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsPurchaseActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The task-centre entry of a nav bar: the reward icon, with a red dot while a task can be claimed. */
@Composable
fun TaskButton(state: PointsTaskState, showBadge: Boolean, onClick: () -> Unit) {
    // The whole 32 dp box is the tap target; the icon switches to the reward image only for
    // HAS_REWARD.
    Box(Modifier.size(32.dp).clickable(onClick = onClick)) {
        Image(
            painterResource(if (state == PointsTaskState.HAS_REWARD) R.drawable.ic_home_reward else R.drawable.ic_rewardcenter_signin),
            contentDescription = "Task",
            modifier = Modifier.size(32.dp),
        )
        if (showBadge) {
            // An 8 dp red dot over the icon's top-end corner. showBadge is independent of state,
            // so the caller decides when it appears.
            Box(Modifier.align(Alignment.TopEnd).size(8.dp).clip(CircleShape).background(Color(0xFFFF4245)))
        }
    }
}

/**
 * The user's points balance (PointsManager), refreshed on PointUpdateEvent. A tap opens the points
 * shop for VIP users, else the subscription page in the given mode.
 */
@Composable
fun PointsButton(mode: AppPurchaseMode) {
    val context = LocalContext.current
    // The initial text is read once, when the button is first composed. After that it changes only
    // through the subscriber below, not on recomposition.
    var points by remember { mutableStateOf(PointsManager.getInstance().getAvailablePointsString()) }
    // Keyed on Unit, so registration happens once per entry into composition. onDispose
    // unregisters so that EventBus stops calling a subscriber whose button is gone.
    DisposableEffect(Unit) {
        // The event's contents are ignored and the balance is re-read from PointsManager, so the
        // text matches the manager as of each event.
        val subscriber = PointsSubscriber { points = PointsManager.getInstance().getAvailablePointsString() }
        EventBus.getDefault().register(subscriber)
        onDispose { EventBus.getDefault().unregister(subscriber) }
    }
    Row(
        Modifier.height(32.dp).clip(RoundedCornerShape(16.dp)).background(navButtonBgColor)
            .clickable {
                // VIP status is checked at tap time, so a user who has just become VIP goes to the
                // points shop on the next tap.
                if (App.get().isVip()) PointsPurchaseActivity.startActivity(context)
                else SubscribeActivity.startActivity(context, mode)
            }
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(R.drawable.ic_pay_point), contentDescription = "Points", modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(points, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

internal class PointsSubscriber(private val onUpdate: () -> Unit) {
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPointUpdate(event: PointUpdateEvent) = onUpdate()
}
