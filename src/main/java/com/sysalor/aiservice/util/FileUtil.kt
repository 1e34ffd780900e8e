/*
 * Static file helpers for making a folder under the app's internal files directory, writing bytes
 * to a path, emptying a folder, splitting names into base and extension, Base64-encoding a file
 * and guessing a MIME type. getInternalStorageDirectory relies on buildPath, and getMimeType
 * relies on getFileNameAndEnd. Failures show up as a false or empty return value, or as an
 * IOException from encodeFileToBase64.
 */
package com.sysalor.aiservice.util

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {

    //获取内部存储再加一层文件夹
    @JvmStatic
    fun getInternalStorageDirectory(context: Context, segments: String?): File? {
        val filesDir = context.filesDir
        val file = buildPath(filesDir, segments)
        // The result of mkdirs is ignored, so the File is returned even if it could not be
        // created. A null segments value skips the segment and returns filesDir itself.
        file?.mkdirs()
        return file
    }

    // Null segments are skipped
    @JvmStatic
    private fun buildPath(base: File?, vararg segments: String?): File? {
        var cur = base
        for (segment in segments) {
            if (segment != null) {
                // With a null base, the first non-null segment becomes a relative path.
                cur = if (cur == null) {
                    File(segment)
                } else {
                    File(cur, segment)
                }
            }
        }
        return cur
    }

    //获取byte[]保存到手机上
    @JvmStatic
    fun byteArrayToFile(
        byteArray: ByteArray,
        filePath: String
    ): Boolean {
        val file = File(filePath)
        return try {
            // Missing parent folders are created first. If that fails, FileOutputStream throws an
            // IOException and the method returns false.
            file.parentFile?.mkdirs()
            val fos = FileOutputStream(file)
            fos.write(byteArray)
            fos.close()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun clearFolder(folderPath: String): Boolean {
        val folder = File(folderPath)
        if (folder.exists() && folder.isDirectory) {
            val files = folder.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        // File.delete removes only empty directories, so subfolders are emptied
                        // first.
                        clearFolder(file.absolutePath)
                    }
                    file.delete()
                }
            }
            // Returns true even if some deletes failed. The folder itself is kept.
            return true
        }
        return false
    }

    @JvmStatic
    fun getFileExtension(filePath: String): String {
        return try {
            val fileName = File(filePath).name
            val dotIndex = fileName.lastIndexOf('.')
            // The result keeps the dot, and a leading dot alone does not count. "photo.jpg" gives
            // ".jpg", "a.tar.gz" gives ".gz", and ".hidden" or "readme" give "".
            if (dotIndex > 0) fileName.substring(dotIndex) else ""
        } catch (e: Throwable) {
            ""
        }
    }

    @Throws(
        IOException::class
    )
    fun encodeFileToBase64(
        filePath: String,
        flags: Int = 0
    ): String {
        val bytes: ByteArray
        val file = File(filePath)
        val inputStream = FileInputStream(file)
        bytes = ByteArray(file.length().toInt())
        inputStream.read(bytes)
        inputStream.close()
        // Flags go straight to android.util.Base64. The default 0 (DEFAULT) inserts line breaks in
        // long output.
        return Base64.encodeToString(bytes, flags)
    }

    fun getFileNameAndEnd(fileName: String): Array<String> {
        val arr = arrayOf("", "")
        if (!TextUtils.isEmpty(fileName)) {
            val index: Int = fileName.lastIndexOf(".")
            if (index == -1) {
                arr[0] = fileName
            } else {
                arr[0] = fileName.substring(0, index)

                // Unlike getFileExtension, the extension has no dot. "photo.jpg" gives
                // ["photo","jpg"], "notes." gives ["notes",""] and ".hidden" gives ["","hidden"].
                arr[1] = if (index + 1 < fileName.length) fileName.substring(index + 1) else ""
            }
        }
        return arr
    }

    fun getMimeType(fileName: String): String {
        val file = File(fileName)
        val name = file.name
        val end = getFileNameAndEnd(name)[1]
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end) ?: "image/*"
    }
}
