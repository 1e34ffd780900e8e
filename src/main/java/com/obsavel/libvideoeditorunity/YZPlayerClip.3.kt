package com.obsavel.libvideoeditorunity

import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.effect.AmEngineFilter
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import java.io.Serializable

class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {
    var aiMosaicMinToClip: Float = 0f

    var aiMosaicMaxToClip: Float = 0f

    // Reads the live value from the engine clip when there is one, otherwise the stored value.
    var clipExcludeTrTrackIn: Float = 0.0f
        get() {
            when (this.mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    return this.videoClip?.getTrackClipInExcludeTransition()?.toSec() ?: field
                }

                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    return this.overlayVideoClip?.getTrackClipInExcludeTransition()?.toSec() ?: field
                }

                else -> {}
            }
            return field
        }

    /**
     * Follows the same source rule as clipExcludeTrTrackIn, so durationExcludeTransition reads
     * both ends from one source.
     */
    var clipExcludeTrTrackOut: Float = 0.0f
        get() {
            when (this.mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    return this.videoClip?.getTrackClipOutExcludeTransition()?.toSec() ?: field
                }

                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    return this.overlayVideoClip?.getTrackClipOutExcludeTransition()?.toSec() ?: field
                }

                else -> {}
            }
            return field
        }

    /**
     * The stored value always changes. It reaches the engine only for Video (both video and audio
     * clips), VideoOverlay and the music types. Photo, ImageOverlay and Audio keep it only in the
     * field.
     */
    var speed: Float = 1f
        set(value) {
            field = value
            when (this.mediaType) {
                YZPlayerClipMediaType.Video -> {
                    videoClip?.setSpeed(value.toDouble())
                    audioClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.VideoOverlay -> {
                    overlayVideoClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.ImageOverlay -> {
                }

                YZPlayerClipMediaType.Music -> {
                    musicClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.AIMusic -> {
                    musicClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.AudioSeperation -> {
                    musicClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.Photo -> {
                }

                YZPlayerClipMediaType.Audio -> {
                }

                else -> {}
            }
        }

    var variantSpeed: String = ""

    var recordVideoSpeed: Float = 1f

    var isLoop: Boolean = false

    /**
     * While isSeperationToMusic is true, the value is only stored, so the video track stays muted.
     * For Video and Photo, a separate audioClip takes the volume in place of videoClip.
     */
    var volume: Float = 1f
        set(value) {
            field = value
            if (isSeperationToMusic) {
            } else {
                when (this.mediaType) {
                    YZPlayerClipMediaType.Video -> {
                        if (audioClip != null) {
                            audioClip?.setVolume(value.toDouble())
                        } else {
                            videoClip?.setVolume(value.toDouble())
                        }
                    }

                    YZPlayerClipMediaType.VideoOverlay -> {
                        overlayVideoClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.ImageOverlay -> {
                        overlayVideoClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.Music -> {
                        musicClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.AIMusic -> {
                        musicClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.AudioSeperation -> {
                        musicClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.Photo -> {
                        if (audioClip != null) {
                            audioClip?.setVolume(value.toDouble())
                        } else {
                            videoClip?.setVolume(value.toDouble())
                        }
                    }

                    YZPlayerClipMediaType.Audio -> {
                        audioClip?.setVolume(value.toDouble())
                    }

                    else -> {}
                }
            }
        }

    var audioPercentRecordeForResetVoice: Float = 1.0f

    /**
     * Muting goes to videoClip directly. Clearing the flag restores the stored volume.
     */
    var isSeperationToMusic: Boolean = false
        set(value) {
            field = value
            if (value) {
                videoClip?.setVolume(0.0)
            } else {
                videoClip?.setVolume(volume.toDouble())
            }
        }

    /**
     * Switching off sends 0 to the engine but leaves the volume property untouched, so switching
     * back on restores the earlier level.
     */
    var audioSwtich: Boolean = true
        set(value) {
            field = value
            // This local shadows the property. this.volume is the stored level.
            var volume = if (value) this.volume else 0.0f
            when (this.mediaType) {
                YZPlayerClipMediaType.Video -> {
                    if (audioClip != null) {
                        audioClip?.setVolume(volume.toDouble())
                    } else {
                        videoClip?.setVolume(volume.toDouble())
                    }
                }

                YZPlayerClipMediaType.VideoOverlay -> {
                    overlayVideoClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.Music -> {
                    musicClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.AIMusic -> {
                    musicClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.AudioSeperation -> {
                    musicClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.Photo -> {
                    if (audioClip != null) {
                        audioClip?.setVolume(volume.toDouble())
                    } else {
                        videoClip?.setVolume(volume.toDouble())
                    }
                }

                YZPlayerClipMediaType.Audio -> {
                    audioClip?.setVolume(volume.toDouble())
                }

                else -> {}
            }
        }

    var recordKeepAudioSwitchOff: Boolean = false

    var musicName: String = ""

    var isAudioSeperation: Boolean = false

    var aiMusicProgressStatus: YZAiMusicProgressStatus = YZAiMusicProgressStatus.None

    /**
     * An empty path leaves the background mode as it was. Otherwise mode 2 is selected before the
     * image is set.
     */
    var bKImageFilePath: String = ""
        set(value) {
            field = value
            if (value.isEmpty() == false && value.length > 0) {
                normEffect?.setBackGroundMode(2);
                normEffect?.setBackGroundImage(value)
            }
        }

    /**
     * Mode 3 is always selected, even for a value of 0. The background setters share one mode, so
     * the last one called wins.
     */
    var bKImageBlurValue: Int = 0
        set(value) {
            field = value
            normEffect?.setBackGroundMode(3);
            normEffect?.setBackGroundBlurLevel(value)
        }

    /**
     * Selects mode 0 before the blur level, even when the value is 0.
     */
    var bKBlurValue: Int = 0
        set(value) {
            field = value
            this.normEffect?.setBackGroundMode(0);
            this.normEffect?.setBackGroundBlurLevel(value)
        }

    var clipBKType: YZPlayClipBKType = YZPlayClipBKType.None

    /**
     * Selects mode 1 and replaces whichever background mode was active before.
     */
    var bkColor: Int = 0x00000000
        set(value) {
            field = value
            normEffect?.setBackGroundMode(1)
            normEffect?.setBackGroundColor(value.toAmVec4())
        }

    var bKClipBlurflag: Boolean = false

    /**
     * Prefers the engine's source length in seconds. Audio never reads the engine and always
     * returns the stored field.
     */
    var sourceDuration: Float = 0f
        get() {
            when (this.mediaType) {
                YZPlayerClipMediaType.Video -> {
                    return videoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.VideoOverlay -> {
                    return overlayVideoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.ImageOverlay -> {
                    return overlayVideoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.Music -> {
                    return musicClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.AIMusic -> {
                    return musicClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.AudioSeperation -> {
                    return musicClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.Photo -> {
                    return videoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.Audio -> {
                }

                else -> {}
            }
            return field
        }

    /**
     * Always computed from the track in and out points. Assigned values are kept in the field but
     * never returned.
     */
    var duration: Float = 0f
        get() {
            return (getClipInTrackOut() - getClipInTrackIn())
        }

    /**
     * For example, an in point of 2.5 and an out point of 7.0 give 4.5.
     */
    var durationExcludeTransition: Float = 0f
        get() {
            return (this.clipExcludeTrTrackOut - this.clipExcludeTrTrackIn)
        }
    /**
     * The minimum goes to videoClip through toUs, and then the current photo animation is applied
     * again after the engine has the new minimum.
     */
    var minDuration: Float = 0f
        set(value) {
            field = value
            videoClip?.setMinDuration(value.toUs())
            setPhotoClipAnimation(photoClipAnimation)
        }

    var overlayVideoDuration: Float = 0f

    var assetIdentifier: String = ""

    /**
     * The power is pushed when filterEngineType is anything other than None. That includes null,
     * since null is not equal to None.
     */
    var filterPower: Float = 1f
        set(value) {
            field = value
            if (this.filterEngineType != YZEngineType.None) {
                filter?.setPower(value)
            }
        }

    var filterPath: String = ""

    var filterFullPath: String = ""

    var isProFilter: Boolean = false

    var filterName: String = ""

    var isSelected: Boolean = false

    var mbCreateByTheme: Boolean = false

    var isThemeHeader: Boolean = false

    var isReverseVideoType = false

    var mbFromAssetLibrary = false

    var isFreezeFrame = false

    var clipInfoWidth: Float = 0f

    var clipInfoHeight: Float = 0f

    var clipInfoRotation: Float = 0f

    var clipTransitionIndex: Int = 0

    var isProTransition: Boolean = false

    var transitionName: String = ""

    var clipAspect: Float = 0f

    var clipScale: Float = 0f

    @Transient
    private var audioClip: AimaAudioClip? = null
    @Transient
    private var videoClip: AimaVideoClip? = null
    @Transient
    private var overlayVideoClip: AimaVideoClip? = null
    @Transient
    private var musicClip: AimaAudioClip? = null
    @Transient
    private var normEffect: AmVideoNormEffect? = null
    @Transient
    private var filter: AmEngineFilter? = null
    private var filterEngineType: YZEngineType? = null

}
