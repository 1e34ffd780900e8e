/*
 * Defines the app's shared Compose colors as top-level constants, each an ARGB literal whose top
 * byte is alpha, so 0xFF values are opaque and lower ones translucent. Theme.kt builds its
 * Material color schemes from a few of them. The rest are plain values for screens to use by name.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * In the dark scheme, PurpleGrey80 becomes secondary and Pink80 becomes tertiary. Purple80 is not
 * used by either scheme.
 */
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

/**
 * These three are the primary, secondary and tertiary roles of LightColorScheme.
 */
val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

// --- HomeScreen 专用颜色 ---
val HomeBgColor         = Color(0xFF0A0A0A) // 深灰
/**
 * This is also the dark scheme's primary color.
 */
val TabSelectedColor    = Color(0xFF34CCFF)
/**
 * Alpha 0xCC is 204/255, about 80% opacity.
 */
val TabUnselectedColor  = Color(0xCCDEDEDE) // 灰色
/**
 * These are aliases of the Compose built-in colors.
 */
val ColorWhite = Color.White
val ColorBlack = Color.Black
val ColorTransparent = Color.Transparent

val SpeedBgColor = Color(0xFF2B2B36)      // 速度面板背景色
val SpeedThemeColor = Color(0xFF1092E4)

val BottomViewColor = Color(0xFF1F1F1F)

val BottomSplitColor = Color(0xFF3D3B3B)

val ShareCellBgColor = Color(0xFF1C1C1F)

val NavDividerColor = Color(0xFF3A3A3A)

// ===================================================================
// --- AiTemplateActivity (AI 模板页) 提取 ---
// ===================================================================
val AiTemplateToolCardGradientStart = Color(0xFF263049)
val AiTemplateToolCardGradientEnd = Color(0xFF252529)
val AiTemplateToolLabelColor = Color(0xCCB2B2B2)
val AiTemplateSeeAllTextColor = Color(0x99FFFFFF)
val AiTemplatePlaceholderBgColor = Color(0xFF2A2A2A)
val AiTemplateNetErrorTextColor = Color(0x66ECECEC)
val AiTemplateRetryGradientStart = Color(0xFF7A28F4)
val AiTemplateRetryGradientEnd = Color(0xFF00D4FF)

// ===================================================================
// --- GuideActivity (引导页) 提取 ---
// ===================================================================
val GuideSubtitleColor = Color(0xCCB2B2B2)

// ===================================================================
// --- SettingActivity (设置页) 提取 ---
// ===================================================================
val SettingItemBgColor = Color(0xFF171719)
val SettingTitleTextColor = Color(0xFFECECEC)

// ===================================================================
// --- SignInActivity (签到页) 提取 ---
// ===================================================================
val SignInBgColor = Color(0xFF1C1C1F)
val SignInAccentBlue = Color(0xFF00D4FF)
val SignInAccentPurple = Color(0xFF7A28F4)
val SignInGradientPurpleStart = Color(0xFF7185EE)
val SignInGradientPurpleEnd = Color(0xFF7666DC)
val SignInCloseButtonBgColor = Color(0x99444444)

// ===================================================================
// --- SubscribeActivity (订阅页) 提取 ---
// ===================================================================
val SubscribeLinkColor = Color(0xFF3C80F9)
val SubscribeGradientOverlay = Color(0xFF000005)
val SubscribeDiscountGradientStart = Color(0xFF18B2FD)
val SubscribeDiscountGradientEnd = Color(0xFF3786FA)
val SubscribePlanItemBgColor = Color(0xFF1F1F23)
val SubscribeCancelTextColor = Color(0xFF9B9B9B)

// ===================================================================
// --- BuyPointsActivity (积分购买页) 提取 ---
// ===================================================================
val PointsAccentCyan = Color(0xFF5DE9FF)
val PointsAccentBlue = Color(0xFF5D93FF)
val PointsHeaderBg = Color(0xFF413C49)
/**
 * copy(alpha = 0.4f) sets the alpha to 40%, about 102/255 or 0x66. This makes it match the
 * 0x66ECECEC literal of AiTemplateNetErrorTextColor.
 */
val PointsTextGrayAlpha = Color(0xFFECECEC).copy(alpha = 0.4f)
/**
 * These are black scrims: 0xCC is about 80% opacity and 0x99 is 60%.
 */
val PointsDialogOverlay = Color(0xCC000000)
val PointsDialogOverlayMedium = Color(0x99000000)
val PointsProductItemBg = Color(0xFF29292E)
/**
 * Alpha 0x1A is 26/255, about 10%.
 */
val PointsPriceContainerBg = Color(0x1A5399A4)
val PointsPriceContainerBorder = Color(0x66A5C9CA)
val PointsLinkColor = Color(0x80FFFFFF)
val PointsPriceColor = Color(0xFF86D8E8)
val PointsOfferBadgeBg = Color(0xFFECFF5D)
val PointsOfferBadgeText = Color(0xFF171B1E)
val PointsRulesDescColor = Color(0xB3FFFFFF)
/**
 * The Studio and Ios values below sit under the points header but are not prefixed Points.
 */
val StudioSheetBgColor = Color(0xFF1C1C1E)
val StudioPopupBgColor = Color(0xFF2C2C2E)
val StudioMenuDeleteColor = Color(0xFFFF4245)
val StudioMenuDividerColor = Color(0xFF3D3D41)
val IosSystemBlueColor = Color(0xFF007AFF)
val IosSystemGrayColor = Color(0xFF8E8E93)
/**
 * The lowercase hex has the same meaning: 0x1a is about 10% white, 0x4d is about 30% black and
 * 0x7f is about 50% black.
 */
val StudioThumbnailBorderColor = Color(0x1affffff)
val StudioDurationBgColor = Color(0x4d000000)
val StudioDurationTextColor = Color(0xCCFFFFFF)
val StudioDateTextColor = Color(0xB2FFFFFF)
val StudioOverlayGradientEnd = Color(0x7f000000)
val StudioSubtitleColor = Color(0xFF747477)
val StudioSelectAllBtnBgColor = Color(0x33FFFFFF)

val Color7F8287 = Color(0xFF7f8287)
