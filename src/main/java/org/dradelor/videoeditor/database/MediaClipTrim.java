/*
 * Carries a clip's duration and trim window between Android components as a Parcelable. Only the
 * three ints travel, and the bitmap is never written, so an object rebuilt from a Parcel has a
 * null bitmap.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaClipTrim implements Parcelable {
	public Bitmap bitmap;
	public int duration = 0;
	public int startTime = 0;
	public int endTime = 0;
	
	public MediaClipTrim() {
	}

	public MediaClipTrim(Parcel source) {
		// Reads must follow the writeToParcel order exactly: duration, startTime, endTime.
		this.duration = source.readInt();
		this.startTime = source.readInt();
		this.endTime = source.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(duration);
		dest.writeInt(startTime);
		dest.writeInt(endTime);
	}
	
	public static final Parcelable.Creator<MediaClipTrim> CREATOR = new Parcelable.Creator<MediaClipTrim>() {
		@Override
		public MediaClipTrim createFromParcel(Parcel source) {
			return new MediaClipTrim(source);
		}

		@Override
		public MediaClipTrim[] newArray(int size) {
			return new MediaClipTrim[size];
		}
	};

}
