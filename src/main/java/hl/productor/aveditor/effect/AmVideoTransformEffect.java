/*
 * Sets and reads transform keyframes (scale, rotation, position and alpha) and two mirror flags on
 * a native video effect, each under a fixed string key passed to the inherited VideoEffect setters
 * and getters. Each untimed setter forwards to its AtTime form with time -1, and each removeAll
 * method clears every keyframe under one key. Positions are stored after SCSToNCS unless the
 * caller marks them as GL coordinates, and position getters apply NCSToSCS on the way out. Timed
 * reads skip the keyed getters and call native methods with the handle from getNdk.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.AmVec3;
import hl.productor.aveditor.AmVec4;
import hl.productor.aveditor.VideoEffect;

public class AmVideoTransformEffect extends VideoEffect {
    /**
     * Native lookups of the value at a given time; getTimePosition and getTimeRotate check the
     * result for null, while getTimeScale returns it as is.
     */
    native private AmVec3 nGetTimePosition(long ndk,long time);
    native private AmVec4 nGetTimeRotate(long ndk,long time);
    native private AmVec2 nGetTimeScale(long ndk,long time);
    public AmVideoTransformEffect(long ndk) {
        super(ndk);
    }
    /**
     * Converts a new AmVec3 built from src's components, so the conversion is never called on src
     * itself.
     */
    public static AmVec3 SCSToNCS(AmVec3 src)
    {
        return new AmVec3(src.x,src.y,src.z).SCSToNCS();
    }
    public static AmVec3 NCSToSCS(AmVec3 src)
    {
        return new AmVec3(src.x,src.y,src.z).NCSToSCS();
    }
    public void setScale(AmVec2 vec2){
        this.setScaleAtTime(vec2,-1);
    }
    public void setScaleAtTime(AmVec2 vec2,long time){
        this.setVec2Val("scale",vec2,time);
    }
    public void removeAllScale()
    {
        this.removeAllKeyframe("scale");
    }
    public void setRotateDegree(float deg){
        this.setRotateDegreeAtTime(deg,-1);
    }
    /**
     * Puts the angle in x, with y and z at 0 and w at -1; getTimeRotate returns x unchanged when w
     * is negative, so an angle set here reads back as the same number.
     */
    public void setRotateDegreeAtTime(float deg,long time){
        this.setAngleAixesAtTime(new AmVec4(deg,0,0,-1.0f),time);
    }
    public void setAngleAixes(AmVec4 vec4){
        this.setAngleAixesAtTime(vec4,-1);
    }

    public void setAngleAixesAtTime(AmVec4 vec4,long time){
       this.setVec4ValAtTime("rotate",vec4,time);
    }

    public void removeAllRotate(){
        this.removeAllKeyframe("rotate");
    }
    public void removeAllRotation(){
        this.removeAllRotate();
    }
    public void setPosition(AmVec3 pos,boolean isGLCoordinate){
        this.setPositionAtTime(pos,isGLCoordinate,-1);
    }

    public void setGLPosition(AmVec3 pos){
        this.setPosition(pos,true);
    }
    /**
     * With isGLCoordinate false the vector goes through SCSToNCS first; with true it is stored as
     * given.
     */
    public void setPositionAtTime(AmVec3 pos,boolean isGLCoordinate,long time){
       this.setVec3ValAtTime("position",(isGLCoordinate?pos:SCSToNCS(pos)),time);
    }
    public void setGLPositionAtTime(AmVec3 pos,long time){
        this.setPositionAtTime(pos,true,time);
    }

    public void removeAllPosition(){
        this.removeAllKeyframe("position");

    }
    public AmVec2 getScale(){
        return this.getVec2Val("scale");
    }
    /**
     * Calls NCSToSCS on the stored vector however it was set, and returns null unchanged when
     * nothing is stored.
     */
    public AmVec3 getPosition(){
        AmVec3 pos= this.getVec3Val("position");
        if(pos!=null)
            pos.NCSToSCS();
        return pos;
    }
    public AmVec3 getTimePosition(long time){
        AmVec3 pos= this.nGetTimePosition(this.getNdk(),time);
        if(pos!=null)
            pos.NCSToSCS();
        return pos;
    }

    public AmVec2 getTimeScale(long time){
        return  this.nGetTimeScale(this.getNdk(),time);
    }
    /**
     * A negative w returns x as is; otherwise it returns 360 minus x, so x 90 with w 1 gives 270.
     * It returns 0 when no value exists at that time.
     */
    public double getTimeRotate(long time){
        AmVec4 vec4= this.nGetTimeRotate(this.getNdk(),time);
        if(vec4!=null)
        { // w 为负时直接返回 x 角度
             if(vec4.w < 0)
                 return vec4.x;
             else
                 return 360.0 - vec4.x;
        }
        return 0;

    }
    public float getRotateDegree(){
        return this.getVec4Val("rotate").x;
    }
    /**
     * Stored as an int, 1 for true and 0 for false; the getters treat any nonzero value as true.
     */
    public void setVMirror(boolean value)
    {
        this.setIntVal("vmirror",value?1:0);
    }
    public void setHMirror(boolean value)
    {
        this.setIntVal("hmirror",value?1:0);
    }
    public boolean getVMirror()
    {
        return this.getIntVal("vmirror")!=0;
    }
    public boolean getHMirror()
    {
        return this.getIntVal("hmirror")!=0;
    }
    public void setAlpha(float alpha)
    {
        this.setAlphaAtTime(alpha,-1);
    }

    public void setAlphaAtTime(float alpha,long time)
    {
        this.setFloatValAtTime("alpha",alpha,time);
    }


    public void removeAllAlpha()
    {
        this.removeAllKeyframe("alpha");
    }
    public float getAlpha()
    {
        return (float)this.getFloatVal("alpha");
    }
}
