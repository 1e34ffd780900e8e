package com.obsavel.libvideoeditorunity

import androidx.annotation.Keep
import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.effect.AmAdvanceMosAicEffect
import hl.productor.aveditor.effect.AmDynSubtitleSticker
import hl.productor.aveditor.effect.AmEngineEffect
import hl.productor.aveditor.effect.AmEngineSubtitleSticker
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmWaterMarkRemoveEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import java.io.Serializable

@Keep
class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {

    @Keep
    @Transient
    private var audioClip: AimaAudioClip? = null

    @Keep
    @Transient
    private var videoClip: AimaVideoClip? = null

    @Keep
    @Transient
    private var overlayVideoClip: AimaVideoClip? = null

    @Keep
    @Transient
    private var stickerClip: AmVideoClipSticker? = null

    @Keep
    @Transient
    private var musicClip: AimaAudioClip? = null

    @Keep
    @Transient
    private var subtitleClip: AmSubtitleSticker? = null

    @Keep
    @Transient
    private var engineSubtitleClip: AmEngineSubtitleSticker? = null

    @Keep
    @Transient
    private var dynSubtitleClip: AmDynSubtitleSticker? = null

    @Keep
    @Transient
    private var fxClip: AmEngineEffect? = null

    @Keep
    @Transient
    private var mosaicClip: AmWaterMarkRemoveEffect? = null

    @Keep
    @Transient
    private var amAmAdvanceMosAicEffect: AmAdvanceMosAicEffect? = null

    @Keep
    private var mediaType: YZPlayerClipMediaType = YZPlayerClipMediaType.Video

    @Keep
    private var _clipTrimin = 0f

    @Keep
    private var _clipTrimout = 0f

    @Keep
    private var originOneSpeedTrimin = 0f

    @Keep
    private var originOneSpeedTrimout = 0f

    @get:Keep
    @set:Keep
    var clipTrimin: Float
        set(_tmp) {
            // The value is stored before forwarding, so reads still have it when no engine clip is
            // attached or the type has no trim target.
            _clipTrimin = _tmp
            // originOneSpeedTrimin is only recorded while speed is 1, so after a speed change it
            // keeps the last trim set at normal speed.
            if (speed == 1f) {
                originOneSpeedTrimin = _tmp
            }
            val _tmpValue = toUs(_clipTrimin)
            // Subtitle, engine subtitle, Fx and mosaic types have no trim target here. For them
            // the value lives only in _clipTrimin.
            when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    // Video and photo push the same trim to the picture and its audio, so the two
                    // stay aligned.
                    videoClip?.setTrimIn(_tmpValue)
                    audioClip?.setTrimIn(_tmpValue)
                }

                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrimIn(_tmpValue)
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.setTrimIn(_tmpValue)
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrimIn(_tmpValue)
                }
                else -> {

                }
            }
        }
        get() {
            // A copy answers from the stored fields alone and never queries the engine clips, even
            // when clips are attached.
            if (isCopy) {
                return _clipTrimin
            }
            val _tmpValue = when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    videoClip?.trimIn
                }
                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.trimIn
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.trimIn
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.trimIn
                }
                else -> {
                    null
                }
            }
            // When no engine clip matches the type the stored value is returned. Otherwise the
            // engine's value takes precedence over the stored one.
            return if (_tmpValue != null) {
                toSec(_tmpValue)
            } else {
                _clipTrimin
            }
        }

    @get:Keep
    @set:Keep
    var clipTrimout: Float
        set(_tmp) {
            this._clipTrimout = _tmp
            // Same rule as clipTrimin: the one-speed origin only follows while speed is 1.
            if (speed == 1f) {
                originOneSpeedTrimout = _tmp
            }
            val _tmpValue = toUs(_clipTrimout)
            when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    videoClip?.setTrimOut(_tmpValue)
                    audioClip?.setTrimOut(_tmpValue)
                }
                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrimOut(_tmpValue)
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.setTrimOut(_tmpValue)
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrimOut(_tmpValue)
                }
                else -> {

                }
            }
        }
        get() {
            if (isCopy) {
                return this._clipTrimout
            }
            val _tmpValue = when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    videoClip?.trimOut
                }
                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.trimOut
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.trimOut
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.trimOut
                }
                else -> {
                    null
                }
            }
            return if (_tmpValue != null) {
                toSec(_tmpValue)
            } else {
                _clipTrimout
            }
        }

    @get:Keep
    val clipTrimDuration: Float
        get() {
            // Branches are chosen by the ordinal position of the media type
            return when (mediaType.ordinal) {
                // These ordinals depend on the declaration order of YZPlayerClipMediaType.
                // Inserting or reordering constants silently moves types between the trim-length,
                // minDuration and zero branches.
                1, 11, 3, 4, 2 -> {
                    // This goes through the trim getters, so engine values apply unless this is a
                    // copy or no clip is attached. For example, trim in 2 and trim out 5 give 3.
                    clipTrimout - clipTrimin
                }
                0, 12 -> {
                    minDuration
                }
                else -> {
                    0f;
                }
            }
        }

    @Keep
    private var _clipTrackin = 0f;

    @Keep
    private var _clipTrackout = 0f;

    @Keep
    var clipInTrackIn:Float = 0f
        set(_inPoint) {
            // Both the backing field and _clipTrackin are written, so the isCopy path and the
            // engine-absent fallback return the same value.
            field = _inPoint
            this._clipTrackin = _inPoint;
            val _tmpValue = toUs(field)
            when (mediaType) {
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.setTrackIn(_tmpValue)
                    audioClip?.setTrackIn(_tmpValue)
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrackIn(_tmpValue)
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing -> {
                    // Sticker-like types take the track position as an in point of the sticker,
                    // while their trim uses setTrimIn.
                    stickerClip?.setInPoint(_tmpValue);
                }
                // These two types share engineSubtitleClip for track points and receive no trim.
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.setInPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.setInPoint(_tmpValue);
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.setInPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrackIn(_tmpValue)
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.setInPoint(_tmpValue)
                    // Fx also moves its audio clip's track-in, but the getter reads only fxClip.
                    audioClip?.setTrackIn(_tmpValue)
                }
                YZPlayerClipMediaType.Mosica -> {
                    // For mosaic writes, the advanced effect wins when isRelateAi is set, then
                    // fxClip if present, then mosaicClip. Only one effect receives the point. The
                    // return just leaves the setter, since nothing follows the when.
                    if(isRelateAi){
                        amAmAdvanceMosAicEffect?.setInPoint(_tmpValue)
                        return;
                    }
                    if(null!=fxClip){
                        fxClip?.setInPoint(_tmpValue)
                        return;
                    }
                    mosaicClip?.setInPoint(_tmpValue)
                }
                else -> {}
            }
        }
        get() {
            if (isCopy) {
                return _clipTrackin;
            }
            val _tmpValue = when(mediaType){
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.getTrackIn()
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.getTrackIn()
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing -> {
                    stickerClip?.getInPoint()
                }
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.getInPoint();
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.getInPoint();
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.getInPoint();
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.getTrackIn()
                }
                YZPlayerClipMediaType.Mosica -> {
                    // The getter does not consult isRelateAi. It takes the first non-null of the
                    // advanced effect, fxClip and mosaicClip.
                    amAmAdvanceMosAicEffect?.getInPoint() ?: (fxClip?.inPoint ?: (mosaicClip?.inPoint))
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.getInPoint()
                }
                else -> {
                    null
                }
            }
            return if (null != _tmpValue) {
                toSec(_tmpValue)
            } else {
                // This is the value last passed to the setter, or 0 if it was never set.
                field
            }
        }

    @Keep
    var clipInTrackOut:Float = 0f
        set(_outPoint) {
            field = _outPoint
            this._clipTrackout = _outPoint;
            val _tmpValue = toUs(field);
            when(mediaType){
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.setTrackOut(_tmpValue)
                    audioClip?.setTrackOut(_tmpValue)
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrackOut(_tmpValue);
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing -> {
                    stickerClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrackOut(_tmpValue);
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.setOutPoint(_tmpValue);
                    // As with track-in, the audio clip is updated but never read back for Fx.
                    audioClip?.setTrackOut(_tmpValue);
                }
                YZPlayerClipMediaType.Mosica -> {
                    // Same precedence as the track-in setter, so both ends of a mosaic go to the
                    // same effect.
                    if(isRelateAi){
                        amAmAdvanceMosAicEffect?.setOutPoint(_tmpValue)
                        return;
                    }
                    if(null!=fxClip){
                        fxClip?.setOutPoint(_tmpValue)
                        return;
                    }
                    mosaicClip?.setOutPoint(_tmpValue)
                }
                else -> {}
            }
        }
        get() {
            if (isCopy) {
                return _clipTrackout
            }
            val _tmpValue = when (mediaType) {
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.getTrackOut();
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.getTrackOut()
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing -> {
                    stickerClip?.getOutPoint();
                }
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.getOutPoint();
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.getOutPoint();
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.getOutPoint();
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.getTrackOut()
                }
                YZPlayerClipMediaType.Mosica -> {
                    amAmAdvanceMosAicEffect?.getOutPoint() ?: (fxClip?.outPoint ?: (mosaicClip?.outPoint))
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.getOutPoint()
                }
                else -> {
                    null
                }
            }
            return if (_tmpValue != null) {
                toSec(_tmpValue)
            } else {
                field
            }
        }

    @Keep
    var aiMosaicMinInTrackIn: Float = 0f

    @Keep
    var aiMosaicMaxInTrackOut: Float = 0f

    @Keep
    var aiMosaicMinToClip: Float = 0f

    @Keep
    var reverseProgressStatus: YZPlayerClipProgressStatus = YZPlayerClipProgressStatus.Known

    @Keep
    private var isCopy: Boolean = false

    @Keep
    private var isRelateAi:Boolean=false;

    @Keep
    fun getMediaType(): YZPlayerClipMediaType {
        return mediaType
    }

    /**
     * A non-null fxClip also captures mosaic track points when isRelateAi is false, taking
     * precedence over mosaicClip.
     */
    @Keep
    fun setFxClip(clip: AmEngineEffect?) {
        fxClip = clip;
    }

    /**
     * Speed starts at 1, so the one-speed origin trims follow every trim set until speed changes.
     */
    @Keep
    private var speed: Float = 1f

    @Keep
    fun getFxClip():AmEngineEffect? {
        return fxClip;
    }

    @Keep
    fun setDynSubtitleClip(clip: AmDynSubtitleSticker?) {
        this.dynSubtitleClip = clip;
    }
    @Keep
    fun getDynSubtitleClip():AmDynSubtitleSticker? {
        return dynSubtitleClip;
    }

    @Keep
    fun setEngineSubtitleCLip(clip: AmEngineSubtitleSticker?) {
        this.engineSubtitleClip = clip;
    }

}
