/*
 * Copies a bundled asset into a directory once and returns its path, reusing the existing file on
 * later calls, and also provides an MD5 hex helper. The export is synchronized on the class, so
 * two callers cannot write the same target at once. On any failure the export returns null instead
 * of a path.
 */
package hl.productor.aveditor.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetDataManager {

    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, or null if the
     * digest or the charset is unavailable.
     */
    public static String stringToMD5(String s) {
        MessageDigest instance;
        byte[] bArr = null;
        try {
            instance = MessageDigest.getInstance("MD5");
            bArr = instance.digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        for (byte b : bArr) {
            // Masking turns a signed byte such as -1 into 255, which prints as ff; values below 16
            // get a leading zero, so 10 prints as 0a.
            int i = b & 255;
            if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    private static boolean isFileValid(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        File file = new File(str);
        return file.exists() && file.isFile();
    }

    public synchronized static String assetFileExport(Context context, String outPath, String assetFile) {
        String str = null;
        if (TextUtils.isEmpty(outPath)) {
            return null;
        } else {
            String fileName = MediaUtils.getNameWithExtension(assetFile);
            // Joins directory and name with exactly one slash: both "out" and "out/" give "out/"
            // followed by the name.
            String fullPath = outPath.endsWith("/") ? (outPath + fileName) : (outPath + "/" + fileName);
            // Any existing regular file at the target is returned as it is, without comparing it
            // to the asset.
            if (isFileValid(fullPath)) {
                return fullPath;
            } else {
                InputStream open;
                FileOutputStream fileOutputStream;
                try {
                    open = context.getAssets().open(assetFile);
                    fileOutputStream = null;
                    try {
                        File file = new File(outPath, fileName);
                        // FileOutputStream does not create missing directories, so outPath must
                        // already exist or the copy fails and null is returned.
                        fileOutputStream = new FileOutputStream(file);
                        byte[] bArr = new byte[1024];
                        while (true) {
                            int read = open.read(bArr);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(bArr, 0, read);
                        }
                    } catch (Exception e) {
                        // Any failure while opening, copying or closing makes the result null. The
                        // streams are still closed afterwards, and the partial output file is removed.
                        fullPath = null;
                        new File(outPath, fileName).delete();
                    }
                } catch (Exception e) {
                    // Reached when the asset cannot be opened; nothing has been written yet, so
                    // there is no file to delete.
                    open = null;
                    fileOutputStream = null;
                    fullPath = null;
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        fullPath = null;
                    }
                }
                if (open != null) {
                    try {
                        open.close();
                    } catch (Exception exception) {
                        // str is still null at this point, so a failure while closing the asset
                        // also makes the result null.
                        return str;
                    }
                }
                str = fullPath;
                return str;
            }
        }
    }
}
