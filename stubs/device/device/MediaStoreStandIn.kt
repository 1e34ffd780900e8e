/*
 * Stand-in for the phone's media store (the "media" content provider), used by the device stand-in and by tests:
 * an in-memory SQLite table per kind (images, video, audio) that answers the app's queries, inserts, updates and
 * file opens the way the platform provider does for these columns. Files are added with [add]; a file the app writes
 * itself (insert, write, then IS_PENDING 0) is read the same way once published, in the folder of its RELATIVE_PATH.
 * A thumbnail asked of a video (ContentResolver.loadThumbnail) is its first frame, from the phone's retriever.
 */
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import java.io.File

class MediaStoreStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private lateinit var dir: File

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        for (table in TABLES) {
            // is_music defaults to 1 for every row, images and videos included, whereas the
            // platform sets it only for music files.
            db.execSQL(
                "CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                    "title TEXT, artist TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, width INTEGER, " +
                    "height INTEGER, date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, " +
                    "bucket_display_name TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0, " +
                    "is_music INTEGER DEFAULT 1, orientation INTEGER DEFAULT 0)"
            )
        }
        dir = File(context!!.getExternalFilesDir(null), "media").apply { mkdirs() }
        return true
    }

    private fun table(uri: Uri): String {
        val path = uri.pathSegments
        return when {
            "images" in path -> "images"
            "video" in path -> "video"
            "audio" in path -> "audio"
            else -> "files"
        }
    }

    private fun id(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    /**
     * No permission or ownership check is made here, so every row is returned to any caller,
     * whereas the platform's media provider limits what an app without media read access can see.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val t = table(uri)
        val (sel, selArgs) = withId(uri, selection, args)
        if (t == "files") {
            val union = TABLES.filter { it != "files" }.joinToString(" UNION ALL ") { "SELECT * FROM $it" }
            return db.rawQuery("SELECT ${projection?.joinToString() ?: "*"} FROM ($union)" +
                (sel?.let { " WHERE $it" } ?: "") + (sortOrder?.let { " ORDER BY $it" } ?: ""), selArgs)
        }
        return db.query(t, projection, sel, selArgs, null, null, sortOrder)
    }

    private fun withId(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val id = id(uri) ?: return selection to args?.map { it }?.toTypedArray()
        val sel = if (selection == null) "_id = ?" else "($selection) AND _id = ?"
        return sel to ((args?.toList() ?: emptyList()) + id.toString()).toTypedArray()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val t = table(uri)
        val v = ContentValues(values ?: ContentValues())
        if (!v.containsKey("_data")) {
            val name = v.getAsString("_display_name") ?: "item_${System.nanoTime()}"
            v.put("_data", File(File(dir, v.getAsString("relative_path").orEmpty()), name).absolutePath)
        }
        v.put("date_added", System.currentTimeMillis() / 1000)
        val id = db.insert(t, null, v)
        return ContentUris.withAppendedId(contentUri(t), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (sel, selArgs) = withId(uri, selection, args)
        val n = db.update(table(uri), values, sel, selArgs)
        // the app's own file is published: the phone's scanner reads it
        if (values?.getAsInteger("is_pending") == 0) query(uri, arrayOf("_id", "_data"), selection, args, null).use {
            while (it.moveToNext()) db.update(table(uri), scan(File(it.getString(1)), table(uri)), "_id = ?", arrayOf(it.getString(0)))
        }
        return n
    }

    /**
     * Only the rows are removed and the files on disk stay, whereas the platform's media provider
     * also deletes the file of each row it removes.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (sel, selArgs) = withId(uri, selection, args)
        return db.delete(table(uri), sel, selArgs)
    }

    override fun getType(uri: Uri): String? = query(uri, arrayOf("mime_type"), null, null, null).use {
        if (it.moveToFirst()) it.getString(0) else null
    }

    /**
     * Only a video asked with EXTRA_SIZE gets a thumbnail here, and the requested size is ignored:
     * its first frame goes out at full size as JPEG quality 90. Images and sound take
     * ContentProvider's default path instead of getting a scaled thumbnail as on the platform.
     */
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor? {
        if (table(uri) != "video" || opts?.containsKey(android.content.ContentResolver.EXTRA_SIZE) != true) return super.openTypedAssetFile(uri, mimeTypeFilter, opts)
        val path = query(uri, arrayOf("_data"), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
        val frame = path?.let { p -> MediaMetadataRetriever().apply { setDataSource(p) }.use { it.getFrameAtTime(0) } }
            ?: throw java.io.FileNotFoundException("no frame of $uri")
        val thumb = File.createTempFile("thumb", ".jpg", context!!.cacheDir).apply { deleteOnExit() }
        thumb.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, thumb.length())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf("_data"), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
            ?: throw java.io.FileNotFoundException(uri.toString())
        val file = File(path)
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** Puts a file of this machine into the store, as the phone's media scanner would; returns its content uri. */
    fun add(file: File, bucket: String = file.parentFile?.name ?: "Camera"): Uri {
        val ext = file.extension.lowercase()
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: when (ext) {
            "mp4" -> "video/mp4"; "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "mp3" -> "audio/mpeg"
            else -> "application/octet-stream"
        }
        val t = when { mime.startsWith("video") -> "video"; mime.startsWith("image") -> "images"; else -> "audio" }
        val v = ContentValues().apply {
            put("_data", file.absolutePath); put("_display_name", file.name); put("title", file.nameWithoutExtension)
            put("mime_type", mime); putAll(scan(file, t, bucket))
        }
        return insert(contentUri(t), v)
    }

    /** What the phone's media scanner reads from a file: size, album (its folder), time, a video's or sound's length and size. */
    private fun scan(file: File, t: String, bucket: String = file.parentFile?.name ?: "Camera") = ContentValues().apply {
        put("_size", file.length()); put("bucket_id", bucket.hashCode().toLong())
        put("bucket_display_name", bucket); put("date_modified", file.lastModified() / 1000)
        // Images get no width or height here, though the platform's scanner records both for them.
        if (t != "images") runCatching {
            MediaMetadataRetriever().apply { setDataSource(file.absolutePath) }.use { r ->
                // Robolectric's retriever knows no media: the engine stand-in's probe reads the length from the file
                put("duration", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    ?: hl.productor.aveditor.AimaMediaInfo(file.absolutePath, false).durationMs())
                put("width", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0)
                put("height", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0)
            }
        }
    }

    companion object {
        private val TABLES = listOf("images", "video", "audio", "files")

        private fun contentUri(table: String): Uri = when (table) {
            "images" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }

        /** Registers the stand-in as the "media" provider of the running (Robolectric) phone. */
        fun install(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
    }
}
