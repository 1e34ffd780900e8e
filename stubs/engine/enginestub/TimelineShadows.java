/*
 * Stand-in for the native video engine (libaveditor): Robolectric shadows of the timeline part of
 * the binding — TimelineContext (play, seek, export), AimaTimeline, AimaTrack/AimaVideoTrack and
 * AimaClip/AimaVideoClip. Each native is implemented on FakeEngine's per-handle state; natives not
 * listed here are no-ops (the binding is instrumented, so they return 0/false/null).
 */
package enginestub;

import hl.productor.aveditor.AimaClip;
import hl.productor.aveditor.AimaTimeline;
import hl.productor.aveditor.AimaTrack;
import hl.productor.aveditor.AimaVideoClip;
import hl.productor.aveditor.AimaVideoTrack;
import hl.productor.aveditor.TimelineContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

public class TimelineShadows {
    private static FakeEngine.Ctx ctx(long h) {
        return FakeEngine.get(h);
    }

    private static FakeEngine.Timeline tl(long h) {
        return FakeEngine.get(h);
    }

    private static FakeEngine.Track track(long h) {
        return FakeEngine.get(h);
    }

    private static FakeEngine.Clip clip(long h) {
        return FakeEngine.get(h);
    }

    private static long at(List<Long> list, int i) {
        return i >= 0 && i < list.size() ? list.get(i) : 0;
    }

    @Implements(value = TimelineContext.class, isInAndroidSdk = false)
    public static class ShadowTimelineContext {
        @Implementation
        protected long nCreate(Object weak, boolean share) {
            FakeEngine.Ctx c = new FakeEngine.Ctx();
            c.callback = weak;
            return FakeEngine.add(c);
        }

        @Implementation
        protected long nGetTimeline(long self) {
            return FakeEngine.timelineOf(self);
        }

        @Implementation
        protected void nConnectWindow(long self, Object window) {
            FakeEngine.Ctx c = ctx(self);
            if (c != null) c.window = window;
        }

        @Implementation
        protected void nPlay(long self) {
            FakeEngine.play(self);
        }

        @Implementation
        protected void nPause(long self) {
            FakeEngine.pause(self);
        }

        @Implementation
        protected boolean nPlaying(long self) {
            FakeEngine.Ctx c = ctx(self);
            return c != null && c.playing;
        }

        @Implementation
        protected int nSeek(long self, long pts, boolean force) {
            return FakeEngine.seek(self, pts);
        }

        @Implementation
        protected int nGetLastSeekPeriod(long self) {
            FakeEngine.Ctx c = ctx(self);
            return c == null ? 0 : c.period;
        }

        @Implementation
        protected boolean nEndOfPeriod(long self, int period) {
            FakeEngine.Ctx c = ctx(self);
            return c != null && c.period == period;
        }

        @Implementation
        protected long nAdjustPlayTime(long self, long pts) {
            return pts;
        }

        @Implementation
        protected void nExport(long self, TimelineContext.ExportSettings settings) {
            FakeEngine.export(self, settings == null ? null : settings.path, settings == null ? 0 : settings.videoEncSetting.framerate);
        }

        @Implementation
        protected int nGetState(long self) {
            FakeEngine.Ctx c = ctx(self);
            return c == null ? 0 : c.state;
        }

        @Implementation
        protected long nGetExportPts(long self) {
            FakeEngine.Ctx c = ctx(self);
            return c == null ? 0 : c.exportPos;
        }

        @Implementation
        protected long nGetPlayPts(long self) {
            FakeEngine.Ctx c = ctx(self);
            return c == null ? 0 : c.pos;
        }

        @Implementation
        protected void nStop(long self) {
            FakeEngine.stop(self);
        }

        @Implementation
        protected boolean nGetSubtitleMode(long self) {
            FakeEngine.Ctx c = ctx(self);
            return c != null && c.subtitleAll;
        }

        @Implementation
        protected void nSetSubtileMode(long self, boolean all) {
            FakeEngine.Ctx c = ctx(self);
            if (c != null) c.subtitleAll = all;
        }

        @Implementation
        protected void nRelease(long self) {
            FakeEngine.stop(self);
        }
    }

    @Implements(value = AimaTimeline.class, isInAndroidSdk = false)
    public static class ShadowAimaTimeline {
        @Implementation
        protected long nGetDuration(long self) {
            return FakeEngine.duration(self);
        }

        @Implementation
        protected long nGetEffectMgr(long self, boolean audio, boolean sticker, boolean post) {
            FakeEngine.Timeline t = tl(self);
            return t == null ? 0 : FakeEngine.manager(t.managers, audio + "/" + sticker + "/" + post);
        }

        @Implementation
        protected long nInsertVtrack(long self, int type, int index) {
            return FakeEngine.insertTrack(self, true, type, index);
        }

        @Implementation
        protected long nInsertAtrack(long self, int index) {
            return FakeEngine.insertTrack(self, false, 0, index);
        }

        @Implementation
        protected boolean nRemoveVtrack(long self, int index) {
            FakeEngine.Timeline t = tl(self);
            return t != null && index >= 0 && index < t.videoTracks.size() && t.videoTracks.remove(index) != null;
        }

        @Implementation
        protected boolean nRemoveAtrack(long self, int index) {
            FakeEngine.Timeline t = tl(self);
            return t != null && index >= 0 && index < t.audioTracks.size() && t.audioTracks.remove(index) != null;
        }

        @Implementation
        protected int nVtrackCount(long self) {
            FakeEngine.Timeline t = tl(self);
            return t == null ? 0 : t.videoTracks.size();
        }

        @Implementation
        protected int nAtrackCount(long self) {
            FakeEngine.Timeline t = tl(self);
            return t == null ? 0 : t.audioTracks.size();
        }

        @Implementation
        protected long nGetVtrackByIndex(long self, int index) {
            FakeEngine.Timeline t = tl(self);
            return t == null ? 0 : at(t.videoTracks, index);
        }

        @Implementation
        protected long nGetAtrackByIndex(long self, int index) {
            FakeEngine.Timeline t = tl(self);
            return t == null ? 0 : at(t.audioTracks, index);
        }

        @Implementation
        protected void nClear(long self, boolean video, boolean audio) {
            FakeEngine.Timeline t = tl(self);
            if (t == null) return;
            if (video) for (long h : t.videoTracks) track(h).clips.clear();
            if (audio) for (long h : t.audioTracks) track(h).clips.clear();
        }

        @Implementation
        protected void nChangeVideoSize(long self, int width, int height) {
            FakeEngine.Timeline t = tl(self);
            if (t == null) return;
            t.width = width;
            t.height = height;
        }

        @Implementation
        protected float nGetVideoAspect(long self) {
            FakeEngine.Timeline t = tl(self);
            return t == null || t.height == 0 ? 1f : (float) t.width / t.height;
        }
    }

    @Implements(value = AimaTrack.class, isInAndroidSdk = false)
    public static class ShadowAimaTrack {
        @Implementation
        protected int nGetIndex(long self) {
            FakeEngine.Track t = track(self);
            FakeEngine.Timeline timeline = t == null ? null : tl(t.timeline);
            if (timeline == null) return -1;
            return (t.video ? timeline.videoTracks : timeline.audioTracks).indexOf(self);
        }

        @Implementation
        protected long nGetTimelineIn(long self) {
            return FakeEngine.trackStart(self);
        }

        @Implementation
        protected long nGetTimelineOut(long self) {
            return FakeEngine.trackEnd(self);
        }

        @Implementation
        protected double nGetVolume(long self) {
            FakeEngine.Track t = track(self);
            return t == null ? 0 : t.volume;
        }

        @Implementation
        protected void nSetVolume(long self, double volume) {
            FakeEngine.Track t = track(self);
            if (t != null) t.volume = volume;
        }

        @Implementation
        protected long nGetFadeDur(long self, boolean fadeIn) {
            FakeEngine.Track t = track(self);
            return t == null ? 0 : fadeIn ? t.fadeIn : t.fadeOut;
        }

        @Implementation
        protected void nSetFadeDur(long self, long fadeIn, long fadeOut) {
            FakeEngine.Track t = track(self);
            if (t == null) return;
            t.fadeIn = fadeIn;
            t.fadeOut = fadeOut;
        }

        @Implementation
        protected long nInsertClip(long self, String path, int index, long in, long out) {
            return FakeEngine.insertClip(self, path, index, in, out);
        }

        @Implementation
        protected boolean nSplitClip(long self, int index, long offset) {
            return FakeEngine.split(self, index, offset);
        }

        @Implementation
        protected boolean nRemoveClip(long self, int index) {
            FakeEngine.Track t = track(self);
            long h = t == null ? 0 : at(t.clips, index);
            if (h == 0) return false;
            FakeEngine.removeFromParent(h);
            return true;
        }

        @Implementation
        protected boolean nRemoveAllClips(long self) {
            FakeEngine.Track t = track(self);
            if (t == null) return false;
            for (long h : t.clips.toArray(new Long[0])) FakeEngine.removeFromParent(h);
            return true;
        }

        @Implementation
        protected boolean nMoveClip(long self, int from, int to) {
            FakeEngine.Track t = track(self);
            if (t == null || at(t.clips, from) == 0) return false;
            long h = t.clips.remove(from);
            t.clips.add(Math.max(0, Math.min(to, t.clips.size())), h);
            return true;
        }

        @Implementation
        protected long nGetClipByIndex(long self, int index) {
            FakeEngine.Track t = track(self);
            return t == null ? 0 : at(t.clips, index);
        }

        @Implementation
        protected long nGetClipByTlPoint(long self, long point) {
            return FakeEngine.clipAt(self, point);
        }

        @Implementation
        protected long nGetEffectMgr(long self, boolean audio, boolean post) {
            FakeEngine.Track t = track(self);
            return t == null ? 0 : FakeEngine.manager(t.managers, audio + "/" + post);
        }

        @Implementation
        protected int nGetClipCount(long self) {
            FakeEngine.Track t = track(self);
            return t == null ? 0 : t.clips.size();
        }
    }

    @Implements(value = AimaVideoTrack.class, isInAndroidSdk = false)
    public static class ShadowAimaVideoTrack extends ShadowAimaTrack {
        @Implementation
        protected int nGetVTrackType(long self) {
            FakeEngine.Track t = track(self);
            return t == null ? -1 : t.type;
        }

        @Implementation
        protected boolean nIsEnable(long self) {
            return track(self) != null;
        }

        @Implementation
        protected boolean nIsRenderEnable(long self) {
            FakeEngine.Track t = track(self);
            return t != null && t.renderEnable;
        }

        @Implementation
        protected void nSetRenderEnable(long self, boolean enable) {
            FakeEngine.Track t = track(self);
            if (t != null) t.renderEnable = enable;
        }

        /** A transition between clip index and index+1; one per index. */
        @Implementation
        protected long nAddTrans(long self, String name, int index) {
            FakeEngine.Track t = track(self);
            if (t == null || name == null) return 0;
            Long old = t.transitions.remove(index);
            if (old != null) FakeEngine.removeEffect(old);
            FakeEngine.Effect e = new FakeEngine.Effect(name);
            e.track = self;
            long h = FakeEngine.add(e);
            t.transitions.put(index, h);
            return h;
        }

        @Implementation
        protected void nRemoveTrans(long self, int index) {
            FakeEngine.Track t = track(self);
            Long h = t == null ? null : t.transitions.get(index);
            if (h != null) FakeEngine.removeEffect(h);
        }

        @Implementation
        protected void nRemoveAllTrans(long self) {
            FakeEngine.Track t = track(self);
            if (t == null) return;
            for (Long h : t.transitions.values().toArray(new Long[0])) FakeEngine.removeEffect(h);
        }

        @Implementation
        protected long nSetVideoTemplate(long self, String name) {
            FakeEngine.Track t = track(self);
            return t == null ? 0 : FakeEngine.appendEffect(FakeEngine.manager(t.managers, "template"), 0, -1, name);
        }
    }

    @Implements(value = AimaClip.class, isInAndroidSdk = false)
    public static class ShadowAimaClip {
        @Implementation
        protected long nGetUUID(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 0 : c.uuid;
        }

        @Implementation
        protected String nGetFilePath(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? null : c.path;
        }

        @Implementation
        protected int nGetIndex(long self) {
            return FakeEngine.indexOf(self);
        }

        @Implementation
        protected long nGetTrimIn(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 0 : c.trimIn;
        }

        @Implementation
        protected long nGetTrimOut(long self) {
            FakeEngine.Clip c = clip(self);
            if (c == null) return 0;
            return FakeEngine.isImage(c) ? c.trimIn + FakeEngine.length(c) : c.trimOut;
        }

        /** On the track: the clip's timeline in/out; otherwise its trim in/out. */
        @Implementation
        protected long nGetTrackPoint(long self, boolean isIn, boolean onTrack) {
            if (!onTrack) return isIn ? nGetTrimIn(self) : nGetTrimOut(self);
            return isIn ? FakeEngine.trackIn(self) : FakeEngine.trackOut(self);
        }

        @Implementation
        protected long nGetTrackClipPoint(long self, boolean isIn, boolean onTrack) {
            return nGetTrackPoint(self, isIn, onTrack);
        }

        @Implementation
        protected long nGetPlayPoint(long self, boolean isIn, boolean onTrack) {
            return nGetTrackPoint(self, isIn, onTrack);
        }

        @Implementation
        protected long nGetRawPtsFromRealPts(long self, long real) {
            FakeEngine.Clip c = clip(self);
            if (c == null) return real;
            if (c.variantSpeed != null && !c.variantSpeed.isEmpty()) {
                VariantSpeedModel m = VariantSpeedModel.parse(c.variantSpeed);
                return (long) (m.rawMs(c.trimIn / 1000.0, real / 1000.0) * 1000) - c.trimIn;
            }
            return (long) (real * c.speed);
        }

        @Implementation
        protected long nGetRealPtsFromRawPts(long self, long raw) {
            FakeEngine.Clip c = clip(self);
            if (c == null) return raw;
            if (c.variantSpeed != null && !c.variantSpeed.isEmpty()) {
                return (long) (VariantSpeedModel.parse(c.variantSpeed).realMs(c.trimIn / 1000.0, (c.trimIn + raw) / 1000.0) * 1000);
            }
            return (long) (raw / c.speed);
        }

        @Implementation
        protected double nGetSpeed(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 1 : c.speed;
        }

        @Implementation
        protected String nGetVariantSpeed(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? null : c.variantSpeed;
        }

        @Implementation
        protected long nGetFadeDur(long self, boolean fadeIn) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 0 : fadeIn ? c.fadeIn : c.fadeOut;
        }

        @Implementation
        protected boolean nIsLoop(long self) {
            FakeEngine.Clip c = clip(self);
            return c != null && c.loop;
        }

        @Implementation
        protected boolean nIsChangePitch(long self) {
            FakeEngine.Clip c = clip(self);
            return c != null && c.changePitch;
        }

        @Implementation
        protected double nGetVolume(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 0 : c.volume;
        }

        @Implementation
        protected long nGetSourceDur(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 0 : FakeEngine.sourceDur(c);
        }

        /** A new file keeps the trims while they fit in it; otherwise the whole new source. */
        @Implementation
        protected void nSetFilePath(long self, String path) {
            FakeEngine.Clip c = clip(self);
            if (c == null || path == null) return;
            c.path = path;
            c.probe = FakeEngine.probe(path);
            long src = FakeEngine.sourceDur(c);
            if (c.trimOut > src || c.trimOut <= c.trimIn) {
                c.trimIn = 0;
                c.trimOut = src;
            }
        }

        @Implementation
        protected void nSetTrimIn(long self, long v) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.trimIn = Math.max(0, v);
        }

        @Implementation
        protected void nSetTrimOut(long self, long v) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.trimOut = Math.max(0, v);
        }

        @Implementation
        protected void nSetTrimRange(long self, long in, long out) {
            nSetTrimIn(self, in);
            nSetTrimOut(self, out);
        }

        @Implementation
        protected void nSetTrackIn(long self, long v) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.trackIn = Math.max(0, v);
        }

        @Implementation
        protected void nSetTrackOut(long self, long v) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.trackOut = v;
        }

        @Implementation
        protected void nSetTrackDur(long self, long dur) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.trackOut = c.trackIn + dur;
        }

        @Implementation
        protected void nSetTrackRange(long self, long in, long out) {
            nSetTrackIn(self, in);
            nSetTrackOut(self, out);
        }

        @Implementation
        protected void nSetMinDur(long self, long v) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.minDur = Math.max(0, v);
        }

        @Implementation
        protected void nSetSpeed(long self, double speed) {
            FakeEngine.Clip c = clip(self);
            if (c != null && speed > 0) c.speed = speed;
        }

        @Implementation
        protected void nSetVolume(long self, double volume) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.volume = volume;
        }

        @Implementation
        protected void nSetVaraintSpeed(long self, String s) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.variantSpeed = s;
        }

        @Implementation
        protected void nSetLoop(long self, boolean loop) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.loop = loop;
        }

        @Implementation
        protected void nSetChangePitch(long self, boolean change) {
            FakeEngine.Clip c = clip(self);
            if (c != null) c.changePitch = change;
        }

        @Implementation
        protected void nSetFadeDur(long self, long in, long out, boolean same) {
            FakeEngine.Clip c = clip(self);
            if (c == null) return;
            c.fadeIn = in;
            c.fadeOut = same ? in : out;
        }

        @Implementation
        protected void nRemoveFromParent(long self) {
            FakeEngine.removeFromParent(self);
        }

        @Implementation
        protected long nGetEffectMgr(long self, boolean trackLevel, boolean ts) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 0 : FakeEngine.manager(c.managers, trackLevel + "/" + ts);
        }
    }

    @Implements(value = AimaVideoClip.class, isInAndroidSdk = false)
    public static class ShadowAimaVideoClip extends ShadowAimaClip {
        @Implementation
        protected int nGetVideoType(long self) {
            FakeEngine.Clip c = clip(self);
            return c != null && FakeEngine.isImage(c) ? AimaVideoClip.kVideoClipTypeImage : AimaVideoClip.kVideoClipTypeAV;
        }

        @Implementation
        protected int nGetRawWidth(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null || c.probe == null ? 0 : c.probe.width;
        }

        @Implementation
        protected int nGetRawHeight(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null || c.probe == null ? 0 : c.probe.height;
        }

        @Implementation
        protected int nGetRawRotation(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null || c.probe == null ? 0 : c.probe.rotation;
        }

        @Implementation
        protected long nGetPreNormEffectMgr(long self) {
            FakeEngine.Clip c = clip(self);
            return c == null ? 0 : FakeEngine.manager(c.managers, "prenorm");
        }

        @Implementation
        protected long nGetBindEffect(long self, String name) {
            return FakeEngine.bound(self, name);
        }
    }
}
