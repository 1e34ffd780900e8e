/*
 * Configures a tracked mosaic. setMeshConfig passes the mesh file and clip-time range to the
 * native effect, and getMosaicArea reads the tracked rectangle back. The two create methods ask
 * the native effect for a mosaic layer by name and wrap a non-zero handle, or return null.
 */
package hl.productor.aveditor.effect;

import android.graphics.RectF;

import hl.productor.aveditor.VideoEffect;

/**
 * AI mosaic of a clip: follows the tracked area of a mesh file between two clip times (us)
 * and draws either the default mosaic or an engine FX over it.
 */
public class AmAdvanceMosAicEffect extends VideoEffect {
    public AmAdvanceMosAicEffect(long ndk) {
        super(ndk);
    }

    public void setMeshConfig(String meshFile, long startUs, long endUs, boolean loop) {
        nSetMeshConfig(getNdk(), meshFile, startUs, endUs, loop);
    }

    /**
     * The tracked area at a clip time, in normalised coordinates; empty when unknown.
     */
    public RectF getMosaicArea(long timeUs) {
        float[] r = nGetMosaicArea(getNdk(), timeUs);
        // The first four floats become left, top, right and bottom. A null or shorter array yields
        // an empty RectF with all sides 0.
        return r != null && r.length >= 4 ? new RectF(r[0], r[1], r[2], r[3]) : new RectF();
    }

    public AmWaterMarkRemoveEffect createDefaultMosAic() {
        long n = nCreateMosaic(getNdk(), "wmremove");
        return n != 0 ? new AmWaterMarkRemoveEffect(n) : null;
    }

    public AmEngineSticker createEngineMosAic(int engineType) {
        long n = nCreateMosaic(getNdk(), "eng" + engineType + "sticker");
        return n != 0 ? new AmEngineSticker(n) : null;
    }

    private native void nSetMeshConfig(long ndk, String meshFile, long startUs, long endUs, boolean loop);
    private native float[] nGetMosaicArea(long ndk, long timeUs);
    private native long nCreateMosaic(long ndk, String effect);
}
