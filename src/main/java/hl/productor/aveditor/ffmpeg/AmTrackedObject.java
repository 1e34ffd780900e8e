/*
 * A plain data holder with public fields and no behaviour; rect starts as an empty RectF, so it is
 * never null unless a caller replaces it.
 */
package hl.productor.aveditor.ffmpeg;

import android.graphics.RectF;

/**
 * One tracked instance in one extracted frame, as the native extractor fills it in
 * (AmVideoInstanceExtractor.getFrameTrackObject): the id the tracking keeps for the instance across
 * frames, its detection box in the extraction size (AmVideoInstanceExtractionConfig.extractionWidth
 * x extractionHeight) and the detection's confidence.
 */
public class AmTrackedObject {
    public int trackId;
    public RectF rect = new RectF();
    public float confidence;
}
