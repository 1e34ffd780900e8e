/*
 * Part of the phone stand-in: the phone's decoder behind MediaMetadataRetriever's video frames, which Robolectric lacks.
 * The first time the app asks for a frame of a file, this machine's ffmpeg takes two frames a second of it; a frame
 * asked for at a time is the last one shown by then. Everything else stays Robolectric's retriever.
 */
package device

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

@Implements(MediaMetadataRetriever::class)
class PhoneRetriever : ShadowMediaMetadataRetriever() {
    private var path: String? = null

    @Implementation
    override fun setDataSource(path: String) {
        super.setDataSource(path)
        this.path = path
    }

    @Implementation
    override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? = super.getFrameAtTime(timeUs, option)
        ?: path?.let { frames(it) }?.let { (it.floorEntry(timeUs) ?: it.firstEntry())?.value?.copy(Bitmap.Config.ARGB_8888, true) }

    companion object {
        private val decoded = ConcurrentHashMap<String, TreeMap<Long, Bitmap>>()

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
