package com.jalvomex.editor.slideshow.songs.record.album.launch

/**
 * 更新检查回调接口
 */
interface UpdateCheckCallback {
    /**
     * 发现新版本
     */
    fun onUpdateAvailable()
    
    /**
     * 已是最新版本
     */
    fun onAlreadyLatest()
    
    /**
     * 显示加载状态
     */
    fun onShowLoading()
    
    /**
     * 隐藏加载状态
     */
    fun onHideLoading()
}
