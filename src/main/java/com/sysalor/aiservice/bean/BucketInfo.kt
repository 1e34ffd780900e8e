/*
 * Holds serializable storage-bucket credentials and location, and checks whether the required ones
 * are set.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

/**
 * 存储桶信息
 */
class BucketInfo(
    var accessKey: String = "",
    var secretKey: String = "",
    var bucketName: String = "",
    var region: String = "",
    var bucketType: String = "",
    var fileKey: String = ""
) : Serializable {
    /**
     * region and fileKey may be empty; the other four must not be.
     */
    fun isEnable(): Boolean {
        return accessKey.isNotEmpty() &&
                secretKey.isNotEmpty() &&
                bucketName.isNotEmpty() &&
                bucketType.isNotEmpty()
    }
}
