/*
 * Creates four composable lambdas once, when the object is first initialized, so callers share
 * them instead of allocating new ones. Each lambda passes its Composer and change flags to one of
 * MagicFxSingleCropScreen1 through MagicFxSingleCropScreen4.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each composableLambdaInstance result is cast to a plain function type that cannot be checked at
 * runtime.
 */
@Suppress("UNCHECKED_CAST", "ObjectPropertyName")
internal object `ComposableSingletons$MagicFxSingleCropScreenKt` {
    /**
     * The fixed key identifies this lambda to the Compose runtime.
     */
    internal var lambda_1: (Composer, Int) -> Unit =
        composableLambdaInstance(key = -2140931784, tracked = false, block = { composer: Composer, `$changed`: Int ->
            MagicFxSingleCropScreen1(composer, `$changed`)
        }) as (Composer, Int) -> Unit

    internal var lambda_2: (Composer, Int) -> Unit =
        composableLambdaInstance(key = 337506487, tracked = false, block = { composer: Composer, `$changed`: Int ->
            MagicFxSingleCropScreen2(composer, `$changed`)
        }) as (Composer, Int) -> Unit

    internal var lambda_3: (Composer, Int) -> Unit =
        composableLambdaInstance(key = -1297786732, tracked = false, block = { composer: Composer, `$changed`: Int ->
            MagicFxSingleCropScreen3(composer, `$changed`)
        }) as (Composer, Int) -> Unit

    /**
     * These fields are vars, so reassigning one changes what every later caller composes.
     */
    internal var lambda_4: (Composer, Int) -> Unit =
        composableLambdaInstance(key = 588125135, tracked = false, block = { composer: Composer, `$changed`: Int ->
            MagicFxSingleCropScreen4(composer, `$changed`)
        }) as (Composer, Int) -> Unit
}
