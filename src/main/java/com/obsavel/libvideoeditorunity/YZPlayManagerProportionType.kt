package com.obsavel.libvideoeditorunity

/*
* 比例类型
* */
enum class YZPlayManagerProportionType{
    /**
     * None is ordinal 0 and marks an invalid ratio.
     */
    None,              // 无效值
    Sixteen,           // 16:9       横屏
    Nine,              // 9:16       竖屏
    Four,              // 4:3        横屏
    Three,             // 3:4        竖屏
    One,               // 1:1        方形
    FourFive,          // 4:5        方形
    TwoOne,            // 2:1         横屏
    OneTwo,            // 1:2        竖屏
    ThreeTwo,          // 3:2         横屏
    TwoThree,          // 2:3        竖屏
    SixteenFiveNine,   // 16:5.9      横屏
    NineSixteenFive,    // 9:16.5         竖屏
    FivePointFive,      // 4.5:5              方形
    SixSeven,           // 6:7
    TwentyOneNine,     // 21:9       （21比9的屏幕)超宽屏
    /**
     * FullScreen and FullScreenCenter have no fixed ratio and are for AE engine templates.
     */
    FullScreen,      // 全屏   (AE引擎模板)
    FullScreenCenter      // 全屏居中   (AE引擎模板)

}
