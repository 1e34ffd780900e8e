/*
 * Shows a points purchase sheet pinned to the bottom of a dimmed full-screen overlay. The public
 * dialog collects the view model's UI state and passes it, with callbacks, to a private content
 * composable. That composable shows a spinner while loading, a message when there are no products,
 * or a three-column grid of product tiles. Tapping a tile calls selectProduct with the tile's
 * index and then onPurchase, so the view model holds the chosen index before the purchase callback
 * runs. Each tile builds its icon, bonus breakdown and discount badge from one PointProductOption,
 * and file-level dp constants fix the geometry that the grid height calculation relies on.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.navButtonBgColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointProductOption
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateSeeAllTextColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplateToolLabelColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ColorWhite
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsDialogOverlay
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsLinkColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsOfferBadgeBg
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsOfferBadgeText
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsPriceColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsPriceContainerBg
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsPriceContainerBorder
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.PointsProductItemBg
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.ShareCellBgColor

/**
 * 积分购买弹窗。
 *
 * 展示可售积分套餐、加载态和无套餐提示；用户选择套餐后记录所选档位并回调 onPurchase。
 */
@Composable
fun PointsPurchaseDialog(
    onDismiss: () -> Unit,
    onPurchase: () -> Unit,
    viewModel: PointsPurchaseViewModel
) {
    // The context is read here, during composition, because the footer click lambdas are not
    // composable and cannot read LocalContext themselves.
    val context = LocalContext.current
    // collectAsState recomposes this function each time the view model's state emits, and the by
    // delegate always reads the latest value.
    val uiState by viewModel.uiState.collectAsState()
    // The interaction source is remembered so it survives recomposition; with indication set to
    // null the overlay tap shows no ripple.
    val overlayInteractionSource = remember { MutableInteractionSource() }

    // A tap anywhere on the overlay outside the card dismisses the sheet, and BottomCenter
    // alignment anchors the card to the bottom edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PointsDialogOverlay)
            .clickable(
                indication = null,
                interactionSource = overlayInteractionSource
            ) { onDismiss() },
        contentAlignment = Alignment.BottomCenter
    ) {
        // Selecting a tile updates the view model before firing onPurchase, so the purchase
        // handler can read the selected index; swapping the two calls would let it see the
        // previous selection.
        PointsPurchaseContent(
            uiState = uiState,
            onDismiss = onDismiss,
            onPurchase = onPurchase,
            onProductSelected = { index ->
                viewModel.selectProduct(index)
                onPurchase()
            },
            context = context
        )
    }
}

/**
 * Takes plain state and callbacks rather than the view model, which is what lets the previews
 * below render it with hand-built state.
 */
@Composable
private fun PointsPurchaseContent(
    uiState: PointsPurchaseUiState,
    onDismiss: () -> Unit,
    onPurchase: () -> Unit,
    onProductSelected: (Int) -> Unit,
    context: Context
) {
    // 去掉字体留白，压缩单行文字高度。
    val compactTextStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

    // The outer Box stacks the header image on top of the card: the card starts TopImageOffset
    // (56dp) down, while the 120dp image starts at the top, so the image overlaps the card by
    // 64dp.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The card's empty click handler consumes taps inside the card, so they never reach the
        // overlay's dismiss handler.
        val cardInteractionSource = remember { MutableInteractionSource() }

        // Padding comes before clip and background, so the rounded shape starts below the image
        // offset; navigationBarsPadding comes last, so the card colour still extends under the
        // navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = TopImageOffset)
                .clip(
                    RoundedCornerShape(
                        topStart = CardCornerRadius,
                        topEnd = CardCornerRadius,
                        bottomStart = 0.dp,
                        bottomEnd = 0.dp
                    )
                )
                .background(ShareCellBgColor)
                .clickable(
                    indication = null,
                    interactionSource = cardInteractionSource
                ) { }
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, end = 16.dp),
                contentAlignment = Alignment.TopEnd
            ) {
                // A 24dp circular close button that calls onDismiss directly and keeps the default
                // ripple, unlike the overlay and card clickables.
                Box(
                    modifier = Modifier
                        .size(CloseButtonSize)
                        .clip(CircleShape)
                        .background(navButtonBgColor)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center
                ) {
                    // Color.Unspecified leaves the drawable's own colours untouched instead of
                    // tinting them.
                    Icon(
                        painter = painterResource(R.drawable.icon_btn_dialog_close),
                        contentDescription = "Close",
                        modifier = Modifier.size(13.dp),
                        tint = Color.Unspecified
                    )
                }
            }

            // The close row takes 16dp plus 24dp, and this adds 36dp, so the title starts 76dp
            // into the card, below the image's 64dp overlap.
            Spacer(modifier = Modifier.height(36.dp))

            Text(
                text = stringResource(R.string.fp622),
                color = ColorWhite,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = compactTextStyle
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = stringResource(R.string.hp801),
                modifier = Modifier.padding(horizontal = 24.dp),
                color = AiTemplateSeeAllTextColor,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                style = compactTextStyle
            )

            Spacer(modifier = Modifier.height(8.dp))

            // isLoading is checked first, so a loading state shows the spinner even if it still
            // carries products; the empty message appears only once loading has finished.
            when {
                uiState.isLoading -> {
                    // A fixed 200dp height keeps the card from collapsing while there is no grid
                    // to show.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(40.dp),
                            color = PointsPriceColor
                        )
                    }
                }
                // Reached only when loading is over and the product list is empty.
                uiState.products.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.points_no_products_available),
                            color = AiTemplateSeeAllTextColor,
                            fontSize = 14.sp,
                            style = compactTextStyle
                        )
                    }
                }
                else -> {
                    // Dividing by 3 after adding 2 rounds the row count up, for example 7 products
                    // give (7 + 2) / 3 = 3 rows.
                    val totalItems = uiState.products.size
                    // 每行 3 个，网格高度按行数、行间距和上下内边距计算
                    val rows = (totalItems + 2) / 3
                    // Three rows give 148 × 3 + 18 × 2 + 28 = 508dp, where 18dp is the row gap and
                    // 28dp is the 14dp vertical padding at top and bottom; this branch always has
                    // at least one product, so rows is at least 1.
                    val gridHeight = (ItemHeight * rows) +
                        (18.dp * (rows - 1).coerceAtLeast(0)) +
                        28.dp

                    // The explicit height sizes the lazy grid to hold every row, so the card wraps
                    // the whole grid and the grid has no spare space to scroll; the 18dp and 14dp
                    // values here must match the height formula above.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(gridHeight),
                        contentPadding = PaddingValues(
                            horizontal = 16.dp,
                            vertical = 14.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The list index is passed both for the tile's icon choice and as the
                        // value onProductSelected reports, so it must stay the product's position
                        // in uiState.products.
                        itemsIndexed(uiState.products) { index, product ->
                            PointProductItem(
                                index = index,
                                product = product,
                                onClick = { onProductSelected(index) }
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Footer links are centred, underlined and 11sp, and each opens its page through the
            // captured context.
            Row(
                modifier = Modifier.padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.terms_of_use),
                    color = PointsLinkColor,
                    fontSize = 11.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable { openTermsOfService(context) },
                    style = compactTextStyle
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = stringResource(R.string.privacy_policy),
                    color = PointsLinkColor,
                    fontSize = 11.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable { openPrivacyPolicy(context) },
                    style = compactTextStyle
                )

                // The rules link is added only when the repository singleton reports cached rules
                // at composition time, and its 8dp spacer is added with it.
                if (PointsRulesRepository.getInstance().hasCachedRules()) {
                    Spacer(modifier = Modifier.width(8.dp))

                    Text(
                        text = stringResource(R.string.points_rules),
                        color = PointsLinkColor,
                        fontSize = 11.sp,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier.clickable { openPointsRules(context) },
                        style = compactTextStyle
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))
        }

        // The image is declared after the Column, so it draws on top of the card's rounded top
        // edge.
        Image(
            painter = painterResource(R.drawable.consu_top_img_points),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .size(TopImageWidth, TopImageHeight)
        )
    }
}

/**
 * One 113 × 148dp tile: a rounded points area at the top, a price box aligned to the bottom, and
 * an optional discount badge at the top-end corner.
 */
@Composable
private fun PointProductItem(
    index: Int,
    product: PointProductOption,
    onClick: () -> Unit
) {
    // 去掉字体留白，压缩价格和积分数字的高度。
    val compactTextStyle = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))

    // 图标按 1/2/3/4/5/6 循环使用。
    val iconResId = when ((index % 6) + 1) {
        // Icons repeat every six tiles; for example index 7 gives 7 % 6 + 1 = 2, so the eighth
        // tile reuses the second icon.
        1 -> R.drawable.consu_ic_point_1
        2 -> R.drawable.consu_ic_point_2
        3 -> R.drawable.consu_ic_point_3
        4 -> R.drawable.consu_ic_point_4
        5 -> R.drawable.consu_ic_point_5
        else -> R.drawable.consu_ic_point_6
    }

    // A positive bonus turns on the breakdown pill and shrinks the top spacer to make room for it.
    val hasExtraPoints = product.extraPoints > 0
    // The badge needs a guide price string and a guide amount above the VIP amount; with a
    // non-negative VIP amount this also keeps the divisor used for the discount above zero.
    val shouldShowOfferBadge =
        product.guidePrice.isNotEmpty() &&
            product.guidePriceAmountMicros > product.vipPriceAmountMicros

    // The tile's click covers the whole 148dp box, including the price area and the badge.
    Box(
        modifier = Modifier
            .width(ItemWidth)
            .height(ItemHeight)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(ItemPointsAreaHeight)
                .clip(RoundedCornerShape(ItemCornerRadius))
                .background(PointsProductItemBg),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With a bonus, the pill adds 6dp plus 20dp below the count, so the top gap drops by
            // 10dp to fit the 110dp points area.
            Spacer(modifier = Modifier.height(if (hasExtraPoints) 18.dp else 28.dp))

            Image(
                painter = painterResource(iconResId),
                contentDescription = null,
                modifier = Modifier.size(PointIconSize)
            )

            Spacer(modifier = Modifier.height(3.dp))

            // count is shown as the total; the pill below splits it into base plus bonus.
            Text(
                text = product.count.toString(),
                color = ColorWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Italic,
                textAlign = TextAlign.Center,
                style = compactTextStyle
            )

            if (hasExtraPoints) {
                Spacer(modifier = Modifier.height(6.dp))

                // The pill uses the badge's text colour as its background and the badge's
                // background colour for the bonus figures, reversing the discount badge's colours.
                Box(
                    modifier = Modifier
                        .height(BonusContainerHeight)
                        .clip(RoundedCornerShape(10.dp))
                        .background(PointsOfferBadgeText)
                        .padding(horizontal = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The base amount is count minus extraPoints, for example 300 total with
                        // 50 extra shows 250 + 50.
                        Text(
                            text = (product.count - product.extraPoints).toString(),
                            color = ColorWhite,
                            fontSize = 8.sp,
                            style = compactTextStyle.copy(fontStyle = FontStyle.Italic)
                        )
                        Text(
                            text = "+",
                            color = ColorWhite,
                            fontSize = 9.sp,
                            style = compactTextStyle.copy(fontStyle = FontStyle.Italic)
                        )
                        Text(
                            text = product.extraPoints.toString(),
                            color = PointsOfferBadgeBg,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            style = compactTextStyle.copy(fontStyle = FontStyle.Italic)
                        )
                        // A short suffix string placed after the bonus number, in the same colour
                        // and italic style.
                        Text(
                            text = stringResource(R.string.fp624),
                            color = PointsOfferBadgeBg,
                            fontSize = 8.sp,
                            style = compactTextStyle.copy(fontStyle = FontStyle.Italic)
                        )
                    }
                }
            }
        }

        // The border uses the same rounded shape as the clip, so the 1dp outline follows the 10dp
        // corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(PriceContainerHeight)
                .align(Alignment.BottomCenter)
                .clip(RoundedCornerShape(PriceContainerCornerRadius))
                .background(PointsPriceContainerBg)
                .border(
                    1.dp,
                    PointsPriceContainerBorder,
                    RoundedCornerShape(PriceContainerCornerRadius)
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Shows "--" when no formatted VIP price is available, instead of leaving the box
                // blank.
                Text(
                    text = product.vipPrice.ifEmpty { "--" },
                    color = PointsPriceColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = compactTextStyle
                )

                // The struck-through guide price is shown only when the discount badge is, so the
                // two always appear together.
                if (shouldShowOfferBadge) {
                    Text(
                        text = product.guidePrice,
                        color = AiTemplateToolLabelColor,
                        fontSize = 8.sp,
                        textDecoration = TextDecoration.LineThrough,
                        style = compactTextStyle
                    )
                }
            }
        }

        // The discount is worked out from the micro amounts, not the formatted strings, so
        // currency formatting does not affect it.
        if (shouldShowOfferBadge) {
            // toInt truncates rather than rounds: 3,990,000 against 2,990,000 gives 25.06, shown
            // as 25%, and 6,990,000 against 4,990,000 gives 28.61, shown as 28%.
            val discountPercentage = (
                (product.guidePriceAmountMicros - product.vipPriceAmountMicros).toDouble() /
                    product.guidePriceAmountMicros.toDouble() * 100
                ).toInt()
            // The badge sits at the tile's top-end corner over the points area, rounded only at
            // top-end and bottom-start so it fits into that corner.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .height(OfferBadgeHeight)
                    .clip(
                        RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 12.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 12.dp
                        )
                    )
                    .background(PointsOfferBadgeBg)
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                // 折扣百分比通过带参数的字符串资源展示。
                Text(
                    text = stringResource(R.string.hz260, "$discountPercentage%"),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontStyle = FontStyle.Italic,
                    color = PointsOfferBadgeText,
                    style = compactTextStyle
                )
            }
        }
    }
}

/**
 * Three sample products show every tile variant: the first has no bonus and no guide price, so it
 * has neither pill nor badge; the other two show bonuses and 25% and 28% badges.
 */
@Preview
@Composable
private fun PointsPurchaseDialogPreview() {
    // Calls the content composable directly with a literal state and no-op callbacks, so no view
    // model is needed in the preview.
    PointsPurchaseContent(
        uiState = PointsPurchaseUiState(
            products = listOf(
                PointProductOption(
                    count = 100,
                    extraPoints = 0,
                    vipPriceAmountMicros = 990_000L,
                    vipPrice = "$0.99",
                    guidePriceAmountMicros = 0L,
                    guidePrice = ""
                ),
                PointProductOption(
                    count = 300,
                    extraPoints = 50,
                    vipPriceAmountMicros = 2_990_000L,
                    vipPrice = "$2.99",
                    guidePriceAmountMicros = 3_990_000L,
                    guidePrice = "$3.99"
                ),
                PointProductOption(
                    count = 500,
                    extraPoints = 100,
                    vipPriceAmountMicros = 4_990_000L,
                    vipPrice = "$4.99",
                    guidePriceAmountMicros = 6_990_000L,
                    guidePrice = "$6.99"
                )
            )
        ),
        onDismiss = {},
        onPurchase = {},
        onProductSelected = {},
        context = androidx.compose.ui.platform.LocalContext.current
    )
}

/**
 * Sets isLoading, which the content checks first, so this preview always shows the spinner branch.
 */
@Preview
@Composable
private fun PointsPurchaseDialogLoadingPreview() {
    PointsPurchaseContent(
        uiState = PointsPurchaseUiState(isLoading = true),
        onDismiss = {},
        onPurchase = {},
        onProductSelected = {},
        context = androidx.compose.ui.platform.LocalContext.current
    )
}

/**
 * Opens the terms page in WebViewActivity, titled with the same string resource as the footer link
 * label.
 */
private fun openTermsOfService(context: Context) {
    val title = context.getString(R.string.terms_of_use)
    WebViewActivity.startActivity(
        context,
        "https://manage.sample.example/api/customizepage?pageType=Sample_TermsofService",
        title
    )
}

/**
 * Same flow as the terms link, but with the privacy page and the privacy title string.
 */
private fun openPrivacyPolicy(context: Context) {
    val title = context.getString(R.string.privacy_policy)
    WebViewActivity.startActivity(
        context,
        "https://manage.sample.example/api/customizepage?pageType=Sample_PrivacyPolicy",
        title
    )
}

/**
 * Opens the rules screen with no URL or title; the footer shows this link only when cached rules
 * exist.
 */
private fun openPointsRules(context: Context) {
    PointsRulesActivity.startActivity(context)
}

/**
 * Shared dp constants for the sheet and tile layout; several of them also feed the grid height
 * calculation and the overlap arithmetic.
 */
private val CloseButtonSize = 24.dp
private val CardCornerRadius = 34.dp
private val ItemCornerRadius = 14.dp
private val PriceContainerCornerRadius = 10.dp
private val ItemWidth = 113.dp
/**
 * ItemHeight is both the tile height and the per-row term in the grid height formula, so changing
 * it resizes the grid too.
 */
private val ItemHeight = 148.dp
/**
 * The 110dp points area and the 32dp price box add up to 142dp inside the 148dp tile, which leaves
 * a 6dp gap between them.
 */
private val ItemPointsAreaHeight = 110.dp
private val PriceContainerHeight = 32.dp
private val PointIconSize = 28.dp
private val OfferBadgeHeight = 14.dp
private val BonusContainerHeight = 20.dp
private val TopImageWidth = 160.dp
private val TopImageHeight = 120.dp
/**
 * With a 120dp image height, this 56dp offset makes the image overlap the card by 64dp, and the
 * close row plus the 36dp spacer clear that overlap.
 */
private val TopImageOffset = 56.dp
