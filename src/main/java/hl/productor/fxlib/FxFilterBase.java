package hl.productor.fxlib;

/**
 * Base class for FX filters.
 * Holds a fixed array of TextureInput slots and forwards the draw time.
 */
public abstract class FxFilterBase {

    /**
     * setSampler checks against the current MAX_SLOTS, while each slots array keeps the length it
     * was built with. The value must not grow once filters exist.
     */
    public static int MAX_SLOTS = 16;
    protected float startTime = 0.f;
    protected float endTime = 0.f;
    protected int activeIndex = -1;
    protected boolean dirty = false;
    protected TextureInput[] slots = new TextureInput[MAX_SLOTS];

    public void setStartTime(float s) {
        startTime = s;
    }

    public void setEndTime(float e) {
        endTime = e;
    }

    /**
     * Assign a texture input to a slot; out-of-range slots fall back to slot 0.
     */
    public void setSampler(int slot, TextureInput input) {
        // Out-of-range indices, including negative ones, overwrite slot 0 instead of throwing.
        int validSlot = (slot < 0 || slot >= MAX_SLOTS) ? 0 : slot;
        slots[validSlot] = input;
    }

    /**
     * Push time pulse to filter
     */
    public void draw(float t) {
        applyTime(t);
    }

    protected abstract void applyTime(float t);

    public abstract void setParameter(String name, String value);
}
