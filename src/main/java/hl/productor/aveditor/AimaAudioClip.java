/*
 * Wraps the native handle of an audio clip, adding nothing to AimaClip but its type.
 */
package hl.productor.aveditor;

/**
 * A clip on an audio track; it has the whole AimaClip API.
 */
public class AimaAudioClip extends AimaClip {
    public AimaAudioClip(long ndk) {
        super(ndk);
    }
}
