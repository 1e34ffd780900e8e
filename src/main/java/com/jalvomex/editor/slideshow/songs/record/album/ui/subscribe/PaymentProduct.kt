/*
 * Same lookup as guideProduct, but keyed by paymentOptions and queried as "inapp"; result may be
 * null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.Product

fun paymentProduct(itemOption: PointProductOption): Product? {
    return GoogleBilling.queryProduct(itemOption.paymentOptions, "inapp")
}
