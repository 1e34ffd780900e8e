package com.obsavel.libvideoeditorunity

/**
 * None comes first, so ordinal 0 means no engine.
 */
enum class YZEngineType {
    None,    // 没有类型
    Engine1, // Theme-1 引擎
    Engine2, // 第二个引擎
    Engine3, // 第三个引擎
}
