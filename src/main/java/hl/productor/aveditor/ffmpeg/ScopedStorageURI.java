package hl.productor.aveditor.ffmpeg;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import hl.productor.aveditor.utils.AppContextUtils;
import hl.productor.aveditor.utils.MediaUtils;

import java.io.IOException;

/**
 * Opens a content:// path for reading through a file descriptor.
 */
public class ScopedStorageURI {
    private AssetFileDescriptor afd;

    /**
     * flags and mode are not used, and the descriptor is always opened with mode "r". Any
     * exception, including a null resolver or a missing file, leaves afd null, so callers must
     * check getAfd for null.
     */
    public ScopedStorageURI(String path, int flags, int mode) {
        try {
            afd = AppContextUtils.getAppContentResolver().openAssetFileDescriptor(Uri.parse(path), "r");
        } catch (Exception e) {
            afd = null;
        }
    }

    public AssetFileDescriptor getAfd() {
        return afd;
    }

    public void release() {
        if (afd != null) {
            try {
                afd.close();
            } catch (IOException ignored) {
            }
            // Clearing afd makes a second release do nothing, and close failures are ignored.
            afd = null;
        }
    }

    /**
     * The path as the native side is given it. It opens a content:// path through
     * ContentOpenerUtils and tells a media file's format by its name's extension, so a content path
     * to read whose last segment has none gets the extension of its MIME type (opening trims it
     * again, see trimExtensionFromContentUri). Other paths, and content paths to write, are kept.
     */
    public static String wrapperPathForJNI(String path, boolean forWrite) {
        if (forWrite || !MediaUtils.isContentPath(path) || MediaUtils.getExtensionDotIndex(path) >= 0) {
            return path;
        }
        ContentResolver resolver = AppContextUtils.getAppContentResolver();
        String type = resolver == null ? null : resolver.getType(Uri.parse(path));
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return extension == null ? path : path + "." + extension;
    }

    /**
     * "content://a/b/name.mp4" becomes "content://a/b/name"; other paths are kept.
     */
    public static String trimExtensionFromContentUri(String uri) {
        if (uri == null || !MediaUtils.isContentPath(uri)) return uri;
        int slash = uri.lastIndexOf('/');
        int dot = uri.lastIndexOf('.');
        return dot > slash ? uri.substring(0, dot) : uri;
    }
}
