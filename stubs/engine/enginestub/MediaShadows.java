/*
 * Stand-in for the native media helpers of the engine (libaveditor / libyzffmpeg): Robolectric
 * shadows of AimaMediaInfo (probe of a file), AimaVariantSpeed (curve speed maths), AmWaveForm
 * (audio waveform: "complete" once ready, a deterministic envelope as samples) and the job
 * runners AmAVReverser / AmFFmpegCmdRunner, which copy their input to their output on a thread
 * with progress and then "end" (or "error" when the input is missing). No decoding is done.
 */
package enginestub;

import hl.productor.aveditor.AimaMediaInfo;
import hl.productor.aveditor.AimaVariantSpeed;
import hl.productor.aveditor.AmEventReporter;
import hl.productor.aveditor.ffmpeg.AmAVReverser;
import hl.productor.aveditor.ffmpeg.AmFFmpegCmdRunner;
import hl.productor.aveditor.ffmpeg.AmJobDesc;
import hl.productor.aveditor.ffmpeg.AmWaveForm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

public class MediaShadows {
    @Implements(value = AimaMediaInfo.class, isInAndroidSdk = false)
    public static class ShadowAimaMediaInfo {
        private static MediaProbe probe(long h) {
            MediaProbe p = FakeEngine.get(h);
            return p == null ? new MediaProbe() : p;
        }

        @Implementation
        protected long nCreate(String uri, boolean forceFps) {
            return FakeEngine.add(MediaProbe.of(uri));
        }

        @Implementation
        protected void nRelease(long ndk) {
            FakeEngine.release(ndk);
        }

        /** Ids as in AimaMediaInfo: 0/2 width, 1/3 height, 4 rotation, 7 duration (us). */
        @Implementation
        protected long nGetIntInfo(long ndk, int id) {
            MediaProbe p = probe(ndk);
            switch (id) {
                case 0:
                case 2:
                    return p.width;
                case 1:
                case 3:
                    return p.height;
                case 4:
                    return p.rotation;
                case 7:
                    return p.durationUs;
                default:
                    return 0;
            }
        }

        @Implementation
        protected float nGetFloatInfo(long ndk, int id) {
            return id == 6 && probe(ndk).hasVideo ? 30f : 0f;
        }

        @Implementation
        protected boolean nGetBoolInfo(long ndk, int id) {
            MediaProbe p = probe(ndk);
            return id == 10 ? p.hasAudio : id == 11 && p.hasVideo;
        }

        @Implementation
        protected String nGetStringInfo(long ndk, int id) {
            MediaProbe p = probe(ndk);
            return id == 8 ? (p.hasAudio ? "aac" : "") : id == 9 ? (p.hasVideo ? (p.image ? "image" : "h264") : "") : "";
        }

        @Implementation
        protected long nGetRealSpotTime(long ndk, long raw, int seekType) {
            return raw;
        }
    }

    @Implements(value = AimaVariantSpeed.class, isInAndroidSdk = false)
    public static class ShadowAimaVariantSpeed {
        private static VariantSpeedModel m(long h) {
            VariantSpeedModel v = FakeEngine.get(h);
            return v == null ? new VariantSpeedModel() : v;
        }

        @Implementation
        protected long nativeCreate() {
            return FakeEngine.add(new VariantSpeedModel());
        }

        @Implementation
        protected void nativeRelease(long self) {
            FakeEngine.release(self);
        }

        @Implementation
        protected void nativeSetPointsStr(long self, String s) {
            VariantSpeedModel v = m(self), p = VariantSpeedModel.parse(s);
            v.clear();
            v.ptsMs.addAll(p.ptsMs);
            v.speeds.addAll(p.speeds);
        }

        /** Ratios (0..1) of [beginMs, endMs]. */
        @Implementation
        protected void nativeSetPointsRatio(long self, float[] ratios, float[] speeds, int count, long begin, long end) {
            VariantSpeedModel v = m(self);
            v.clear();
            for (int i = 0; i < count; i++) v.add(begin + (long) ((end - begin) * ratios[i]), speeds[i]);
        }

        @Implementation
        protected void nativeSetPoints(long self, long[] pts, float[] speeds, int count) {
            VariantSpeedModel v = m(self);
            v.clear();
            for (int i = 0; i < count; i++) v.add(pts[i], speeds[i]);
        }

        @Implementation
        protected String nativeGetPointsStr(long self) {
            return m(self).str();
        }

        @Implementation
        protected int nativeGetPointNum(long self) {
            return m(self).ptsMs.size();
        }

        @Implementation
        protected long nativeGetPointPtsMs(long self, int i) {
            VariantSpeedModel v = m(self);
            return i >= 0 && i < v.ptsMs.size() ? v.ptsMs.get(i)[0] : 0;
        }

        @Implementation
        protected float nativeGetPointSpeed(long self, int i) {
            VariantSpeedModel v = m(self);
            return i >= 0 && i < v.speeds.size() ? v.speeds.get(i) : 1f;
        }

        @Implementation
        protected long nativeGetRealPtsMs(long self, long raw) {
            return Math.round(m(self).realMs(0, raw));
        }

        @Implementation
        protected long nativeGetRawPtsMs(long self, long real) {
            return Math.round(m(self).rawMs(0, real));
        }

        @Implementation
        protected long nativeGetRealDurationMs(long self, long start, long end) {
            return Math.round(m(self).realMs(start, end));
        }

        @Implementation
        protected long nativeGetTotalRealDurationMs(long self) {
            VariantSpeedModel v = m(self);
            return Math.round(v.realMs(0, v.endMs()));
        }

        /** The points inside [start, end], shifted to start at 0. */
        @Implementation
        protected long nativeTrimRangeMs(long self, long start, long end) {
            VariantSpeedModel v = m(self), r = new VariantSpeedModel();
            r.add(0, v.speedAt(start));
            for (int i = 0; i < v.ptsMs.size(); i++) {
                long p = v.ptsMs.get(i)[0];
                if (p > start && p < end) r.add(p - start, v.speeds.get(i));
            }
            r.add(end - start, v.speedAt(end));
            return FakeEngine.add(r);
        }
    }

    static final class Wave {
        Object callback;
        long durationMs;
    }

    @Implements(value = AmWaveForm.class, isInAndroidSdk = false)
    public static class ShadowAmWaveForm {
        @Implementation
        protected long nCreate(Object receiver, String url, String dstDir) {
            Wave w = new Wave();
            w.callback = receiver;
            MediaProbe p = MediaProbe.of(url);
            w.durationMs = p.durationUs / 1000;
            final boolean ok = p.hasAudio || p.durationUs > 0;
            long h = FakeEngine.add(w);
            Thread t = new Thread(() -> {
                AmEventReporter.Callback cb = FakeEngine.callback(w.callback);
                if (cb == null) return;
                if (ok) cb.onAmEvent("notify", "complete");
                else cb.onAmEvent("error", "cannot read " + url);
            }, "FakeEngine-wave");
            t.setDaemon(true);
            t.start();
            return h;
        }

        @Implementation
        protected long nDurationMs(long ptr) {
            Wave w = FakeEngine.get(ptr);
            return w == null ? 0 : w.durationMs;
        }

        @Implementation
        protected int nGetMaxValue(long ptr) {
            return Short.MAX_VALUE;
        }

        /** count bins over [startMs, endMs]: a smooth envelope that depends only on time. */
        @Implementation
        protected int nSeekGetSampleDataMs(long ptr, long startMs, long endMs, short[] buf, int count) {
            if (buf == null) return 0;
            int n = Math.min(count, buf.length);
            for (int i = 0; i < n; i++) {
                double t = startMs + (endMs - startMs) * (double) i / Math.max(1, n);
                buf[i] = (short) (Short.MAX_VALUE * (0.3 + 0.6 * Math.abs(Math.sin(t / 350.0))));
            }
            return n;
        }

        @Implementation
        protected void nRelease(long ptr) {
            FakeEngine.release(ptr);
        }
    }

    /** A job: copy desc's first input to desc.output with progress, then "end". */
    static final class Job {
        Object callback;
        AmJobDesc desc;
        volatile boolean cancel;
    }

    static long createJob(Object callback, Object desc) {
        Job j = new Job();
        j.callback = callback;
        j.desc = desc instanceof AmJobDesc ? (AmJobDesc) desc : null;
        return FakeEngine.add(j);
    }

    static boolean startJob(long h) {
        Job j = FakeEngine.get(h);
        if (j == null) return false;
        j.cancel = false;
        Thread t = new Thread(() -> {
            AmEventReporter.Callback cb = FakeEngine.callback(j.callback);
            if (cb == null) return;
            String in = j.desc == null || j.desc.inputs.isEmpty() ? null : j.desc.inputs.get(0).path;
            String out = j.desc == null ? null : j.desc.output;
            if (in == null || out == null || !new File(in).isFile()) {
                cb.onAmEvent("error", "missing input " + in);
                return;
            }
            try {
                File dst = new File(out);
                if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
                boolean done = FakeEngine.copy(new File(in), dst, (d, total) -> {
                    if (j.cancel) return false;
                    cb.onAmTwoArgEvent(0, d, total);
                    return true;
                });
                if (done && !j.cancel) cb.onAmEvent("end", "");
            } catch (IOException e) {
                cb.onAmEvent("error", e.getMessage());
            }
        }, "FakeEngine-job");
        t.setDaemon(true);
        t.start();
        return true;
    }

    static void stopJob(long h) {
        Job j = FakeEngine.get(h);
        if (j != null) j.cancel = true;
    }

    @Implements(value = AmAVReverser.class, isInAndroidSdk = false)
    public static class ShadowAmAVReverser {
        @Implementation
        protected long nCreate(Object listener, Object desc, Object enc) {
            return createJob(listener, desc);
        }

        @Implementation
        protected boolean nStartJob(long ndk) {
            return startJob(ndk);
        }

        @Implementation
        protected void nStopJob(long ndk) {
            stopJob(ndk);
        }
    }

    @Implements(value = AmFFmpegCmdRunner.class, isInAndroidSdk = false)
    public static class ShadowAmFFmpegCmdRunner {
        @Implementation
        protected long nCreate(Object listener) {
            return createJob(listener, null);
        }

        @Implementation
        protected void nSetJob(long ndk, String cmd, Object desc) {
            Job j = FakeEngine.get(ndk);
            if (j != null && desc instanceof AmJobDesc) j.desc = (AmJobDesc) desc;
        }

        @Implementation
        protected boolean nStartJob(long ndk) {
            return startJob(ndk);
        }

        @Implementation
        protected void nStopJob(long ndk) {
            stopJob(ndk);
        }
    }
}
