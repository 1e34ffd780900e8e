package com.obsavel.libvideoeditorunity

/*
 * 轨道创造类型
 *
 * */
enum class YZPlayManagerTimelineType {

    /**
     * Kadian and AEKadian are both frame-by-frame and differ only by engine.
     */
    Custom,   // 常规轨道 (原创模板）
    AEEngine, //（AE引擎模板）
    Kadian,    // 逐帧（CatunoiEngine 引擎）
    AEKadian, // 逐帧（AE引擎）
    Pip;       // 画中画（Pip引擎）

}
