/*
 * Callbacks for export: completion, failure, and progress reported as a Float.
 */
package com.obsavel.libvideoeditorunity

interface YZPlayerManagerExportControlDelegate {
    //导出的回调进度接口
    fun yzplayerDidFinishExport()  // 结束

    fun yzplayerExportError() // 错误

    fun yzplayerExportProgress(progress: Float) //进度
}
