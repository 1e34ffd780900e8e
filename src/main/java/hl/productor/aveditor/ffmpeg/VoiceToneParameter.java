/*
 * An immutable value object: the constructor widens the float pitch and the integer percentages to
 * double, and the getters return them unchanged, so a tempo of 10 reads back as 10.0.
 */
package hl.productor.aveditor.ffmpeg;

/**
 * Pitch shift in semitones, tempo and rate changes in percent.
 */
public class VoiceToneParameter {
    private final double pitchSemiTones;
    private final double tempoChange;
    private final double rateChange;

    public VoiceToneParameter(float pitchSemiTones, int tempoChange, int rateChange) {
        this.pitchSemiTones = pitchSemiTones;
        this.tempoChange = tempoChange;
        this.rateChange = rateChange;
    }

    public double getPitchSemiTones() {
        return pitchSemiTones;
    }

    public double getTempoChange() {
        return tempoChange;
    }

    public double getRateChange() {
        return rateChange;
    }
}
