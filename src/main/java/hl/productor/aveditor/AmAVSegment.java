package hl.productor.aveditor;

/**
 * A plain holder for a file path, a begin and end time, and a float priority, with public mutable
 * fields.
 */
public class AmAVSegment {
    public String file;
    public long beginUs;
    public long endUs;
    public float prior;
    
    public AmAVSegment(String file, long beginUs, long endUs, float prior) {
        this.file = file;
        this.beginUs = beginUs;
        this.endUs = endUs;
        this.prior = prior;
    }
    
    public String getDebugString() {
        // The label starts at the last '/' and keeps it, so "/a/b.mp4" with prior 0.5 gives
        // "/b.mp4_prior0.5". A path with no '/' makes lastIndexOf return -1, and substring(-1)
        // then throws StringIndexOutOfBoundsException.
        return file.substring(file.lastIndexOf('/')) + "_prior" + prior;
    }
}
