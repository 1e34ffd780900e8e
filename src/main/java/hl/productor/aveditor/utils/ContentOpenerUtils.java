/*
 * Opens and closes content URIs as AssetFileDescriptors, delegating to an opener installed by the
 * app when one is set and otherwise using the app ContentResolver. The built-in open tries the URI
 * as given and a form with its file extension trimmed, in an order that depends on whether it is a
 * document URI, and repeats the attempts once. Descriptors should come back through
 * closeFileDescriptor with the same URI and mode, so a custom opener can release what it opened.
 */
package hl.productor.aveditor.utils;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import hl.productor.aveditor.ffmpeg.ScopedStorageURI;

public class ContentOpenerUtils {
    private static String TAG = "yzffmpeg";
    public interface ContentOpener {
        AssetFileDescriptor openContentUri(final String uri, final String mode);
        boolean closeFileDescriptor(final String uri, final String mode, AssetFileDescriptor fd);
    }
    private static ContentOpener s_customContentOpener = null;
    public static void setCustomContentOpener(ContentOpenerUtils.ContentOpener customContentOpener) {
        s_customContentOpener = customContentOpener;
    }

    public static AssetFileDescriptor openContentUri(final String uri, final String mode) {
        if(s_customContentOpener != null) {
            return s_customContentOpener.openContentUri(uri, mode);
        }else {
            return openFileInternal(uri, mode);
        }
    }
    public static void closeFileDescriptor(final String uri, final String mode, AssetFileDescriptor fd) {
        if(fd != null) {
            // A custom opener that returns false from closeFileDescriptor hands the descriptor
            // back to the built-in close.
            if(s_customContentOpener == null || !s_customContentOpener.closeFileDescriptor(uri, mode, fd)) {
                closeFileInternal(uri, fd);
            }
        }
    }

    static AssetFileDescriptor openInternal(ContentResolver resolver, String uri, String mode) {
        AssetFileDescriptor fd = null;
        // A null resolver, or any exception from the resolver such as a missing file or a denied
        // permission, yields null instead of propagating.
        if (resolver != null) {
            try {
                fd = resolver.openAssetFileDescriptor(Uri.parse(uri), mode);
            } catch (Exception e) {
                Log.e(TAG, "open " + uri +":" + e.getMessage());
            }
        }
        return fd;
    }

    private static AssetFileDescriptor openFileInternal(final String uri, final String mode) {
        long t1 = System.currentTimeMillis();

        // getAppContext throws NullPointerException if no app context has been set.
        boolean isDocumentUri = DocumentsContract.isDocumentUri(AppContextUtils.getAppContext(), Uri.parse(uri));
        AssetFileDescriptor fd = null;
        ContentResolver resolver = AppContextUtils.getAppContentResolver();
        int max_try = 2;
        // Runs at most two rounds: max_try starts at 2, so the pre-decrement ends the loop after
        // the second failed round. Document URIs try the original form first, while other URIs try
        // the trimmed form first.
        do {
            if (isDocumentUri) {
                fd = openInternal(resolver, uri, mode);
            }
            if (fd == null) {
                //retry with the file extension trimmed from the content uri
                fd = openInternal(resolver, ScopedStorageURI.trimExtensionFromContentUri(uri), mode);
            }
            if (fd == null && !isDocumentUri) {
                fd = openInternal(resolver, uri, mode);
            }
        } while (fd == null && --max_try > 0);

        long t2 = System.currentTimeMillis();
        Log.d(TAG, "open " + uri + " cost " + (t2 - t1));
        if(fd != null) {
            Log.d(TAG, "open fd = "+fd.getParcelFileDescriptor().getFd());
        }
        return fd;
    }


    private static void closeFileInternal(final String uri, AssetFileDescriptor fd) {
        Log.d(TAG, "close fd from "+uri);

        if(fd != null) {
            try {
                Log.d(TAG, "close fd = "+fd.getParcelFileDescriptor().getFd());
                fd.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
