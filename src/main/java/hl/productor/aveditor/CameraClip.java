/*
 * Wraps a native camera clip handle as an AimaVideoClip without adding behaviour.
 */
package hl.productor.aveditor;

/**
 * A live camera clip on a video track.
 */
public class CameraClip extends AimaVideoClip {
    public CameraClip(long ndk) {
        super(ndk);
    }
}
