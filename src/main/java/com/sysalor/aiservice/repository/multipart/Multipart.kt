/*
 * Lets each AI function supply its own form parts and name its function type, whose alias keys the
 * task map.
 */
package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import okhttp3.MultipartBody

/** The function-specific parts of one AI request (added after the public parts). */
interface Multipart {
    suspend fun getMultipartBodyParts(): List<MultipartBody.Part>

    fun aiFunType(): AiFunAction
}
