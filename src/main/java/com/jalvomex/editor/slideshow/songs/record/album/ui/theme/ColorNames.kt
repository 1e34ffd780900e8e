package com.jalvomex.editor.slideshow.songs.record.album.ui.theme

// lowerCamel names under which the screens import the colours of Color.kt (a separate file, so that
// the getters of e.g. homeBgColor and HomeBgColor land in different JVM classes)
val aiTemplatePlaceholderBgColor = AiTemplatePlaceholderBgColor
val aiTemplateRetryGradientEnd = AiTemplateRetryGradientEnd
val aiTemplateRetryGradientStart = AiTemplateRetryGradientStart
val aiTemplateSeeAllTextColor = AiTemplateSeeAllTextColor
val aiTemplateToolLabelColor = AiTemplateToolLabelColor
val color7F8287 = Color7F8287
val colorBlack = ColorBlack
val colorTransparent = ColorTransparent
val colorWhite = ColorWhite
val homeBgColor = HomeBgColor
val iosSystemBlueColor = IosSystemBlueColor
val iosSystemGrayColor = IosSystemGrayColor
val pointsAccentBlue = PointsAccentBlue
val pointsAccentCyan = PointsAccentCyan
val pointsDialogOverlay = PointsDialogOverlay
val pointsLinkColor = PointsLinkColor
val pointsOfferBadgeBg = PointsOfferBadgeBg
val pointsOfferBadgeText = PointsOfferBadgeText
val pointsPriceColor = PointsPriceColor
val pointsPriceContainerBg = PointsPriceContainerBg
val pointsPriceContainerBorder = PointsPriceContainerBorder
val pointsProductItemBg = PointsProductItemBg
val pointsRulesDescColor = PointsRulesDescColor
val pointsTextGrayAlpha = PointsTextGrayAlpha
val settingItemBgColor = SettingItemBgColor
val settingTitleTextColor = SettingTitleTextColor
val shareCellBgColor = ShareCellBgColor
val speedThemeColor = SpeedThemeColor
val studioMenuDeleteColor = StudioMenuDeleteColor
val studioMenuDividerColor = StudioMenuDividerColor
val studioPopupBgColor = StudioPopupBgColor
val studioSheetBgColor = StudioSheetBgColor
val subscribeCancelTextColor = SubscribeCancelTextColor
val tabSelectedColor = TabSelectedColor
val tabUnselectedColor = TabUnselectedColor
