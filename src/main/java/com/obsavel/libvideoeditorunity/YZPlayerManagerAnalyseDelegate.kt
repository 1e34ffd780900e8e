/*
 * Callbacks for analysis: one signals failure, the other reports progress as a Float.
 */
package com.obsavel.libvideoeditorunity

interface YZPlayerManagerAnalyseDelegate {
    //分析的回调进度接口
    fun yzplayerAnalyseError(); //错误

    fun yzplayerAnalyseProgress(progress: Float); //进度
}
