/*
 * Sets up Google billing on a background coroutine: initializes it with the event uuid and a
 * Google Play channel tag, then installs the pay hook and the product strategy, logging success or
 * failure.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context
import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.hook.IHook
import com.sysalor.googlepay.interfaces.IStrategy
import com.jalvomex.editor.slideshow.songs.record.album.pay.google.PayHook
import com.jalvomex.editor.slideshow.songs.record.album.pay.google.ProductStrategy
import com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class SdkPay : Sdk {

    /**
     * Read from ProductStrategy on every access rather than cached in this class.
     */
    private val strategy: IStrategy
        get() = ProductStrategy.getInstance()

    private val hook: IHook
        get() = PayHook.getInstance()

    override fun init(context: Context) {
        GlobalScope.launch {
            try {
                // 只支持Google Play版本
                GoogleBilling.initialize(
                    context,
                    EnjoyEventUtil.getUUID(),
                    "googleplay",
                    false
                )
                GoogleBilling.setHook(hook)
                GoogleBilling.setStrategy(strategy)
                Timber.tag("SdkPay").d("GoogleBilling initialized successfully")
            } catch (e: Exception) {
                Timber.tag("SdkPay").e(e, "GoogleBilling initialization failed")
            }
        }
    }
}
