/*
 * Holds process-wide configuration for the AI service client. init stores the context, app id,
 * base URL, channel name and flags here, and writes the public key into ServiceConfigs. It then
 * registers the state listener with the EngineRepository singleton. Other code reads these values
 * through JvmStatic getters. The context is lateinit, so reading it, or calling getTempFolder,
 * before init throws.
 */
package com.sysalor.aiservice

import android.content.Context
import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting
import com.sysalor.aiservice.anal.IAnalytics
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.repository.EngineRepository
import com.sysalor.aiservice.util.SPUtil
import java.io.File

object AIServiceLib {
    @get: JvmStatic
    /**
     * Reading this before init has run throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set

    @get: JvmStatic
    var isDebug = false
        private set

    /**
     * This is backing state for the two isVip overloads: the no-argument one reads it, and the
     * one-argument one writes it.
     */
    private var vip = false

    @JvmStatic
    fun isVip(): Boolean = vip

    @get: JvmStatic
    var appId: String = ""
        private set

    @get: JvmStatic
    var channelName: String = ""
        private set

    @get: JvmStatic
    /**
     * Every read passes the stored string through ServerSetting.url, so callers never see the raw
     * value that init set.
     */
    var baseUrl = "https://ai-api.example/"
        get() = ServerSetting.url(field)
        private set

    @get: JvmStatic
    var isBucketEnable = true
        private set

    /**
     * This is public and writable, and it stays null unless a caller assigns it.
     */
    var analytics: IAnalytics? = null

    @JvmStatic
    fun init(
        context: Context,
        appId: String,
        baseUrl: String,
        publicKey: String,
        channelName: String,
        isBucketEnable: Boolean = true,
        isDebug: Boolean = false,
        stateListener: ((String, Int) -> Unit)? = null,
    ) {
        this.context = context
        this.appId = appId
        this.baseUrl = baseUrl
        this.channelName = channelName
        this.isBucketEnable = isBucketEnable
        this.isDebug = isDebug

        // The key is not kept on this object; it goes into the global ServiceConfigs field
        // instead.
        ServiceConfigs.RELEASE_API_PUBLIC_SIGN = publicKey

        setStateChangeListener(stateListener)
    }

    /**
     * The timestamp is zeroed on every call, even when the VIP value does not change.
     */
    fun isVip(isVip: Boolean) {
        this.vip = isVip
        // Reset the stored uuid request time after the VIP state changes
        SPUtil.putLong("sp_pre_get_uuid_time", 0)
    }

    /**
     * The listener, possibly null, is handed unchanged to the EngineRepository singleton.
     */
    private fun setStateChangeListener(listener: ((String, Int) -> Unit)?) {
        EngineRepository.getInstance().setStateChangeListener(listener)
    }

    /**
     * Only builds the path; the folder is not created here. For a files dir of /a/files, this
     * returns /a/files/temp.
     */
    internal fun getTempFolder(): String {
        return context.filesDir.absolutePath + File.separator + "temp"
    }
}
