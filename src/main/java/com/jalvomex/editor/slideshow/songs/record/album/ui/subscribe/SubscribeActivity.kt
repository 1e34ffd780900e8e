/*
 * Shows the Compose subscription screen and runs a store purchase for the product the screen's
 * view model has selected. The purchase mode and view style arrive as intent extras written by the
 * companion launchers, and are read lazily and passed to the view model before any UI is composed.
 * A purchase starts on the IO dispatcher through GoogleBilling.pay, with this activity as the
 * listener. Numeric result codes are mapped back onto view-model calls, and the screen reports
 * success through onVipSuccess. Only a promote-style screen posts a dismissal event when
 * destroyed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.interfaces.PurchaseListener
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.event.PromoteSubscribeDismissedEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.VipPurchaseStateChangeEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.util.AppUtil
import com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.lang.ref.WeakReference

class SubscribeActivity : ComponentActivity(), PurchaseListener {

    private val viewModel: SubscribeViewModel by viewModels()

    /**
     * The extra holds eventNameStr, not the enum name, so matching is on that field. A missing or
     * unmatched value falls back to OTHER.
     */
    private val purchaseMode: AppPurchaseMode by lazy {
        val modeStr = intent.getStringExtra(EXTRA_PURCHASE_MODE) ?: AppPurchaseMode.OTHER.eventNameStr
        AppPurchaseMode.entries.firstOrNull { it.eventNameStr == modeStr } ?: AppPurchaseMode.OTHER
    }

    /**
     * The extra holds the enum name. valueOf throws for unknown names, and the catch turns that
     * into SUBSCRIPTION.
     */
    private val viewStyle: VipViewStyle by lazy {
        val styleStr = intent.getStringExtra(EXTRA_VIEW_STYLE) ?: VipViewStyle.SUBSCRIPTION.name
        try {
            VipViewStyle.valueOf(styleStr)
        } catch (e: Exception) {
            VipViewStyle.SUBSCRIPTION
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is transparent and the navigation bar black, both with dark styling, so
        // content draws behind the system bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.BLACK)
        )
        
        // Initialize viewModel with parameters
        viewModel.initialize(viewStyle, purchaseMode)
        
        setContent {
            FilmixTheme {
                // On success the screen sets the global VIP flag, notifies EventBus subscribers
                // and marks the result OK, but this callback does not close the activity.
                SubscribeScreen(
                    viewModel = viewModel,
                    onCloseClick = { finish() },
                    onPurchaseClick = { startPurchase() },
                    onVipSuccess = { App.get().isVip = true; EventBus.getDefault().post(VipPurchaseStateChangeEvent()); setResult(Activity.RESULT_OK) }
                )
            }
        }
    }

    private fun startPurchase() {
        // If no product is selected, only a warning is logged and preparePurchase is not called.
        val (productId, productType) = viewModel.getPurchaseParams() ?: run {
            Timber.tag("SubscribeActivity").w("No product selected")
            return
        }

        viewModel.preparePurchase()

        // Exceptions thrown while building the order strings or calling pay are logged and
        // reported as a failed purchase.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val orderTime = EnjoyEventUtil.getUUID()
                val user = AppUtil.getUserId()
                val pointId = PointsManager.getInstance().getPointId()
                // The user field joins the user id and point id with "#", so user "u1" and point
                // "p7" give "u1#p7". The order id is the UUID followed by a trailing "#".
                val strUser = "${user}#$pointId"
                val orderId = "$orderTime#"

                Timber.tag("SubscribeActivity").d("Starting purchase: productId=$productId, productType=$productType")

                // The activity is passed both weakly as the host and strongly as the
                // PurchaseListener that receives onPurchases.
                GoogleBilling.pay(
                    WeakReference(this@SubscribeActivity),
                    productId,
                    productType,
                    strUser,
                    orderId,
                    this@SubscribeActivity
                )
            } catch (e: Exception) {
                Timber.tag("SubscribeActivity").e(e, "Purchase error")
                viewModel.onPurchaseFailed(e.message)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The PROMOTE style, which startPromoteActivity uses, is the only case that posts the
        // dismissal event.
        if (viewStyle == VipViewStyle.PROMOTE) {
            EventBus.getDefault().post(PromoteSubscribeDismissedEvent())
        }
    }

    override fun onPurchases(code: Int, message: String?, data: String?) {
        Timber.tag("SubscribeActivity").d("onPurchases: code=$code, message=$message")
        // Code 0 means success, -2 verify success, -1 failure with message and 1 cancelled. Any
        // other code is only logged.
        when (code) {
            0 -> viewModel.onPurchaseSuccess()
            -2 -> viewModel.onPurchaseVerifySuccess()
            -1 -> viewModel.onPurchaseFailed(message)
            1 -> viewModel.onPurchaseCancelled()
        }
    }

    companion object {
        private const val EXTRA_PURCHASE_MODE = "extra_purchase_mode"
        private const val EXTRA_VIEW_STYLE = "extra_view_style"

        /**
         * The extras are written in the same forms the lazy readers parse: eventNameStr for the
         * mode and name for the style.
         */
        fun startActivity(
            context: Context, 
            purchaseMode: AppPurchaseMode = AppPurchaseMode.OTHER,
            viewStyle: VipViewStyle = VipViewStyle.SUBSCRIPTION
        ) {
            val intent = Intent(context, SubscribeActivity::class.java).apply {
                putExtra(EXTRA_PURCHASE_MODE, purchaseMode.eventNameStr)
                putExtra(EXTRA_VIEW_STYLE, viewStyle.name)
            }
            context.startActivity(intent)
        }
        
        /**
         * Uses GUIDE mode with PROMOTE style, so destroying this screen posts
         * PromoteSubscribeDismissedEvent.
         */
        fun startPromoteActivity(context: Context) {
            startActivity(
                context,
                purchaseMode = AppPurchaseMode.GUIDE,
                viewStyle = VipViewStyle.PROMOTE
            )
        }
    }
}
