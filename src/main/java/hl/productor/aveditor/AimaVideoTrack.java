/*
 * Extends the track wrapper with video-only operations. Its type code is read from native once in
 * the constructor and cached, which then decides whether a video effect manager is offered. Clip
 * insert and lookup calls go through the base class's protected natives, and non-zero pointers are
 * wrapped as AimaVideoClip. Transitions and templates are added either by filter name or by an
 * integer type, which is first mapped to a name through a static lookup. When that lookup gives no
 * name, no native call is made and null is returned.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.AmEngineEffect;
import hl.productor.aveditor.effect.AmVideoCollage;
import hl.productor.aveditor.transition.AmEngineTransition;

import java.util.ArrayList;

public class AimaVideoTrack extends AimaTrack {
    /**
     * Track type codes. PIP (1) and Collage (2) are the values the timeline passes when it inserts
     * aux and collage tracks.
     */
    public static final byte kVideoTrackTypeNone = -1;
    public static final byte kVideoTrackTypeMain = 0;
    public static final byte kVideoTrackTypePIP = 1;
    public static final byte kVideoTrackTypeCollage = 2;





    private AmVideoEffectManager videoEffectMgr = null;
    /**
     * Set once in the constructor; getVTrackType, isMainTrack and getVideoEffectMgr read this
     * cached copy without asking native again.
     */
    private int videoTrackType;
    public AimaVideoTrack(long nNative) {
        super(nNative);
        // Runs after super(nNative), reading the type straight from the pointer that was passed
        // in.
        videoTrackType = nGetVTrackType(nNative);
    }

    public ArrayList<AimaVideoClip> getClipList() {
        int nClips = getClipCount();
        // When there are no clips this returns null rather than an empty list, so callers must
        // check for null.
        if (nClips <= 0) return null;
        ArrayList<AimaVideoClip> clipList = new ArrayList<AimaVideoClip>();
        for (int i = 0; i < nClips; ++i) {
            AimaVideoClip clip = getClipByIndex(i);
            // Indices whose lookup gives a zero pointer are skipped, so the list can be shorter
            // than getClipCount().
            if (clip != null) clipList.add(clip);
        }
        return clipList;
    }

    public CameraClip addCameraClip(){
        long nClip = nAddCamera(getNdk());
        if (nClip != 0) return new CameraClip(nClip);
        else return null;
    }

    public AimaVideoClip appendClip(String path) {
        // Appends by passing -1 as the index, unlike the timeline, which appends tracks at
        // Integer.MAX_VALUE.
        return insertClip(path, -1);
    }

    public AimaVideoClip appendClip(String path, long inPoint, long outPoint) {
        return insertClip(path, -1, inPoint, outPoint);
    }

    public AimaVideoClip insertClip(String path, int index) {
        // The defaults passed are inPoint 0 and outPoint -1.
        return insertClip(path, index, 0, -1);
    }

    public AimaVideoClip insertClip(String path, int index, long inPoint, long outPoint) {
        long nClip = nInsertClip(getNdk(), path, index, inPoint, outPoint);
        if (nClip != 0) return new AimaVideoClip(nClip);
        else return null;
    }

    public AimaVideoClip getClipByIndex(int index) {
        long nClip = nGetClipByIndex(getNdk(), index);
        if (nClip != 0) return new AimaVideoClip(nClip);
        else return null;
    }

    public AimaVideoClip getClipByTlPoint(long tlPoint) {
        long nClip = nGetClipByTlPoint(getNdk(), tlPoint);
        if (nClip != 0) return new AimaVideoClip(nClip);
        else return null;
    }

    public AmVideoTransition addBuiltInTransition(String filter, int index) {
        long nTrans = nAddTrans(getNdk(), filter, index);
        if (nTrans != 0) return new AmVideoTransition(nTrans);
        else return null;
    }

    public AmEngineTransition addEngineTransition(int index, int type) {
        // The integer type is mapped to a filter name. If the name is null, no transition is added
        // and null is returned.
        String filterName = AmVideoTransitionMgr.getEngineTransitionName(type);
        AmEngineTransition transition = null;
        if (filterName != null) {
            long nTrans = nAddTrans(getNdk(), filterName, index);
            // A zero native pointer also leaves the result null.
            if (nTrans != 0) transition = new AmEngineTransition(nTrans);
        }
        return transition;
    }

    public void removeTransition(int index) {
        nRemoveTrans(getNdk(), index);
    }

    public void removeAllTransition() {
        nRemoveAllTrans(getNdk());
    }

    public AmEngineEffect addEngVideoTemplate(int templateType) {
        // Same pattern as addEngineTransition: a null template name or a zero native pointer gives
        // null.
        String templateName = AmVideoEffectManager.getEngineTemplate(templateType);
        if (templateName != null) {
            long nEffect = nSetVideoTemplate(getNdk(), templateName);
            if (nEffect != 0) {
                return new AmEngineEffect(nEffect);
            }
        }
        return null;
    }

    public void removeVideoTemplate() {
        nRemoveVideoTemplate(getNdk());
    }

    public AmVideoEffectManager getVideoEffectMgr() {
        // Only a main track (type 0) ever gets a manager. For PIP or collage tracks the field
        // stays null, so every call returns null.
        if (videoTrackType == kVideoTrackTypeMain && videoEffectMgr == null) {
            videoEffectMgr = new AmVideoEffectManager(nGetEffectMgr(getNdk(), false, false));
        }
        return videoEffectMgr;
    }

    /**
     * Whether the track is on, and whether it is drawn; turning drawing off leaves it enabled.
     */
    public boolean isEnable() {
        return nIsEnable(getNdk());
    }

    /**
     * Reads the drawing flag, which setRenderEnable changes without touching the enabled state
     * read by isEnable.
     */
    public boolean isRenderEnable() {
        return nIsRenderEnable(getNdk());
    }

    public void setRenderEnable(boolean enable) {
        nSetRenderEnable(getNdk(), enable);
    }

    public int getVTrackType() {
        return videoTrackType;
    }

    public boolean isMainTrack() {
        return videoTrackType == kVideoTrackTypeMain;
    }

    public AmVideoCollage setCollageEffect(String name){
        // Sets the named collage effect and wraps a non-zero pointer, otherwise returns null.
        long nCollage = nSetCollageEffect (getNdk(),name);
        if (nCollage != 0) return new AmVideoCollage(nCollage);
        else return null;
    }


    public  int captureFrame() {
        // Unlike the clip's version, this capture takes no post flag.
        return nCaptureFrame(getNdk());
    }

    private native int nGetVTrackType(long nThis);
    private native boolean nIsEnable(long nThis);
    private native boolean nIsRenderEnable(long nThis);
    private native void nSetRenderEnable(long nThis, boolean enable);

    private native long nAddCamera(long nThis);

    private native long nAddTrans(long nThis, String filterName, int index);
    private native void nRemoveTrans(long nThis, int index);
    private native void nRemoveAllTrans(long nThis);

    private native long nSetVideoTemplate(long nThis, String templateName);
    private native void nRemoveVideoTemplate(long nThis);

    private native long nSetCollageEffect(long nThis, String name);

    private native int nCaptureFrame(long nThis);

}
