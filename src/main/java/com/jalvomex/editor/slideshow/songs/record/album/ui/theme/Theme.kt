/*
 * Builds the app's Material 3 theme. FilmixTheme picks one color scheme during composition and
 * passes it, with Typography, to MaterialTheme, which provides both to the content lambda.
 * Wallpaper-based dynamic schemes are used only when dynamicColor is true on API 31 or later.
 * Otherwise darkTheme chooses between the two fixed schemes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Any role not set here keeps the Material 3 dark default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = TabSelectedColor,             // 选中态/焦点色
    onPrimary = Color.White,

    /**
     * 辅助操作色：次要按钮、标签（Chip）、开关打开时的颜色
     */
    secondary = PurpleGrey80,
    onSecondary = Color.White,
    tertiary = Pink80,                      // 第三种颜色
    onTertiary = Color.White,

    /**
     * 主要背景色
     */
    background = HomeBgColor,
    onBackground = Color.White,

    /**
     * SurfaceColor 常用于大型卡片、底部导航栏或侧边栏的背景，这里与背景色一致
     */
    surface = HomeBgColor,
    onSurface = Color.White
)

/**
 * Only three roles are set, so all other roles fall back to the library's light defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

@Composable
fun FilmixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The dynamic branch is checked first, so it wins over darkTheme. With the default
    // dynamicColor = false, a system in dark mode gets DarkColorScheme.
    val colorScheme = when {
        // VERSION_CODES.S is API 31. On older devices, dynamicColor = true falls through to the
        // fixed schemes.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext is read only in this branch, because only the dynamic schemes need a
            // context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
