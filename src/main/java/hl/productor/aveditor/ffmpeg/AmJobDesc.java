/*
 * Plain data passed whole to the native job creators. inputs starts empty and the caller adds
 * entries.
 */
package hl.productor.aveditor.ffmpeg;

import java.util.ArrayList;

/**
 * What a job reads and writes: its inputs (with optional trims in us), the output file and a
 * working directory.
 */
public class AmJobDesc {
    public static class AmJobInput {
        public String path;
        public long inPoint = 0;
        /**
         * Both points stay 0 when only a path is given.
         */
        public long outPoint = 0;

        public AmJobInput(String path) {
            this.path = path;
        }

        public AmJobInput(String path, long inPoint, long outPoint) {
            this.path = path;
            this.inPoint = inPoint;
            this.outPoint = outPoint;
        }
    }

    /**
     * Both fields are null until set; the no-argument constructor leaves them for the caller to
     * fill.
     */
    public String workDir;
    public String output;
    public ArrayList<AmJobInput> inputs = new ArrayList<>();

    public AmJobDesc() {
    }

    public AmJobDesc(String workDir, String output) {
        this.workDir = workDir;
        this.output = output;
    }
}
