package hl.productor.aveditor.ffmpeg;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import hl.productor.aveditor.utils.AppContextUtils;
import hl.productor.aveditor.utils.MediaUtils;

import java.io.IOException;

/**
 * Opens a content:// path for reading through a file descriptor.
 */
public class ScopedStorageURI {
    private AssetFileDescriptor afd;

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
            afd = null;
        }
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
