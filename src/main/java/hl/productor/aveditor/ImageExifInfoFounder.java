/*
 * Opens an image's EXIF data once and answers size and rotation queries from it. A plain file path
 * is opened directly; a content path goes through a ScopedStorageURI descriptor that is released
 * right after. If opening fails, exif stays null and every getter returns 0.
 */
package hl.productor.aveditor;

import androidx.exifinterface.media.ExifInterface;

import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.utils.MediaUtils;

import java.io.IOException;

public class ImageExifInfoFounder {
	private ExifInterface exif;

	public ImageExifInfoFounder(String imgPath) {
		ScopedStorageURI scopedStorageURI = null;
		exif = null;
		try {
			if (!MediaUtils.isContentPath(imgPath))
				exif = new ExifInterface(imgPath);
			else {
				scopedStorageURI = new ScopedStorageURI(imgPath, 0, 1);
				exif = new ExifInterface(scopedStorageURI.getAfd().getFileDescriptor());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            if (scopedStorageURI != null) {
                scopedStorageURI.release();
            }
		}
	}

	public int getWidth() {
		// Both size getters also return 0 when the tag is missing.
		if (null != exif)
			return exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0); 
		return 0;
	}
	
	public int getHeight() {
		if (null != exif)	
			return exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
		
		return 0;
	}
	
	public int getOrientation() {
		if (null != exif)	
			return exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
		return 0;
	}
	
	private static int exifToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees; normal, undefined and mirrored
        // orientations give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
          return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
          return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
          return 270;
        }
        return 0;
	}
}
