/*
 * Sets a move-and-zoom effect from a start position, a move delta, a start zoom and a zoom delta,
 * all stored as keyed properties.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.VideoEffect;

public class AmVideoMoveZoomEffect extends VideoEffect {
    public AmVideoMoveZoomEffect(long ndk) {
        super(ndk);
    }

    public void setStartPosition(AmVec2 position) {
        setVec2Val("sposition", position);
    }

    public void setMoveDelta(AmVec2 move) {
        setVec2Val("movedelta", move);
    }

    /**
     * Stores the end as a delta. For example, a start of 1.0 and an end of 1.5 give szoom 1.0 and
     * zoomdelta 0.5.
     */
    public void setZoom(double startZoom, double endZoom) {
        setStartZoom(startZoom);
        setZoomDelta(endZoom - startZoom);
    }

    public void setStartZoom(double value) {
        setFloatVal("szoom", value);
    }

    /**
     * Reads the current "szoom", so setStartZoom must be called first. Changing the start
     * afterwards leaves the stored delta as it was.
     */
    public void setEndZoom(double value) {
        setZoomDelta(value - getFloatVal("szoom"));
    }

    public void setZoomDelta(double value) {
        setFloatVal("zoomdelta", value);
    }
}
