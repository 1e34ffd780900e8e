/*
 * Defaults are AAC at 128 kbit/s, 44.1 kHz, stereo; the fields are public for the caller to
 * override.
 */
package hl.productor.aveditor.ffmpeg;

/**
 * Audio encoder settings of an export.
 */
public class AmAudioEncSetting {
    public String codecname = "aac";
    public long bitrate = 128000;
    public int samplerate = 44100;
    public int channels = 2;
}
