/*
 * Runs the one-time startup sequence for an activity: an in-app update check, then either the
 * promotional subscribe page or the daily sign-in dialog. A flag makes performLaunchDisplay do
 * nothing on later calls until reset clears it. The choice between the two prompts is made on an
 * IO coroutine that waits for billing to initialise, then switches to the main thread and checks
 * the activity is still alive. When the subscribe page is shown, the sign-in prompt is deferred
 * until a PromoteSubscribeDismissedEvent arrives through the EventBus registration made at launch,
 * which is removed on that event or on reset.
 */
package com.jalvomex.editor.slideshow.songs.record.album.launch

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.event.PromoteSubscribeDismissedEvent
import com.jalvomex.editor.slideshow.songs.record.album.pay.google.PayHook
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.SignInActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.SinglePointTaskConfig
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.lang.ref.WeakReference

object LaunchDisplayManager {
    private const val TAG = "LaunchDisplayManager"
    /**
     * Set true on the first call and cleared only by reset.
     */
    private var hasExecutedLaunchDisplay = false
    /**
     * Held weakly so the singleton does not keep the activity alive; it is read when the dismiss
     * event arrives, which can be after the activity has finished.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * While true, the subscribe page is skipped and the sign-in check runs instead.
     */
    var isShowingGuide = false
    /**
     * One-shot flag: the next showPromoteSubscribeOrSignIn call consumes it and shows neither
     * prompt; reset does not clear it.
     */
    var skipOnce =false
    fun performLaunchDisplay(
        activity: Activity,
        updateLauncher: ActivityResultLauncher<IntentSenderRequest>
    ) {
        if (hasExecutedLaunchDisplay) {
            Timber.tag(TAG).d("Launch display already executed, skipping")
            return
        }

        // Set before any asynchronous work starts, so a second call made while the checks are
        // still running also returns early.
        hasExecutedLaunchDisplay = true
        Timber.tag(TAG).d("Performing launch display")
        currentActivityRef = WeakReference(activity)

        // Register with EventBus if not already registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


        checkForUpdate(activity, updateLauncher)
        showPromoteSubscribeOrSignIn(activity)
    }

    fun reset() {
        hasExecutedLaunchDisplay = false
        isShowingGuide=false
        currentActivityRef = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun checkForUpdate(
        activity: Activity,
        launcher: ActivityResultLauncher<IntentSenderRequest>
    ) {
        Timber.tag(TAG).d("checkForUpdate")
        AppUpdateHelper.checkForUpdate(activity, launcher, true)
    }
    private fun showPromoteSubscribeOrSignIn(activity: Activity){
        Timber.tag(TAG).d("showPromoteSubscribeOrSignIn: isShowingGuide=$isShowingGuide,isSkip=$skipOnce")
        // When skipped, the EventBus registration from performLaunchDisplay stays in place until
        // reset or a dismiss event.
        if(skipOnce){
            skipOnce=false
            return
        }
        // 检查用户是否是VIP
        GlobalScope.launch(Dispatchers.IO) {

            // 等待计费系统初始化完成（最多5秒）
            val startTime = System.currentTimeMillis()
            
            // Polls every 200 ms for at most 5000 ms, about 25 checks; isVip is then read whether
            // or not billing has become ready.
            while (!PayHook.isBillingInitialized &&
                   (System.currentTimeMillis() - startTime) < 5000L) {
                delay(200)
            }
            
            
            val isVip = App.get().isVip()
            Timber.tag(TAG).d("showPromoteSubscribeOrSignIn: isVip=$isVip, billingReady=${PayHook.isBillingInitialized}")

                withContext(Dispatchers.Main) {
                // 检查activity状态，避免在已销毁的activity中操作
                if (activity.isFinishing || activity.isDestroyed) {
                    return@withContext
                }
                
                // 显示升级页面
                if(!isVip && !isShowingGuide){
                    showPromoteSubscribe(activity)
                }else{
                    showSignInDialogIfNeeded(activity)
                }

            }
        }
    }

    private fun showPromoteSubscribe(activity: Activity) {
        Timber.tag(TAG).d("Showing promote subscribe page")
        // Show subscribe page directly
        SubscribeActivity.startPromoteActivity(activity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPromoteSubscribeDismissed(event: PromoteSubscribeDismissedEvent) {
        Timber.tag(TAG).d("onPromoteSubscribeDismissed")
        // Sign-in follows the subscribe page only if the remembered activity still exists and is
        // alive; either way the manager then unregisters, so only the first dismissal is handled.
        currentActivityRef?.get()?.let { activity ->
            if (!activity.isFinishing && !activity.isDestroyed) {
                showSignInDialogIfNeeded(activity)
            }
        }

        // Unregister from EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun showSignInDialogIfNeeded(activity: Activity) {
        Timber.tag(TAG).d("showSignInDialogIfNeeded")
        CoroutineScope(Dispatchers.IO).launch {
            // The points config is fetched on the IO dispatcher, and the result is used on the
            // main thread only after the activity is checked again.
            val mSinglePointTaskConfig: SinglePointTaskConfig? =
                PointsManager.getInstance().getSinglePointTaskConfig("sign_in_7")
            withContext(Dispatchers.Main) {
                // 检查activity状态
                if (activity.isFinishing || activity.isDestroyed) {
                    return@withContext
                }
                
                // No dialog is shown when the "sign_in_7" config or its task is missing; otherwise
                // SignInActivity.showEveryDay decides, and its result is only logged.
                if (mSinglePointTaskConfig == null||mSinglePointTaskConfig.task==null) {
                    Timber.tag(TAG).d("showSignInDialogNoNeeded")
                    return@withContext
                } else {
                    val isShow = SignInActivity.showEveryDay(activity)
                    Timber.tag(TAG).d("Sign in dialog shown: $isShow")
                }

            }
        }
    }

}
