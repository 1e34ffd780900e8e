/*
 * Shows a points purchase dialog in a dark, edge-to-edge activity and runs an in-app purchase
 * through GoogleBilling. The dialog's purchase action calls startPurchase, which reads the
 * selected product from the view model and marks the purchase as in progress. It then builds the
 * user identifiers on an IO coroutine and calls GoogleBilling.pay with this activity as the
 * listener. Results arrive in onPurchases, which turns each known code into a view model state
 * change. The Compose content watches uiState.purchaseSuccess and closes the screen once it turns
 * true.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.interfaces.PurchaseListener
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.util.AppUtil
import com.jalvomex.editor.slideshow.songs.record.album.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Activity for purchasing points.
 */
class PointsPurchaseActivity : ComponentActivity(), PurchaseListener {

    /**
     * Scoped to this activity by viewModels(), so the dialog, startPurchase and the billing
     * callbacks all share one instance and its uiState.
     */
    private val viewModel: PointsPurchaseViewModel by viewModels()

    companion object {
        private const val TAG = "PointsPurchaseActivity"

        fun startActivity(context: Context) {
            analysis("open_points_purchase")
            val intent = Intent(context, PointsPurchaseActivity::class.java)
            val isActivityContext = context is android.app.Activity
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added only in that case.
            if (!isActivityContext) {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            // The fade-in transition can only be set when the caller is an Activity.
            if (isActivityContext) {
                @Suppress("DEPRECATION")
                (context as android.app.Activity).overridePendingTransition(android.R.anim.fade_in, 0)
            }
        }
    }

    override fun finish() {
        // Every path that closes the screen goes through here, including dismiss and success, so
        // each one uses the fade-out animation.
        super.finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Portrait is locked on every version except API 26, where no orientation is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )

        setContent {
            FilmixTheme(darkTheme = true, dynamicColor = false) {
                val uiState by viewModel.uiState.collectAsState()

                // 观察购买成功状态，成功后提示并关闭页面
                LaunchedEffect(uiState.purchaseSuccess) {
                    if (uiState.purchaseSuccess) {
                        ToastUtils.show(getString(R.string.purchase_succeeded))
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                PointsPurchaseDialog(
                    onDismiss = { finish() },
                    onPurchase = { startPurchase() },
                    viewModel = viewModel
                )
            }
        }
    }

    private fun startPurchase() {
        // 从 viewModel 获取选中的商品信息
        val purchaseParams = viewModel.getPurchaseParams()
        // A null result means no product is selected. The method returns before preparePurchase,
        // so the UI state is left unchanged.
        if (purchaseParams == null) {
            Timber.tag(TAG).w("No product selected")
            ToastUtils.show(getString(R.string.points_select_product_first))
            return
        }
        val (productId, productType) = purchaseParams

        // 更新支付中状态
        viewModel.preparePurchase()

        analysis("click_buy_points")

        // Identifier lookup and the billing call run off the main thread. The coroutine is
        // cancelled if the activity's lifecycle ends.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 获取 UUID 和用户 ID
                val uuid = com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil.getUUID()
                val userId = AppUtil.getUserId()
                val orderNo = PointsManager.instance.getPointId()
                // 构建 obfuscatedAccountId (格式: userId#orderNo)
                val obfuscatedAccountId = "$userId#$orderNo"
                // 构建 obfuscatedProfileId (格式: uuid#)
                val obfuscatedProfileId = "$uuid#"

                Timber.tag(TAG).d("Starting purchase: productId=$productId, productType=$productType")

                // The activity is held only weakly for the billing flow but is also passed as the
                // PurchaseListener, so results come back through onPurchases.
                GoogleBilling.pay(
                    WeakReference(this@PointsPurchaseActivity),
                    productId,
                    productType,
                    obfuscatedAccountId,
                    obfuscatedProfileId,
                    this@PointsPurchaseActivity
                )
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Purchase error")
                // The message may be null. The view model receives it exactly as the exception
                // gave it.
                viewModel.onPurchaseFailed(e.message)
            }
        }
    }

    override fun onPurchases(code: Int, message: String?, data: String?) {
        Timber.tag(TAG).d("onPurchases: code=$code, message=$message")

        // Codes other than these four are only logged and do not change state.
        when (code) {
            // 支付成功
            0 -> {
                analysis("points_purchase_success")
                viewModel.onPurchaseSuccess()
                // 刷新积分余额
                lifecycleScope.launch {
                    // The balance refresh runs on lifecycleScope after the success state is set.
                    PointsManager.instance.updatePointsBalance()
                }
            }

            // 支付失败
            -1 -> {
                analysis("points_purchase_fail")
                viewModel.onPurchaseFailed(message)
                runOnUiThread {
                    // The toast is posted to the UI thread. When the billing message is null, it
                    // falls back to the generic failure string.
                    ToastUtils.show(message ?: getString(R.string.purchase_failed))
                }
            }

            // 验证成功
            -2 -> {
                viewModel.onPurchaseVerifySuccess()
            }

            // 用户取消
            1 -> {
                viewModel.onPurchaseCancelled()
            }
        }
    }
}
