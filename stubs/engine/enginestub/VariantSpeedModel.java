/*
 * Stand-in part of the native video engine: variable ("curve") speed. Speed points are
 * (source time ms, speed) with linear speed between points; real (playback) time is the integral
 * of 1/speed over source time. The point string, which the engine keeps private and the app only
 * round-trips, is "ms:speed,ms:speed,...".
 */
package enginestub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class VariantSpeedModel {
    final List<long[]> ptsMs = new ArrayList<>();   // {ms}
    final List<Float> speeds = new ArrayList<>();

    static VariantSpeedModel parse(String s) {
        VariantSpeedModel m = new VariantSpeedModel();
        if (s == null) return m;
        for (String part : s.split(",")) {
            String[] kv = part.trim().split(":");
            if (kv.length != 2) continue;
            try {
                m.add(Long.parseLong(kv[0]), Float.parseFloat(kv[1]));
            } catch (NumberFormatException ignored) {
            }
        }
        return m;
    }

    void add(long ms, float speed) {
        ptsMs.add(new long[]{ms});
        speeds.add(speed <= 0 ? 1f : speed);
    }

    void clear() {
        ptsMs.clear();
        speeds.clear();
    }

    String str() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ptsMs.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(ptsMs.get(i)[0]).append(':').append(String.format(Locale.ROOT, "%.4f", speeds.get(i)));
        }
        return sb.toString();
    }

    /** Speed at a source time (ms), linear between points, constant outside them. */
    float speedAt(double ms) {
        int n = ptsMs.size();
        if (n == 0) return 1f;
        if (ms <= ptsMs.get(0)[0]) return speeds.get(0);
        for (int i = 1; i < n; i++) {
            long a = ptsMs.get(i - 1)[0], b = ptsMs.get(i)[0];
            if (ms <= b) {
                if (b == a) return speeds.get(i);
                double f = (ms - a) / (b - a);
                return (float) (speeds.get(i - 1) + (speeds.get(i) - speeds.get(i - 1)) * f);
            }
        }
        return speeds.get(n - 1);
    }

    /** Real time (ms) spent playing source time [fromMs, toMs]. */
    double realMs(double fromMs, double toMs) {
        if (toMs <= fromMs) return 0;
        double step = Math.max(1, (toMs - fromMs) / 2000.0), real = 0;
        for (double t = fromMs; t < toMs; t += step) {
            double dt = Math.min(step, toMs - t);
            real += dt / speedAt(t + dt / 2);
        }
        return real;
    }

    /** Source time (ms) reached after playing realMs from fromMs. */
    double rawMs(double fromMs, double realMs) {
        double t = fromMs, real = 0, step = 1;
        while (real < realMs) {
            double dt = Math.min(step, (realMs - real) * speedAt(t));
            real += dt / speedAt(t + dt / 2);
            t += dt;
            if (dt <= 0) break;
        }
        return t;
    }

    long realDurationUs(long trimInUs, long trimOutUs) {
        return (long) (realMs(trimInUs / 1000.0, trimOutUs / 1000.0) * 1000);
    }

    long endMs() {
        return ptsMs.isEmpty() ? 0 : ptsMs.get(ptsMs.size() - 1)[0];
    }
}
