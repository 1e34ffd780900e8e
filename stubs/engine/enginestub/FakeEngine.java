/*
 * Stand-in for the native video engine (libaveditor / libyzffmpeg), which cannot be had here.
 * It keeps the engine's state per native handle — timeline contexts, timelines, video and audio
 * tracks with their clips (trims, speed, track points, uuids), effect managers and effects with
 * their key/values and keyframes — and plays, seeks and exports in plain Java threads, reporting
 * through the same AmEventReporter callbacks the real library uses. Times are in microseconds.
 * The Robolectric shadows in this folder route every binding native here.
 */
package enginestub;

import hl.productor.aveditor.AmEventReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class FakeEngine {
    private FakeEngine() {
    }

    private static final AtomicLong nextHandle = new AtomicLong(1000);
    private static final AtomicLong nextUuid = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

    static long add(Object o) {
        long h = nextHandle.incrementAndGet();
        objects.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long h) {
        return (T) objects.get(h);
    }

    static void release(long h) {
        objects.remove(h);
    }

    static AmEventReporter.Callback callback(Object weak) {
        Object o = weak instanceof WeakReference ? ((WeakReference<?>) weak).get() : weak;
        return o instanceof AmEventReporter.Callback ? (AmEventReporter.Callback) o : null;
    }

    // ------------------------------------------------------------------ model

    static final class Ctx {
        Object callback;
        long timeline;
        volatile int state;          // 0 stopped, 1 preview, 2 exporting
        volatile long pos;
        volatile boolean playing;
        volatile int period;
        Object window;
        boolean subtitleAll;
        Thread worker;
        volatile boolean cancel;
        volatile long exportPos;
    }

    static final class Timeline {
        final List<Long> videoTracks = new CopyOnWriteArrayList<>();
        final List<Long> audioTracks = new CopyOnWriteArrayList<>();
        final Map<String, Long> managers = new HashMap<>();
        int width, height;
    }

    static final class Track {
        long timeline;
        boolean video;
        int type;                    // video tracks: 0 main, 1 aux (PiP), 2 collage
        final List<Long> clips = new CopyOnWriteArrayList<>();
        final TreeMap<Integer, Long> transitions = new TreeMap<>();
        final Map<String, Long> managers = new HashMap<>();
        double volume = 1;
        long fadeIn, fadeOut;
        boolean renderEnable = true;
    }

    static final class Clip {
        long track;
        long uuid = nextUuid.incrementAndGet();
        String path;
        MediaProbe probe;
        long trimIn, trimOut;
        long trackIn;
        long trackOut = -1;          // -1: trackIn + length
        long minDur;
        double speed = 1;
        String variantSpeed;
        double volume = 1;
        boolean loop, changePitch;
        long fadeIn, fadeOut;
        final Map<String, Long> bound = new HashMap<>();
        final Map<String, Long> managers = new HashMap<>();

        Clip copy() {
            Clip c = new Clip();
            c.track = track;
            c.path = path;
            c.probe = probe;
            c.trimIn = trimIn;
            c.trimOut = trimOut;
            c.trackIn = trackIn;
            c.trackOut = trackOut;
            c.minDur = minDur;
            c.speed = speed;
            c.variantSpeed = variantSpeed;
            c.volume = volume;
            c.loop = loop;
            c.changePitch = changePitch;
            return c;
        }
    }

    static final class Manager {
        final TreeMap<Integer, List<Long>> queues = new TreeMap<>();
    }

    static final class Effect {
        final String name;
        long manager;
        int mark;
        long track;                  // transitions: owning video track
        long in = 0, out = Long.MAX_VALUE;
        boolean enable = true;
        int z;
        final Map<String, Object> values = new HashMap<>();
        final Map<String, TreeMap<Long, Object>> keyframes = new HashMap<>();

        Effect(String name) {
            this.name = name;
        }
    }

    // ------------------------------------------------------------------ media

    static MediaProbe probe(String path) {
        return MediaProbe.of(path);
    }

    static long sourceDur(Clip c) {
        return c.probe == null ? 0 : c.probe.durationUs;
    }

    static boolean isImage(Clip c) {
        return c.probe != null && c.probe.image;
    }

    /** Length on the track: trims over speed, or for a picture its minimum duration (else 3 s). */
    static long length(Clip c) {
        if (isImage(c)) {
            if (c.minDur > 0) return c.minDur;
            return c.trimOut > c.trimIn ? c.trimOut - c.trimIn : MediaProbe.IMAGE_DURATION_US;
        }
        if (c.variantSpeed != null && !c.variantSpeed.isEmpty()) {
            return VariantSpeedModel.parse(c.variantSpeed).realDurationUs(c.trimIn, c.trimOut);
        }
        return Math.max(0, (long) ((c.trimOut - c.trimIn) / (c.speed <= 0 ? 1 : c.speed)));
    }

    // ------------------------------------------------------------------ tracks and clips

    static long timelineOf(long ctx) {
        Ctx c = get(ctx);
        if (c == null) return 0;
        if (c.timeline == 0) c.timeline = add(new Timeline());
        return c.timeline;
    }

    static long insertTrack(long tl, boolean video, int type, int index) {
        Timeline t = get(tl);
        if (t == null) return 0;
        Track tr = new Track();
        tr.timeline = tl;
        tr.video = video;
        tr.type = type;
        long h = add(tr);
        List<Long> list = video ? t.videoTracks : t.audioTracks;
        list.add(Math.max(0, Math.min(index, list.size())), h);
        return h;
    }

    static boolean isSequential(Track t) {
        return t.video && t.type == 0;
    }

    static long trackIn(long clip) {
        Clip c = get(clip);
        if (c == null) return 0;
        Track t = get(c.track);
        if (t != null && isSequential(t)) {
            long at = 0;
            for (long h : t.clips) {
                if (h == clip) return at;
                at += length(get(h));
            }
        }
        return c.trackIn;
    }

    static long trackOut(long clip) {
        Clip c = get(clip);
        if (c == null) return 0;
        Track t = get(c.track);
        if (t != null && isSequential(t) || c.trackOut < 0) return trackIn(clip) + length(c);
        return c.trackOut;
    }

    static long insertClip(long track, String path, int index, long in, long out) {
        Track t = get(track);
        if (t == null || path == null) return 0;
        Clip c = new Clip();
        c.track = track;
        c.path = path;
        c.probe = probe(path);
        long src = sourceDur(c);
        c.trimIn = Math.max(0, in);
        c.trimOut = out <= in || out < 0 ? src : Math.min(out, Math.max(src, c.trimIn));
        if (c.trimOut < c.trimIn) c.trimOut = c.trimIn;
        long h = add(c);
        int at = index < 0 || index > t.clips.size() ? t.clips.size() : index;
        if (!isSequential(t)) {
            c.trackIn = at > 0 ? trackOut(t.clips.get(at - 1)) : 0;
        }
        t.clips.add(at, h);
        return h;
    }

    static int indexOf(long clip) {
        Clip c = get(clip);
        Track t = c == null ? null : get(c.track);
        return t == null ? -1 : t.clips.indexOf(clip);
    }

    static void removeFromParent(long clip) {
        Clip c = get(clip);
        if (c == null) return;
        Track t = get(c.track);
        if (t != null) t.clips.remove(clip);
        c.track = 0;
    }

    /** Splits clip index at offsetUs from its start on the track; the rest becomes clip index+1. */
    static boolean split(long track, int index, long offsetUs) {
        Track t = get(track);
        if (t == null || index < 0 || index >= t.clips.size()) return false;
        long h = t.clips.get(index);
        Clip c = get(h);
        long len = length(c);
        if (offsetUs <= 0 || offsetUs >= len) return false;
        long in = trackIn(h), out = trackOut(h);
        Clip rest = c.copy();
        if (isImage(c)) {
            c.minDur = offsetUs;
            rest.minDur = len - offsetUs;
        } else {
            long cut = c.trimIn + (long) (offsetUs * c.speed);
            rest.trimIn = cut;
            c.trimOut = cut;
        }
        if (!isSequential(t)) {
            c.trackOut = in + offsetUs;
            rest.trackIn = in + offsetUs;
            rest.trackOut = out;
        }
        t.clips.add(index + 1, add(rest));
        return true;
    }

    static long clipAt(long track, long point) {
        Track t = get(track);
        if (t == null) return 0;
        for (long h : t.clips) {
            if (point >= trackIn(h) && point < trackOut(h)) return h;
        }
        return 0;
    }

    static long trackEnd(long track) {
        Track t = get(track);
        long end = 0;
        if (t != null) for (long h : t.clips) end = Math.max(end, trackOut(h));
        return end;
    }

    static long trackStart(long track) {
        Track t = get(track);
        if (t == null || t.clips.isEmpty()) return 0;
        long start = Long.MAX_VALUE;
        for (long h : t.clips) start = Math.min(start, trackIn(h));
        return start;
    }

    /** The end of the main track, or of the longest track while the main track is empty. */
    static long duration(long tl) {
        Timeline t = get(tl);
        if (t == null) return 0;
        for (long tr : t.videoTracks) {
            Track track = get(tr);
            if (isSequential(track) && !track.clips.isEmpty()) return trackEnd(tr);
        }
        long end = 0;
        for (long tr : t.videoTracks) end = Math.max(end, trackEnd(tr));
        for (long tr : t.audioTracks) end = Math.max(end, trackEnd(tr));
        return end;
    }

    static long manager(Map<String, Long> managers, String key) {
        Long h = managers.get(key);
        if (h == null) {
            h = add(new Manager());
            managers.put(key, h);
        }
        return h;
    }

    static long bound(long clip, String name) {
        Clip c = get(clip);
        if (c == null) return 0;
        Long h = c.bound.get(name);
        if (h == null) {
            h = add(new Effect(name));
            c.bound.put(name, h);
        }
        return h;
    }

    // ------------------------------------------------------------------ effects

    static long appendEffect(long mgr, int mark, int index, String name) {
        Manager m = get(mgr);
        if (m == null || name == null) return 0;
        Effect e = new Effect(name);
        e.manager = mgr;
        e.mark = mark;
        long h = add(e);
        List<Long> q = m.queues.computeIfAbsent(mark, k -> new ArrayList<>());
        q.add(index < 0 || index > q.size() ? q.size() : index, h);
        return h;
    }

    static void removeEffect(long effect) {
        Effect e = get(effect);
        if (e == null) return;
        Manager m = get(e.manager);
        if (m != null) {
            List<Long> q = m.queues.get(e.mark);
            if (q != null) q.remove(effect);
        }
        Track t = get(e.track);
        if (t != null) t.transitions.values().remove(effect);
        e.manager = 0;
        e.track = 0;
    }

    static void setValue(long effect, String key, Object value, long time) {
        Effect e = get(effect);
        if (e == null) return;
        if (time < 0) e.values.put(key, value);
        else e.keyframes.computeIfAbsent(key, k -> new TreeMap<>()).put(time, value);
    }

    static Object value(long effect, String key) {
        Effect e = get(effect);
        if (e == null) return null;
        Object v = e.values.get(key);
        if (v == null) {
            TreeMap<Long, Object> k = e.keyframes.get(key);
            if (k != null && !k.isEmpty()) v = k.firstEntry().getValue();
        }
        return v != null ? v : defaultValue(key);
    }

    /** The value at a time: linear between keyframes, else the plain value. */
    static Object valueAt(long effect, String key, long time) {
        Effect e = get(effect);
        TreeMap<Long, Object> k = e == null ? null : e.keyframes.get(key);
        if (k == null || k.isEmpty()) return value(effect, key);
        Map.Entry<Long, Object> lo = k.floorEntry(time), hi = k.ceilingEntry(time);
        if (lo == null) return hi.getValue();
        if (hi == null || hi.getKey().equals(lo.getKey())) return lo.getValue();
        float f = (float) (time - lo.getKey()) / (hi.getKey() - lo.getKey());
        Object a = lo.getValue(), b = hi.getValue();
        if (a instanceof float[] && b instanceof float[]) {
            float[] x = (float[]) a, y = (float[]) b, r = new float[Math.min(x.length, y.length)];
            for (int i = 0; i < r.length; i++) r[i] = x[i] + (y[i] - x[i]) * f;
            return r;
        }
        if (a instanceof Double && b instanceof Double) return (Double) a + ((Double) b - (Double) a) * f;
        return lo.getValue();
    }

    static Object defaultValue(String key) {
        switch (key) {
            case "alpha":
            case "vchratio":
            case "volume":
            case "power":
            case "szoom":
                return 1.0;
            case "scale":
                return new float[]{1, 1};
            case "rotate":
                return new float[]{0, 0, 0, -1};
            case "position":
                return new float[]{0, 0, 0};
            default:
                return null;
        }
    }

    static void removeKeyframes(long effect, String key) {
        Effect e = get(effect);
        if (e != null) e.keyframes.remove(key);
    }

    // ------------------------------------------------------------------ transport

    private static final long TICK_MS = 40;

    static void play(long ctx) {
        Ctx c = get(ctx);
        if (c == null || c.playing) return;
        long dur = duration(c.timeline);
        if (c.pos >= dur) c.pos = 0;
        c.playing = true;
        c.state = 1;
        final int period = c.period;
        Thread t = new Thread(() -> {
            long last = System.currentTimeMillis();
            while (c.playing) {
                try {
                    Thread.sleep(TICK_MS);
                } catch (InterruptedException e) {
                    return;
                }
                long now = System.currentTimeMillis();
                long total = duration(c.timeline);
                c.pos = Math.min(total, c.pos + (now - last) * 1000L);
                last = now;
                AmEventReporter.Callback cb = callback(c.callback);
                if (cb == null) return;
                cb.onAmTwoArgEvent(0, c.pos, total);
                if (c.pos >= total) {
                    c.playing = false;
                    cb.onAmEvent("endTlPlay", String.valueOf(c.period));
                }
            }
        }, "FakeEngine-play");
        t.setDaemon(true);
        c.worker = t;
        t.start();
    }

    static void pause(long ctx) {
        Ctx c = get(ctx);
        if (c != null) c.playing = false;
    }

    static int seek(long ctx, long pts) {
        Ctx c = get(ctx);
        if (c == null) return -1;
        c.pos = Math.max(0, Math.min(pts, duration(c.timeline)));
        c.period++;
        AmEventReporter.Callback cb = callback(c.callback);
        if (cb != null) cb.onAmTwoArgEvent(2, c.period, 0);
        return 0;
    }

    /**
     * Writes the output the way the muxer would: a progress event per frame at the settings'
     * frame rate, paced by the timeline's own clock (as the preview plays), the file at
     * settings.path (a copy of the first main-track source, else empty), then "notify AVMuxerEnd"
     * while the state is still "exporting". A path that cannot be written reports "error".
     */
    static void export(long ctx, String path, int fps) {
        Ctx c = get(ctx);
        if (c == null || c.state == 2) return;
        c.playing = false;
        c.cancel = false;
        c.state = 2;
        Thread t = new Thread(() -> {
            AmEventReporter.Callback cb = callback(c.callback);
            long total = duration(c.timeline);
            long frameUs = 1_000_000L / (fps > 0 ? fps : 30), start = System.currentTimeMillis();
            for (long pts = 0; pts < total && !c.cancel; ) {
                pts = Math.min(total, pts + frameUs);
                c.exportPos = pts;
                if (cb != null) cb.onAmTwoArgEvent(1, pts, total);
                long due = start + pts / 1000 - System.currentTimeMillis();
                try {
                    if (due > 0) Thread.sleep(due);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (c.cancel) return;
            String error = null;
            try {
                writeOutput(c, path);
            } catch (IOException | RuntimeException e) {
                error = "export failed: " + e.getMessage();
            }
            if (c.cancel) return;
            if (cb != null) {
                if (error != null) cb.onAmEvent("error", error);
                else cb.onAmEvent("notify", "AVMuxerEnd");
            }
            c.state = 0;
        }, "FakeEngine-export");
        t.setDaemon(true);
        c.worker = t;
        t.start();
    }

    private static void writeOutput(Ctx c, String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("no output path");
        File out = new File(path);
        File dir = out.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        String source = null;
        Timeline t = get(c.timeline);
        if (t != null) {
            for (long tr : t.videoTracks) {
                Track track = get(tr);
                if (isSequential(track)) {
                    for (long h : track.clips) {
                        Clip clip = get(h);
                        if (!isImage(clip)) {
                            source = clip.path;
                            break;
                        }
                    }
                }
            }
        }
        if (source != null && new File(source).isFile()) copy(new File(source), out, null);
        else new FileOutputStream(out).close();
    }

    static void stop(long ctx) {
        Ctx c = get(ctx);
        if (c == null) return;
        c.playing = false;
        c.cancel = true;
        c.state = 0;
    }

    interface Progress {
        boolean onChunk(long done, long total);
    }

    /** Copies in chunks; stops (false) when progress says so. */
    static boolean copy(File from, File to, Progress progress) throws IOException {
        long total = from.length(), done = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[Math.max(1024, (int) Math.min(64 * 1024, total / 4 + 1))];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (progress != null && !progress.onChunk(done, total)) return false;
            }
        }
        return true;
    }
}
