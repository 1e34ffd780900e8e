package com.obsavel.libvideoeditorunity

///< 比例类型
enum class YZTOCropViewControllerAspectRatioPreset{

    /**
     * Original and Custom bracket the fixed ratio presets.
     */
    Original,            ///< Start with Original Dis
    Square,              ///< Square Dis
    Preset4x5,           ///< 4:5 Dis
    Preset16x9,          ///< 16:9 Dis
    Preset9x16,          ///< 9:16 Dis
    Preset4x3,           ///< 4:3           Normal
    Preset3x4,           ///< 3:4           Normal
    /**
     * Preset9x195 means 9:19.5 and Preset9x165 means 9:16.5, with the last digit after the decimal
     * point.
     */
    Preset9x195,         ///< 9:19.5        Dis
    Preset9x165,         ///< 9:16.5        Dis
    Preset2x3,           ///< 2:3           Normal
    Preset3x2,           ///< 3:2           Normal
    Preset2x1,           ///< 2:1           Normal
    Preset1x2,           ///< 1:2           Normal
    Custom;               ///< 自定义 Dis

}
