// Stand-in for the engine maker's own player library (hl.productor.ijk.media.player), which can't be had.
// A player is not rebuilt: a plain stand-in that lets AVPlayer compile and run. What IjkMediaPlayer
// knows of its prepared source: only the video's rotation (degrees) that AVPlayer reads.
package hl.productor.ijk.media.player;

public class MediaInfo {
    public static class Meta {
        public int rotate;
    }

    public Meta mMeta;
}
