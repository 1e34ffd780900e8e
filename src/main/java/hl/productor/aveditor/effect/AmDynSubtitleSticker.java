/*
 * Adds movement settings to a subtitle sticker as the native values "movedir", "movespeed" and
 * "loop", with loop stored as 1 or 0.
 */
package hl.productor.aveditor.effect;

/**
 * A scrolling subtitle: direction, speed and looping of its movement.
 */
public class AmDynSubtitleSticker extends AmSubtitleSticker {
    public AmDynSubtitleSticker(long ndk) {
        super(ndk);
    }

    public void setMoveDir(int dir) {
        setIntVal("movedir", dir);
    }

    public void setMoveSpeed(float speed) {
        setFloatVal("movespeed", speed);
    }

    public void setLoop(boolean loop) {
        setIntVal("loop", loop ? 1 : 0);
    }
}
