/*
 * Exposes the Surface rotation constants for the two quarter-turn orientations under recording
 * names, so the values equal Surface.ROTATION_90 and ROTATION_270.
 */
package hl.productor.aveditor.ffmpeg;

import android.view.Surface;

/**
 * Recording settings. The orientation codes are the screen rotation the capture is told
 * (ScreenCapture swaps width and height for the quarter turns): the display's own rotation codes.
 */
public class AVRecordSetting {
    public static final int kOrientation_90 = Surface.ROTATION_90;
    public static final int kOrientation_270 = Surface.ROTATION_270;
}
