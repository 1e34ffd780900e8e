/*
 * Stand-in for the native video engine (libaveditor): Robolectric shadows of the effect part of
 * the binding — effect managers (queues by mark), effects with their key/values and keyframes,
 * in/out points, clip stickers, subtitle and engine (FX) stickers, the AI mosaic, transitions and
 * text attributes. State lives in FakeEngine per handle; drawing is not done.
 */
package enginestub;

import hl.productor.aveditor.AmAVCommonEffect;
import hl.productor.aveditor.AmAVCommonEffectManager;
import hl.productor.aveditor.AmEffect;
import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.AmVec3;
import hl.productor.aveditor.AmVec4;
import hl.productor.aveditor.VideoEffect;
import hl.productor.aveditor.effect.AimaTextAttributeConfiger;
import hl.productor.aveditor.effect.AmAdvanceMosAicEffect;
import hl.productor.aveditor.effect.AmEngineEffect;
import hl.productor.aveditor.effect.AmEngineSticker;
import hl.productor.aveditor.effect.AmSubtitleSticker;
import hl.productor.aveditor.effect.AmVideoClipSticker;
import hl.productor.aveditor.effect.AmVideoTransformEffect;
import hl.productor.aveditor.transition.AmEngineTransition;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;

public class EffectShadows {
    private static FakeEngine.Effect effect(long h) {
        return FakeEngine.get(h);
    }

    private static Object val(long h, String key) {
        return FakeEngine.value(h, key);
    }

    private static float[] vec(Object o) {
        return o instanceof float[] ? (float[]) o : null;
    }

    @Implements(value = AmAVCommonEffectManager.class, isInAndroidSdk = false)
    public static class ShadowAmAVCommonEffectManager {
        private static List<Long> queue(long self, int mark) {
            FakeEngine.Manager m = FakeEngine.get(self);
            return m == null ? null : m.queues.get(mark);
        }

        @Implementation
        protected long nAppendEffect(long self, int mark, String name) {
            return FakeEngine.appendEffect(self, mark, -1, name);
        }

        @Implementation
        protected long nInsertEffect(long self, int mark, int index, String name) {
            return FakeEngine.appendEffect(self, mark, index, name);
        }

        @Implementation
        protected boolean nRemoveEffect(long self, int mark, int index) {
            List<Long> q = queue(self, mark);
            if (q == null || index < 0 || index >= q.size()) return false;
            FakeEngine.removeEffect(q.get(index));
            return true;
        }

        @Implementation
        protected long nGetEffectByIndex(long self, int mark, int index) {
            List<Long> q = queue(self, mark);
            return q == null || index < 0 || index >= q.size() ? 0 : q.get(index);
        }

        @Implementation
        protected int nGetEffectCount(long self, int mark) {
            List<Long> q = queue(self, mark);
            return q == null ? 0 : q.size();
        }

        @Implementation
        protected boolean nRemoveAllEffect(long self, int mark) {
            List<Long> q = queue(self, mark);
            if (q == null) return false;
            for (Long h : q.toArray(new Long[0])) FakeEngine.removeEffect(h);
            return true;
        }

        @Implementation
        protected boolean nRemoveAllEffectQueues(long self) {
            FakeEngine.Manager m = FakeEngine.get(self);
            if (m == null) return false;
            for (int mark : m.queues.keySet().toArray(new Integer[0])) nRemoveAllEffect(self, mark);
            return true;
        }
    }

    @Implements(value = AmEffect.class, isInAndroidSdk = false)
    public static class ShadowAmEffect {
        @Implementation
        protected void nSetIntVal(long self, String key, long value, long time) {
            FakeEngine.setValue(self, key, value, time);
        }

        @Implementation
        protected long nGetIntVal(long self, String key) {
            Object v = val(self, key);
            return v instanceof Number ? ((Number) v).longValue() : 0;
        }

        @Implementation
        protected void nSetFloatVal(long self, String key, double value, long time) {
            FakeEngine.setValue(self, key, value, time);
        }

        @Implementation
        protected double nGetFloatVal(long self, String key) {
            Object v = val(self, key);
            return v instanceof Number ? ((Number) v).doubleValue() : 0;
        }

        @Implementation
        protected void nSetStringVal(long self, String key, String value) {
            FakeEngine.setValue(self, key, value, -1);
        }

        @Implementation
        protected String nGetStringVal(long self, String key) {
            Object v = val(self, key);
            return v instanceof String ? (String) v : "";
        }

        @Implementation
        protected void nSetVecVal(long self, String key, float[] value, long time) {
            FakeEngine.setValue(self, key, value == null ? null : value.clone(), time);
        }

        @Implementation
        protected float[] nGetVecVal(long self, String key) {
            float[] v = vec(val(self, key));
            return v == null ? null : v.clone();
        }

        @Implementation
        protected void nRemoveAllKeyframe(long self, String key) {
            FakeEngine.removeKeyframes(self, key);
        }

        @Implementation
        protected void nRemoveFromParent(long self) {
            FakeEngine.removeEffect(self);
        }
    }

    @Implements(value = AmAVCommonEffect.class, isInAndroidSdk = false)
    public static class ShadowAmAVCommonEffect extends ShadowAmEffect {
        @Implementation
        protected void nSetInPoint(long self, long in) {
            FakeEngine.Effect e = effect(self);
            if (e != null) e.in = in;
        }

        @Implementation
        protected void nSetOutPoint(long self, long out) {
            FakeEngine.Effect e = effect(self);
            if (e != null) e.out = out;
        }

        @Implementation
        protected void nSetInOutPoint(long self, long in, long out) {
            nSetInPoint(self, in);
            nSetOutPoint(self, out);
        }

        @Implementation
        protected long nGetInPoint(long self) {
            FakeEngine.Effect e = effect(self);
            return e == null ? 0 : e.in;
        }

        @Implementation
        protected long nGetOutPoint(long self) {
            FakeEngine.Effect e = effect(self);
            return e == null ? 0 : e.out;
        }

        @Implementation
        protected void nSetEnable(long self, boolean enable) {
            FakeEngine.Effect e = effect(self);
            if (e != null) e.enable = enable;
        }
    }

    @Implements(value = VideoEffect.class, isInAndroidSdk = false)
    public static class ShadowVideoEffect extends ShadowAmAVCommonEffect {
        @Implementation
        protected void nSetZValue(long self, int z) {
            FakeEngine.Effect e = effect(self);
            if (e != null) e.z = z;
        }

        @Implementation
        protected int nGetZValue(long self) {
            FakeEngine.Effect e = effect(self);
            return e == null ? 0 : e.z;
        }
    }

    @Implements(value = AmVideoTransformEffect.class, isInAndroidSdk = false)
    public static class ShadowAmVideoTransformEffect extends ShadowVideoEffect {
        @Implementation
        protected AmVec3 nGetTimePosition(long self, long time) {
            float[] v = vec(FakeEngine.valueAt(self, "position", time));
            return v == null ? null : new AmVec3(v[0], v[1], v[2]);
        }

        @Implementation
        protected AmVec4 nGetTimeRotate(long self, long time) {
            float[] v = vec(FakeEngine.valueAt(self, "rotate", time));
            return v == null ? null : new AmVec4(v[0], v[1], v[2], v[3]);
        }

        @Implementation
        protected AmVec2 nGetTimeScale(long self, long time) {
            float[] v = vec(FakeEngine.valueAt(self, "scale", time));
            return v == null ? null : new AmVec2(v[0], v[1]);
        }
    }

    /** A sticker showing a picture or video file, with its own trims (us). */
    @Implements(value = AmVideoClipSticker.class, isInAndroidSdk = false)
    public static class ShadowAmVideoClipSticker extends ShadowAmVideoTransformEffect {
        private static MediaProbe probe(long self) {
            Object p = val(self, "probe");
            return p instanceof MediaProbe ? (MediaProbe) p : new MediaProbe();
        }

        @Implementation
        protected void nSetFilePath(long self, String path) {
            MediaProbe p = MediaProbe.of(path);
            FakeEngine.setValue(self, "path", path, -1);
            FakeEngine.setValue(self, "probe", p, -1);
            FakeEngine.setValue(self, "trimin", 0L, -1);
            FakeEngine.setValue(self, "trimout", p.durationUs, -1);
        }

        @Implementation
        protected String nGetFilePath(long self) {
            return nGetStringVal(self, "path");
        }

        @Implementation
        protected void nSetTrimIn(long self, long v) {
            FakeEngine.setValue(self, "trimin", v, -1);
        }

        @Implementation
        protected void nSetTrimOut(long self, long v) {
            FakeEngine.setValue(self, "trimout", v, -1);
        }

        @Implementation
        protected void nSetTrimRange(long self, long in, long out) {
            nSetTrimIn(self, in);
            nSetTrimOut(self, out);
        }

        @Implementation
        protected long nGetTrimIn(long self) {
            return nGetIntVal(self, "trimin");
        }

        @Implementation
        protected long nGetTrimOut(long self) {
            return nGetIntVal(self, "trimout");
        }

        @Implementation
        protected void nSetSpeed(long self, double speed) {
            FakeEngine.setValue(self, "speed", speed, -1);
        }

        @Implementation
        protected void nSetVolume(long self, double volume) {
            FakeEngine.setValue(self, "volume", volume, -1);
        }

        @Implementation
        protected double nGetVolume(long self) {
            return nGetFloatVal(self, "volume");
        }

        @Implementation
        protected void nSetLoop(long self, boolean loop) {
            FakeEngine.setValue(self, "loop", loop ? 1L : 0L, -1);
        }

        @Implementation
        protected float nGetAspect(long self) {
            MediaProbe p = probe(self);
            if (p.width <= 0 || p.height <= 0) return 1f;
            return p.rotation % 180 != 0 ? (float) p.height / p.width : (float) p.width / p.height;
        }

        @Implementation
        protected int nGetRawWidth(long self) {
            return probe(self).width;
        }

        @Implementation
        protected int nGetRawHeight(long self) {
            return probe(self).height;
        }

        @Implementation
        protected int nGetRawRotation(long self) {
            return probe(self).rotation;
        }

        @Implementation
        protected long nGetBindEffect(long self, String name) {
            return boundOf(self, name);
        }

        @Implementation
        protected long nGetAudioEffectMgr(long self) {
            return boundManager(self);
        }
    }

    private static long boundOf(long self, String name) {
        Object h = val(self, "bound:" + name);
        if (h instanceof Long) return (Long) h;
        long n = FakeEngine.add(new FakeEngine.Effect(name));
        FakeEngine.setValue(self, "bound:" + name, n, -1);
        return n;
    }

    private static long boundManager(long self) {
        Object h = val(self, "audiomgr");
        if (h instanceof Long) return (Long) h;
        long n = FakeEngine.add(new FakeEngine.Manager());
        FakeEngine.setValue(self, "audiomgr", n, -1);
        return n;
    }

    /** Plain subtitle: its text's cached size, normalised to the canvas, grows with the text. */
    @Implements(value = AmSubtitleSticker.class, isInAndroidSdk = false)
    public static class ShadowAmSubtitleSticker extends ShadowAmVideoTransformEffect {
        @Implementation
        protected boolean nGetTextCurrCacheNormSize(long self, Object out) {
            Object t = val(self, "text0");
            String text = t instanceof String ? (String) t : "";
            String[] lines = text.split("\n", -1);
            int longest = 0;
            for (String l : lines) longest = Math.max(longest, l.length());
            if (out instanceof AmVec2) ((AmVec2) out).set(Math.min(1f, 0.05f * longest), Math.min(1f, 0.08f * lines.length));
            return true;
        }
    }

    @Implements(value = AmEngineEffect.class, isInAndroidSdk = false)
    public static class ShadowAmEngineEffect extends ShadowAmVideoTransformEffect {
        @Implementation
        protected void nSetEng1EffectDir(long self, String dir) {
            FakeEngine.setValue(self, "eng1dir", dir, -1);
        }

        @Implementation
        protected void nSetEng23VideoFxFile(long self, String file, boolean sub) {
            FakeEngine.setValue(self, "videofx", file, -1);
        }

        @Implementation
        protected void nSetEng2Webp(long self, String path, boolean noLoop) {
            FakeEngine.setValue(self, "webp", path, -1);
        }

        @Implementation
        protected void nSetEng3ConfigPath(long self, String path) {
            FakeEngine.setValue(self, "eng3config", path, -1);
        }

        @Implementation
        protected void nSetUserParam(long self, int index, float value) {
            FakeEngine.setValue(self, "userparam" + index, (double) value, -1);
        }

        @Implementation
        protected void nResetParams(long self) {
            FakeEngine.Effect e = effect(self);
            if (e != null) e.values.keySet().removeIf(k -> k.startsWith("userparam"));
        }
    }

    /** Engine sticker: a template with one text slot filling the canvas. */
    @Implements(value = AmEngineSticker.class, isInAndroidSdk = false)
    public static class ShadowAmEngineSticker extends ShadowAmEngineEffect {
        @Implementation
        protected String nGetDefTextStringVal(long self, int textno, String key) {
            Object t = val(self, "text" + textno);
            return key.equals("def_text") && t instanceof String ? (String) t : "";
        }

        @Implementation
        protected int nGetDefTextIntVal(long self, int textno, String key) {
            return key.equals("def_textsize") ? 50 : 0;
        }

        @Implementation
        protected AmVec4 nGetDefTextVec4Val(long self, int textno, String key) {
            return key.equals("def_color") ? new AmVec4(1, 1, 1, 1) : new AmVec4(0, 0, 0, 0);
        }

        @Implementation
        protected int nGetSlotCount(long self) {
            return 1;
        }

        @Implementation
        protected AmVec4 nGetTextBounds(long self, int slot) {
            return new AmVec4(0, 0, 1, 1);
        }

        @Implementation
        protected Object nMapInputFrameToScreen(long self, int slot, float w, float h, AmVec3 center, boolean full) {
            return new AmVec3[]{center};
        }
    }

    /**
     * AI mosaic: the tracked area is the middle of the frame between the mesh's start and end
     * (when the mesh file exists), empty elsewhere.
     */
    @Implements(value = AmAdvanceMosAicEffect.class, isInAndroidSdk = false)
    public static class ShadowAmAdvanceMosAicEffect extends ShadowVideoEffect {
        @Implementation
        protected void nSetMeshConfig(long self, String mesh, long start, long end, boolean loop) {
            FakeEngine.setValue(self, "mesh", mesh, -1);
            FakeEngine.setValue(self, "meshstart", start, -1);
            FakeEngine.setValue(self, "meshend", end, -1);
        }

        @Implementation
        protected float[] nGetMosaicArea(long self, long time) {
            Object mesh = val(self, "mesh");
            if (!(mesh instanceof String) || !new File((String) mesh).isFile()) return null;
            if (time < nGetIntVal(self, "meshstart") || time > nGetIntVal(self, "meshend")) return null;
            return new float[]{0.25f, 0.25f, 0.75f, 0.75f};
        }

        @Implementation
        protected long nCreateMosaic(long self, String name) {
            long n = FakeEngine.add(new FakeEngine.Effect(name));
            FakeEngine.setValue(self, "mosaic", n, -1);
            return n;
        }
    }

    @Implements(value = AmEngineTransition.class, isInAndroidSdk = false)
    public static class ShadowAmEngineTransition extends ShadowAmEffect {
        @Implementation
        protected void nSetEng1EffectDir(long self, String dir) {
            FakeEngine.setValue(self, "eng1dir", dir, -1);
        }

        @Implementation
        protected void nSetEng23VideoFxFile(long self, String file, boolean sub) {
            FakeEngine.setValue(self, "videofx", file, -1);
        }

        @Implementation
        protected void nSetEng2Webp(long self, String path, boolean noLoop) {
            FakeEngine.setValue(self, "webp", path, -1);
        }
    }

    /** Text attributes are kept on the sticker as "attr<text>.<code>" and "text<text>". */
    @Implements(value = AimaTextAttributeConfiger.class, isInAndroidSdk = false)
    public static class ShadowAimaTextAttributeConfiger {
        @Implementation
        protected void nSetText(long ndk, int textNo, String text) {
            FakeEngine.setValue(ndk, "text" + textNo, text, -1);
        }

        @Implementation
        protected void nSetStringAttr(long ndk, int textNo, int code, String value) {
            FakeEngine.setValue(ndk, "attr" + textNo + "." + code, value, -1);
        }

        @Implementation
        protected void nSetIntAttr(long ndk, int textNo, int code, long value) {
            FakeEngine.setValue(ndk, "attr" + textNo + "." + code, value, -1);
        }

        @Implementation
        protected void nSetFloatAttr(long ndk, int textNo, int code, double value) {
            FakeEngine.setValue(ndk, "attr" + textNo + "." + code, value, -1);
        }

        @Implementation
        protected void nSetVec2Attr(long ndk, int textNo, int code, double x, double y) {
            FakeEngine.setValue(ndk, "attr" + textNo + "." + code, new float[]{(float) x, (float) y}, -1);
        }

        @Implementation
        protected void nSetVec4Attr(long ndk, int textNo, int code, double x, double y, double z, double w) {
            FakeEngine.setValue(ndk, "attr" + textNo + "." + code, new float[]{(float) x, (float) y, (float) z, (float) w}, -1);
        }

        @Implementation
        protected void nSetGradientAttr(long ndk, int textNo, int code, float[] rgba, float[] positions, int count) {
            FakeEngine.setValue(ndk, "attr" + textNo + "." + code, rgba == null ? null : rgba.clone(), -1);
        }
    }
}
