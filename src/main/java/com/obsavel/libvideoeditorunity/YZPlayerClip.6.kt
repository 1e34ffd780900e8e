package com.obsavel.libvideoeditorunity

import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.AmVec3
import hl.productor.aveditor.effect.AmAdvanceMosAicEffect
import hl.productor.aveditor.effect.AmDynSubtitleSticker
import hl.productor.aveditor.effect.AmEngineSubtitleSticker
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import hl.productor.aveditor.ffmpeg.VoiceToneParameter
import java.io.Serializable

public class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {
    public var mediaType: YZPlayerClipMediaType = YZPlayerClipMediaType.Video

    @Transient
    public var normEffect: AmVideoNormEffect? = null

    /**
     * This must be assigned before any read, or the lateinit access throws.
     */
    public lateinit var audioSoundTouchType: YZPlayerClipAudioSoundTouchType

    public var originStrFilePath: String = ""

    public var audioConvertPath: String = ""

    public var audioChangeFile: String = ""

    public var audioLoop: Boolean = false
        public set(value) {
            // The flag is stored even when no music clip is attached; in that case setLoop is
            // skipped.
            field = value
            musicClip?.setLoop(value)
        }

    public var audioFadeInOutFlag: Boolean = false
        public set(value) {
            field = value
            if (value) {
                // Reassigning each flag to itself re-runs its setter, so both current fade
                // durations are pushed to musicClip again.
                audioFadein = audioFadein
                audioFadeout = audioFadeout
            } else {
                // Turning the flag off zeroes both fades at once, passing false where the
                // single-fade setters pass true.
                musicClip?.setFadeDur(0L, 0L, false)
            }
        }

    public var audioFadein: Boolean = false
        public set(value) {
            field = value
            // The other side's current flag is read back, so changing fade-in never clears an
            // active fade-out, and the reverse holds too; 1_500_000 is the length of an active
            // fade.
            musicClip?.setFadeDur(
                if (value) 1500_000L else 0L,
                if (audioFadeout) 1500_000L else 0L,
                true
            )
        }

    public var audioFadeout: Boolean = false
        public set(value) {
            field = value
            musicClip?.setFadeDur(
                if (audioFadein) 1500_000L else 0L,
                if (value) 1500_000L else 0L,
                true
            )
        }

    public var photoClipAnimation: YZPlayerClipDefultAnimation = YZPlayerClipDefultAnimation.None
        set(value) {
            field = value
            if (value != YZPlayerClipDefultAnimation.None) {
                var sourTran = AmVec3(0.0f, 0.0f, 0.0f)
                var destTran = AmVec3(0.0f, 0.0f, 0.0f)
                var sourScaleZoom = AmVec2(1.0f, 1.0f)
                var destScaleZoom = AmVec2(1.3f, 1.3f)
                when (value) {
                    YZPlayerClipDefultAnimation.Center -> {
                        sourTran = AmVec3(0.0f, 0.0f, 0.0f)
                        destTran = AmVec3(0.0f, 0.0f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.Left -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(-0.2f, 0.0f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.Right -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(0.2f, 0.0f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.Up -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(0.0f, 0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.Down -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(0.0f, -0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.LeftUp -> {
                        destTran = AmVec3(0.2f, -0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.LeftDown -> {
                        destTran = AmVec3(0.2f, 0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.RightUp -> {
                        destTran = AmVec3(-0.2f, -0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.RightDown -> {
                        destTran = AmVec3(-0.2f, 0.2f, 0.0f)
                    }
                    else -> return
                }
                // Keyframes go at time 0 and at duration.toUs(), so the move spans the whole clip.
                // Center zooms 1.0 to 1.3 in place, edge cases hold 1.3 while shifting by 0.2, and
                // corner cases zoom and shift together.
                normEffect?.setGLPositionAtTime(sourTran, 0)
                normEffect?.setScaleAtTime(sourScaleZoom, 0)
                normEffect?.setGLPositionAtTime(destTran, duration.toUs())
                normEffect?.setScaleAtTime(destScaleZoom, duration.toUs())
            }
        }

    public var textFont: String = ""
        set(value) {
            field = value
            // Text stickers by media type ordinal: 7 plain, 8 dynamic, 9 and 17 engine-rendered
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.setTextFontName(value)
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.setTextFontName(value)
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.setTextFontName(value)
                }
                else -> {
                }
            }
        }

    public var textFontFilePath: String = ""
        set(value) {
            field = value
            // An empty path leaves textFont untouched; a non-empty one goes through the textFont
            // setter, so the path becomes the font name.
            if (value.isNotEmpty())
                textFont = value
        }

    public var clipText: String = ""
        set(value) {
            field = value
            // The count is the number of newline-separated pieces, so "a\nb" gives 2 and an empty
            // string gives 1.
            textlineCount = value.split("\n").size.toFloat()
            // This uses the same ordinal-to-sticker mapping as textFont, so reordering
            // YZPlayerClipMediaType changes which sticker receives the text.
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.setText(value)
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.setText(value)
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.setText(value)
                }
                else -> {
                }
            }
        }

    public var textlineCount: Float = 0F

    public var textStrokeColor: Int = 0
        set(value) {
            field = value
            val color = value.toAmVec4()
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.setTextStrokeColor(color)
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.setTextStrokeColor(color)
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.setTextStrokeColor(color)
                }
                else -> {
                }
            }
        }

    public var textStrokeWidth: Float = 0F
        set(value) {
            field = value
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    // The stored width is tripled before it reaches the sticker, so 2 becomes 6.
                    responder?.setTextStrokeWidth(value * 3)
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.setTextStrokeWidth(value * 3)
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.setTextStrokeWidth(value * 3)
                }
                else -> {
                }
            }
        }

    public var textFontSize: Float = 0F
        set(value) {
            field = value
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    // The stored size is multiplied by 5 for plain and dynamic stickers, so 4
                    // becomes 20.
                    responder?.setTextFontSize(value * 5)
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.setTextFontSize(value * 5)
                }
                9, 17 -> {
                    // The engine sticker scales by 2 instead of 5 and is skipped for Engine3;
                    // themeEngineType must be initialized before this runs for ordinals 9 and 17,
                    // or the lateinit read throws.
                    if (this.themeEngineType != YZEngineType.Engine3) {
                        val responder = this.engineSubtitleClip?.textAttributeConfiger
                        responder?.setTextFontSize(value * 2)
                    }
                }
                else -> {
                }
            }
        }

    public var stickerAnimationBeginID: Int = 0

    public var stickerAnimationMiddleID: Int = 0

    public var stickerAnimationEndID: Int = 0

    public lateinit var stickerAnimationType: YZPlayerClipStickerAnimationType

    public var stickerAnimationBeginDuration: Float = 0F

    public var stickerAnimationMiddleDuration: Float = 0F

    public var stickerAnimationEndDuration: Float = 0F

    public var voiceChangerType: Int = 0

    public var pitch: Float = 0F
        set(value) {
            // Each tone setter sends all three current values, and only Video clips apply them;
            // other media types just store the number.
            field = value
            if (this.mediaType == YZPlayerClipMediaType.Video)
                videoClip?.setTone(VoiceToneParameter(value, tempo, rate))
        }

    public var tempo: Int = 0
        set(value) {
            field = value
            if (this.mediaType == YZPlayerClipMediaType.Video)
                videoClip?.setTone(VoiceToneParameter(pitch, value, rate))
        }

    public var rate: Int = 0
        set(value) {
            field = value
            if (this.mediaType == YZPlayerClipMediaType.Video)
                videoClip?.setTone(VoiceToneParameter(pitch, tempo, value))
        }

    public var originOneSpeedTrimin: Float = 0F

    public var originOneSpeedTrimout: Float = 0F

    public var isAudioToText: Boolean = false

    public var isFFText: Boolean = false

    public lateinit var themeEngineType: YZEngineType

    /**
     * Engine objects are transient, so after deserialization they are null and every setter only
     * stores its field until they are attached again.
     */
    @Transient
    private var engineSubtitleClip: AmEngineSubtitleSticker? = null

    @Transient
    private var subtitleClip: AmSubtitleSticker? = null

    @Transient
    private var dynSubtitleClip: AmDynSubtitleSticker? = null

    @Transient
    public var amAmAdvanceMosAicEffect: AmAdvanceMosAicEffect? = null

    @Transient
    private var musicClip: AimaAudioClip? = null

    @Transient
    private var videoClip: AimaVideoClip? = null

    public var audioChangeID: Int = 0

}
