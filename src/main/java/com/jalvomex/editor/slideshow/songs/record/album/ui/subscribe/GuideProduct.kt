/*
 * Resolves the option's guidePayment id to a billing Product, queried with the "inapp" type;
 * result may be null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.sysalor.googlepay.GoogleBilling
import com.sysalor.googlepay.data.Product

fun guideProduct(itemOption: PointProductOption): Product? {
    return GoogleBilling.queryProduct(itemOption.guidePayment, "inapp")
}
