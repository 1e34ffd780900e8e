/*
 * Shows a paywall driven by the view model's uiState flow, and turns purchase outcomes into
 * one-off effects. A LaunchedEffect keyed on the state sends success, failure and cancel states to
 * helper effects. The layout reads features and products from either a Loaded state or the
 * previousState carried by Purchasing. Buying is handed to onPurchaseClick, while product
 * selection and restore call the view model directly.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.HomeBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsAccentCyan
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SettingItemBgColor

/**
 * The paywall: features, product cards, buy, restore, terms links and close, over the view
 * model's state. Purchase results come back as states and are handled by the effects.
 */
@Composable
fun SubscribeScreen(
    viewModel: SubscribeViewModel,
    onCloseClick: () -> Unit,
    onPurchaseClick: () -> Unit,
    onVipSuccess: () -> Unit
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()

    // Keyed on the whole state value, so the block starts again only when the state changes by
    // equality. A new state also cancels any effect still running for the old one.
    LaunchedEffect(state) {
        // Binding s lets PurchaseFailed pass its smart-cast value on. Loaded, Purchasing and any
        // other state start nothing here.
        when (val s = state) {
            is SubscribeUiState.PurchaseSuccess -> purchaseSuccessEffect(onVipSuccess, onCloseClick)
            is SubscribeUiState.PurchaseFailed -> purchaseFailedEffect(s, viewModel)
            is SubscribeUiState.PurchaseCancelled -> resetPurchaseEffect(viewModel)
            else -> Unit
        }
    }

    // Purchasing wraps the state it came from, so during a purchase the cards and selection stay
    // on screen. Any other state yields null, which hides the features and product cards.
    val loaded = when (val s = state) {
        is SubscribeUiState.Loaded -> s
        is SubscribeUiState.Purchasing -> s.previousState
        else -> null
    }
    // busy disables buy and restore and swaps the button label for a spinner. Example: Purchasing
    // whose previousState has isLoadingProducts false is still busy, because of the last term. The
    // same holds when loaded is null.
    val busy = loaded == null || loaded.isLoadingProducts || state is SubscribeUiState.Purchasing

    Column(
        modifier = Modifier.fillMaxSize().background(HomeBgColor).systemBarsPadding()
            .verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = stringResource(R.string.close),
            color = ColorWhite,
            modifier = Modifier.align(Alignment.End).clickable { onCloseClick() }
        )
        Text(stringResource(R.string.vip), color = PointsAccentCyan, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        loaded?.features?.forEach { Text(it.displayText, color = ColorWhite, fontSize = 15.sp) }

        loaded?.products?.forEach { product ->
            val unit = product.getUnitStringResId()
            Row(
                modifier = Modifier.fillMaxWidth().background(SettingItemBgColor, RoundedCornerShape(12.dp))
                    .then(
                        if (product.productId == loaded.selectedProduct?.productId)
                            Modifier.border(2.dp, PointsAccentCyan, RoundedCornerShape(12.dp)) else Modifier
                    )
                    .clickable { viewModel.selectProduct(product) }.padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // A resource id of 0 is taken to mean the product has no period unit, and the card
                // shows the lifetime label instead.
                Text(if (unit != 0) stringResource(unit) else stringResource(R.string.lifetime_full_access), color = ColorWhite)
                // An empty price string is shown as "--" rather than leaving the price slot blank.
                Text(product.currentPrice.ifEmpty { "--" }, color = ColorWhite, fontWeight = FontWeight.Bold)
            }
        }

        Box(
            modifier = Modifier.fillMaxWidth().background(PointsAccentCyan, RoundedCornerShape(24.dp))
                .clickable(enabled = !busy) { onPurchaseClick() }.padding(14.dp),
            contentAlignment = Alignment.Center
        ) {
            if (busy) CircularProgressIndicator(color = ColorWhite)
            else Text(stringResource(R.string.confirm), color = HomeBgColor, fontWeight = FontWeight.Bold)
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            Text(
                stringResource(R.string.restore), color = ColorWhite,
                modifier = Modifier.clickable(enabled = !busy) { viewModel.restorePurchase(context) }
            )
            Text(
                stringResource(R.string.terms_of_use), color = ColorWhite, textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable {
                    // The page title comes from the same string resource as the link's label, so
                    // both always match.
                    WebViewActivity.startActivity(context, TERMS_URL, context.getString(R.string.terms_of_use))
                }
            )
            Text(
                stringResource(R.string.privacy_policy), color = ColorWhite, textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable {
                    WebViewActivity.startActivity(context, PRIVACY_URL, context.getString(R.string.privacy_policy))
                }
            )
        }
    }
}

// The same legal pages as the points purchase dialog.
private const val TERMS_URL = "https://manage.sample.example/api/customizepage?pageType=Sample_TermsofService"
private const val PRIVACY_URL = "https://manage.sample.example/api/customizepage?pageType=Sample_PrivacyPolicy"
