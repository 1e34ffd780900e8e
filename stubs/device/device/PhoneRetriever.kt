/*
 * Part of the phone stand-in: the phone's decoder behind MediaMetadataRetriever, which Robolectric lacks.
 * Metadata (length, video size and rotation) is what the engine stand-in's probe reads from the file's headers
 * (AimaMediaInfo); a photo, as on a phone, has none. The first time the app asks for a frame of a file, this
 * machine's ffmpeg takes two frames a second of it; a frame asked for at a time is the last one shown by then
 * (a scaled frame fits the asked size, keeping its aspect). Everything else stays Robolectric's retriever.
 */
package device

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import hl.productor.aveditor.AimaMediaInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

@Implements(MediaMetadataRetriever::class)
class PhoneRetriever : ShadowMediaMetadataRetriever() {
    private var path: String? = null
    private var facts: Map<Int, String> = emptyMap()

    @Implementation
    override fun setDataSource(path: String) {
        super.setDataSource(path)
        this.path = path
        facts = if (probing.get() == true) emptyMap() else probe(path)
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? = facts[keyCode] ?: super.extractMetadata(keyCode)

    /**
     * The option is ignored here: the result is the cached frame at or before timeUs on a
     * half-second grid, else the first one, unlike Android, where option chooses the previous,
     * next or closest sync frame or the closest frame.
     */
    @Implementation
    override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? = super.getFrameAtTime(timeUs, option)
        ?: path?.let { frames(it) }?.let { (it.floorEntry(timeUs) ?: it.firstEntry())?.value?.copy(Bitmap.Config.ARGB_8888, true) }

    @Implementation
    override fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int): Bitmap? =
        super.getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight) ?: getFrameAtTime(timeUs, option)?.let {
            val scale = minOf(dstWidth.toFloat() / it.width, dstHeight.toFloat() / it.height)
            Bitmap.createScaledBitmap(it, (it.width * scale).toInt().coerceAtLeast(1), (it.height * scale).toInt().coerceAtLeast(1), true)
        }

    /**
     * params is ignored in this stub, so the bitmap config it asks for is not applied, unlike
     * Android, where the returned frame follows it.
     */
    @Implementation
    fun getScaledFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int, params: MediaMetadataRetriever.BitmapParams): Bitmap? =
        getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight)

    companion object {
        private val decoded = ConcurrentHashMap<String, TreeMap<Long, Bitmap>>()

        /** The engine stand-in's probe asks MediaMetadataRetriever first: inside it, answer nothing (it reads the headers). */
        private val probing = ThreadLocal<Boolean>()

        private fun probe(path: String): Map<Int, String> {
            probing.set(true)
            val info = try { AimaMediaInfo(path, false) } finally { probing.set(false) }
            return try {
                if (info.videoCodecName() == "image") emptyMap() else buildMap {
                    if (info.durationMs() > 0) put(MediaMetadataRetriever.METADATA_KEY_DURATION, info.durationMs().toString())
                    if (info.hasStream(false)) {
                        put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.width().toString())
                        put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.height().toString())
                        put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, info.rotation().toString())
                    }
                }
            } finally {
                info.release()
            }
        }

        private fun frames(path: String): TreeMap<Long, Bitmap> = decoded.getOrPut(path) {
            TreeMap<Long, Bitmap>().also { frames ->
                val dir = kotlin.io.path.createTempDirectory("frames").toFile()
                runCatching { ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-vf", "fps=2", File(dir, "%04d.png").path).start().waitFor() }
                dir.listFiles().orEmpty().sorted().forEachIndexed { i, f -> BitmapFactory.decodeFile(f.path)?.let { frames[i * 500_000L] = it } }
                dir.deleteRecursively()
            }
        }
    }
}
