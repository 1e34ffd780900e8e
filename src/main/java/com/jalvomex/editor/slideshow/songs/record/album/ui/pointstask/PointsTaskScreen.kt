/*
 * Shows a points reward screen: a balance card, a list of task sections with pull-to-refresh, and
 * a footer with the points validity period, all drawn from PointsTaskViewModel's uiState flow. The
 * screen starts the view model once with initialize(), and on each resume it re-checks
 * notification permission so the notification task can become claimable. One-shot flags in the
 * state (share, review, sign-in dialog, notification dialog, claim-failure message) are handled by
 * keyed effects. Each effect clears its flag through the view model and then calls the matching
 * callback. Task rows send taps to handleTaskTapped, and the row's status picks a go button, a
 * claim button or a done mark.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.navButtonBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientEnd
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateRetryGradientStart
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorBlack
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorTransparent
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsAccentBlue
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsAccentCyan
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsTextGrayAlpha
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SettingItemBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SettingTitleTextColor

/**
 * Points task screen: balance card, task list with pull-to-refresh
 * and a points validity footer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PointsTaskScreen(
    onBack: () -> Unit,
    onOpenPointsDetail: () -> Unit,
    onOpenMore: () -> Unit,
    onShare: () -> Unit,
    onReview: () -> Unit,
    onShowSignIn: () -> Unit,
    onShowNotificationDialog: () -> Unit,
    viewModel: PointsTaskViewModel = viewModel()
) {
    // Collecting the flow as state makes the whole screen recompose on each new uiState, and every
    // effect and layout below reads this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // VIP status is read from the application object on each recomposition rather than from
    // uiState, so a change in it only shows when something else makes the screen recompose.
    val isVip = App.get().isVip()

    // Initialize on first composition
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition, not on every
        // recomposition or state update.
        viewModel.initialize()
    }

    // Check notification permission status on resume
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Runs on every ON_RESUME, including the first one after the screen appears. Coming back
        // from system settings after enabling notifications is what lets the notification task
        // update.
        checkAndUpdateNotificationStatus(context, viewModel)
    }

    // Show toast for claim failure
    LaunchedEffect(uiState.claimFailedMessage) {
        // The effect reruns only when the message value changes. Resetting after the toast lets a
        // later failure with the same text change the key again and show a new toast.
        uiState.claimFailedMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            viewModel.resetClaimFailedMessage()
        }
    }

    // Handle one-shot events
    LaunchedEffect(uiState.triggerShare) {
        if (uiState.triggerShare) {
            // The flag is cleared before the callback runs, so the event counts as used even if
            // the callback navigates away. Because the effect is keyed on the boolean, the flag
            // must fall back to false before another true can fire it.
            viewModel.resetTriggerShare()
            onShare()
        }
    }

    // Same consume-then-act pattern as the share event: clear the review flag through the view
    // model, then call onReview.
    LaunchedEffect(uiState.triggerReview) {
        if (uiState.triggerReview) {
            viewModel.resetTriggerReview()
            onReview()
        }
    }

    // The sign-in dialog itself is shown by the caller through onShowSignIn. This effect only
    // turns the state flag into a single call.
    LaunchedEffect(uiState.showSignInDialog) {
        if (uiState.showSignInDialog) {
            viewModel.resetShowSignInDialog()
            onShowSignIn()
        }
    }

    // Turns the notification-dialog flag into one call to onShowNotificationDialog, clearing the
    // flag first so the dialog is not requested again on recomposition.
    LaunchedEffect(uiState.showNotificationDialog) {
        if (uiState.showNotificationDialog) {
            viewModel.resetNotificationDialog()
            onShowNotificationDialog()
        }
    }

    // Layering: the black root is painted first, the top background image sits over it, and the
    // content column is drawn last over both.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorBlack)
    ) {
        // Background image at top
        Image(
            painter = painterResource(R.drawable.bg_rewardcenter_top),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )

        // Status bar padding applies only to the column, so the background image still runs under
        // the status bar. The nav bar's detail action records a tracking event before calling
        // onOpenPointsDetail.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // Nav bar
            PointsTaskNavBar(
                onBack = onBack,
                onOpenPointsDetail = {
                    viewModel.trackOpenPointsDetail()
                    onOpenPointsDetail()
                }
            )

            // Fixed gap between the nav bar and the balance card. The list area then takes the
            // remaining height through weight(1f).
            Spacer(modifier = Modifier.height(26.dp))

            // Top card
            PointsTopCard(
                pointsBalance = uiState.pointsBalance,
                isVip = isVip,
                onOpenMore = onOpenMore,
                modifier = Modifier.padding(horizontal = 20.dp)
            )

            // Remembered outside the loading branch, so the pull state survives switching between
            // the spinner and the list.
            val pullState = rememberPullToRefreshState()

            // Content area
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // The full-area spinner appears only for a load that is not a pull refresh. During
                // a refresh the list stays visible and PullToRefreshBox draws its own indicator.
                if (uiState.isLoading && !uiState.isRefreshing) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Centred spinner in the accent colour, filling the content area while the
                        // first load runs.
                        CircularProgressIndicator(color = PointsAccentCyan)
                    }
                } else {
                    // Pulling calls refresh(), and the indicator follows uiState.isRefreshing, so
                    // it stays visible until the view model clears that flag.
                    PullToRefreshBox(
                        isRefreshing = uiState.isRefreshing,
                        onRefresh = { viewModel.refresh() },
                        modifier = Modifier.fillMaxSize(),
                        state = pullState
                    ) {
                        // The 60dp bottom padding lets the last row scroll clear of the area's
                        // bottom edge.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = 60.dp)
                        ) {
                            // Each section adds one header item and then its rows to the same lazy
                            // list. No item keys are given, so items are identified by position.
                            for (section in uiState.taskSections) {
                                item { TaskSectionHeader(titleRes = section.titleResId) }
                                // The row's corner type comes from its place in its section. For 1
                                // task the row is ALL. For 2 tasks the rows are TOP and BOTTOM.
                                // For 3 tasks they are TOP, NONE and BOTTOM. The size-1 case is
                                // checked first because index 0 would otherwise match TOP.
                                itemsIndexed(section.tasks) { rowIndex, task ->
                                    val type = when (section.tasks.size) {
                                        1 -> TaskCellCornerType.ALL
                                        else -> when (rowIndex) {
                                            0 -> TaskCellCornerType.TOP
                                            section.tasks.size - 1 -> TaskCellCornerType.BOTTOM
                                            else -> TaskCellCornerType.NONE
                                        }
                                    }

                                    // isClaiming is true only for the task whose id equals
                                    // processingTaskId, so at most one row shows the claim spinner
                                    // at a time.
                                    TaskItem(
                                        task = task,
                                        type = type,
                                        isClaiming = uiState.processingTaskId == task.id,
                                        onClick = { viewModel.handleTaskTapped(task) },
                                        modifier = Modifier.padding(horizontal = 20.dp)
                                    )
                                }
                            }
                        }
                    }
                }

                // Top gradient overlay for scroll edge
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .height(30.dp)
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(ColorBlack, ColorTransparent)
                            )
                        )
                )
            }

            // Bottom bar with points validity text
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ColorBlack)
                    .navigationBarsPadding()
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The validity days are turned into a string and passed as the format argument of
                // the hz227 string resource.
                Text(
                    text = stringResource(R.string.hz227, uiState.pointsValidityDays.toString()),
                    fontSize = 10.sp,
                    color = ColorWhite.copy(alpha = 0.5f)
                )
            }
        }
    }
}

/**
 * Title is centre-aligned inside the full-width box, so it stays centred no matter how wide the
 * back button or the trimmed detail label are.
 */
@Composable
private fun PointsTaskNavBar(
    onBack: () -> Unit,
    onOpenPointsDetail: () -> Unit
) {
    // The fixed 56dp height, with each child aligned to CenterStart, Center or CenterEnd, keeps
    // all three controls on one vertical centre line.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Back button
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(navButtonBgColor)
                .clickable { onBack() },
            contentAlignment = Alignment.Center
        ) {
            // The back icon sits inside a 44dp round tappable area that is clipped before its
            // click, so the ripple stays round.
            Image(
                painter = painterResource(R.drawable.btn_nav_back),
                contentDescription = "Back",
                modifier = Modifier.size(24.dp)
            )
        }

        // Title
        Text(
            text = stringResource(R.string.hp645),
            modifier = Modifier.align(Alignment.Center),
            color = ColorWhite,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold
        )

        // Points detail button
        Text(
            text = stringResource(R.string.hp646).trim(),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .clickable { onOpenPointsDetail() },
            color = ColorWhite,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Card whose height follows its background image, scaled to full width. Title, points icon,
 * balance and More button are pinned to its corners with fixed paddings.
 */
@Composable
private fun PointsTopCard(
    pointsBalance: String,
    isVip: Boolean,
    onOpenMore: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The box takes its size from the first image, since the other children are aligned overlays
    // with fixed sizes.
    Box(modifier = modifier) {
        // Card background image
        Image(
            painter = painterResource(R.drawable.bg_reward_topcard),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )

        // Title icon
        Image(
            painter = painterResource(
                if (isVip) R.drawable.ic_task_title_vip else R.drawable.ic_task_title
            ),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 26.dp, top = 36.dp)
                .size(width = 132.dp, height = 24.dp)
        )

        // Big points icon
        Image(
            painter = painterResource(R.drawable.ic_rewardcenter_bigpoints),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 30.dp, end = 28.dp)
                .size(60.dp)
        )

        // Points balance
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 26.dp, bottom = 6.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // The balance arrives as a ready-made string and is shown unchanged. The unit label
            // next to it is bottom-padded to sit near the large number's baseline.
            Text(
                text = pointsBalance,
                color = ColorWhite,
                fontSize = 46.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = stringResource(R.string.hp798),
                modifier = Modifier.padding(bottom = 8.dp),
                color = ColorWhite,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // More button
        MoreButton(
            onClick = onOpenMore,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 21.dp, bottom = 26.dp)
        )
    }
}

/**
 * Pill-shaped outlined button. Clipping comes before border and clickable so the gradient outline
 * and the ripple follow the 14dp rounded shape.
 */
@Composable
private fun MoreButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val borderGradient = Brush.linearGradient(
        colors = listOf(PointsAccentCyan, PointsAccentBlue)
    )
    val shape = RoundedCornerShape(14.dp)

    // The horizontal padding is applied after clickable, so the padded area is part of the tap
    // target.
    Row(
        modifier = modifier
            .height(28.dp)
            .clip(shape)
            .border(1.dp, borderGradient, shape)
            .clickable { onClick() }
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.hp495),
            color = PointsAccentCyan,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.width(2.dp))
        // Color.Unspecified keeps the drawable's own colours instead of tinting it.
        Icon(
            painter = painterResource(R.drawable.ic_rewardcenter_next),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Unspecified
        )
    }
}

/**
 * Section title with a small cyan bar in front. Its top padding gives the spacing between sections
 * in the list.
 */
@Composable
private fun TaskSectionHeader(titleRes: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 30.dp, top = 26.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Cyan bar
        Box(
            modifier = Modifier
                .size(width = 2.6f.dp, height = 10.dp)
                .background(PointsAccentCyan, RoundedCornerShape(1.3f.dp))
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(titleRes),
            color = ColorWhite,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * One 72dp task row. The corner type sets which corners are rounded, the status sets the trailing
 * control, and completion dims the title, points and icon.
 */
@Composable
private fun TaskItem(
    task: PointsTask,
    type: TaskCellCornerType,
    isClaiming: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // NONE and any other value get square corners, so middle rows join their neighbours into one
    // rounded block.
    val cornerShape = when (type) {
        TaskCellCornerType.TOP -> RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
        TaskCellCornerType.BOTTOM -> RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp)
        TaskCellCornerType.ALL -> RoundedCornerShape(16.dp)
        else -> RoundedCornerShape(0.dp)
    }

    // Clip comes before background so the fill takes the chosen corner shape.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(72.dp)
            .clip(cornerShape)
            .background(SettingItemBgColor)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Task icon
        val iconRes = getTaskIconRes(task.iconName, task.status == PointsTaskStatus.COMPLETED)
        // An icon name the lookup does not recognise gives 0, and then no image is drawn. The
        // spacer after it is still added, so such a title starts 14dp from the padding.
        if (iconRes != 0) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }

        Spacer(modifier = Modifier.width(14.dp))

        // Task title + points
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(task.titleResId),
                color = if (task.status == PointsTaskStatus.COMPLETED)
                    PointsTextGrayAlpha else SettingTitleTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // The points line is shown only for positive rewards, so a task with 0 points shows
            // just its title.
            if (task.points > 0) {
                Spacer(modifier = Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(R.drawable.ic_pay_point),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp)
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = "+${task.points}",
                        color = if (task.status == PointsTaskStatus.COMPLETED)
                            PointsAccentCyan.copy(alpha = 0.4f) else PointsAccentCyan,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // Status indicator
        when (task.status) {
            // Tapping any active control calls the same onClick, which goes to handleTaskTapped.
            // The view model decides what a tap on a not-started or claimable task does.
            PointsTaskStatus.NOT_STARTED -> {
                GoButton(onClick = onClick)
            }
            PointsTaskStatus.CAN_CLAIM -> {
                ClaimButton(onClick = onClick, isClaiming = isClaiming)
            }
            // Completed tasks show a non-clickable done icon, so no tap reaches the view model for
            // them.
            PointsTaskStatus.COMPLETED -> {
                Image(
                    painter = painterResource(R.drawable.ic_reward_center_done),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 23.dp)
                        .size(20.dp)
                )
            }
        }
    }
}

/**
 * Outlined button for tasks not yet started. The 69dp minimum width keeps it the same size as the
 * claim button.
 */
@Composable
private fun GoButton(onClick: () -> Unit) {
    val borderGradient = Brush.linearGradient(
        colors = listOf(PointsAccentCyan, PointsAccentBlue)
    )
    val shape = RoundedCornerShape(16.dp)

    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = 69.dp)
            .height(32.dp)
            .clip(shape)
            .border(2.dp, borderGradient, shape)
            .clickable { onClick() }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.hp649),
            color = PointsAccentCyan,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Filled claim button. While isClaiming is true, clicks are off and a small spinner replaces the
 * label, and the minimum width keeps the button from shrinking.
 */
@Composable
private fun ClaimButton(onClick: () -> Unit, isClaiming: Boolean) {
    val bgGradient = Brush.linearGradient(
        colors = listOf(AiTemplateRetryGradientEnd, AiTemplateRetryGradientStart)
    )

    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = 69.dp)
            .height(32.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(bgGradient)
            .clickable(enabled = !isClaiming) { onClick() }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        if (isClaiming) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = ColorWhite,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = stringResource(R.string.hp622),
                color = ColorWhite,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Get task icon resource based on icon name and completion status.
 */
private fun getTaskIconRes(iconName: String?, isCompleted: Boolean): Int {
    // Maps the task's icon name to a drawable, using the disabled variant when the task is
    // completed. The sign-in icon has no completed variant. A null or unknown name falls to else
    // and returns 0, which TaskItem treats as no icon.
    return when (iconName) {
        "ic_reward_rate" -> if (isCompleted) R.drawable.ic_reward_rate_unable else R.drawable.ic_reward_rate
        "ic_rewardcenter_signin" -> R.drawable.ic_rewardcenter_signin
        "ic_rewardcenter_notification" -> if (isCompleted) R.drawable.ic_rewardcenter_notification_unable else R.drawable.ic_rewardcenter_notification
        "ic_rewardcenter_share" -> if (isCompleted) R.drawable.ic_rewardcenter_share_unable else R.drawable.ic_rewardcenter_share
        else -> 0
    }
}

/**
 * Mark the notification task claimable once notifications are enabled
 * after the user has tapped the notification task.
 */
private fun checkAndUpdateNotificationStatus(context: Context, viewModel: PointsTaskViewModel) {
    // All three conditions must hold: system notifications are on, the stored flag says the user
    // tapped the notification task, and that task's stored status reads 0.
    val areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
    // Missing preference reads as false, so a user who never tapped the notification task gets no
    // status change here.
    val hasClickedNotification = SPUtil.getSP("notification_clicked_by_user", false)
    val pointsManager = PointsManager.getInstance()

    if (areNotificationsEnabled && hasClickedNotification &&
        pointsManager.getUserPointsTaskStatus("use_notifications") == 0
    ) {
        // After the task is marked claimable in PointsManager, refreshTaskData reloads the view
        // model's task data so the row can show its claim button.
        pointsManager.markTaskAsClaimable("use_notifications")
        viewModel.refreshTaskData()
    }
}
