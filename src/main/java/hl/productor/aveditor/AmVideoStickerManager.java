/*
 * Adds stickers and subtitles through the same inherited nAppendEffect call as the effect manager.
 * Each method picks the native name for its kind and wraps a non-zero handle, or returns null. The
 * two engine variants build their names from the engine type inline rather than through a helper.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.AmDynSubtitleSticker;
import hl.productor.aveditor.effect.AmEngineSticker;
import hl.productor.aveditor.effect.AmEngineSubtitleSticker;
import hl.productor.aveditor.effect.AmSubtitleSticker;
import hl.productor.aveditor.effect.AmVideoClipSticker;

/**
 * Stickers and subtitles of a timeline, queued by mark like the other effect managers.
 */
public class AmVideoStickerManager extends AmAVCommonEffectManager {
    public AmVideoStickerManager(long ndk) {
        super(ndk);
    }

    public AmVideoClipSticker addVideoClipSticker(int mark) {
        long n = nAppendEffect(getNdk(), mark, "clipsticker");
        return n != 0 ? new AmVideoClipSticker(n) : null;
    }

    public AmSubtitleSticker addSubtitleSticker(int mark) {
        long n = nAppendEffect(getNdk(), mark, "subtitle");
        return n != 0 ? new AmSubtitleSticker(n) : null;
    }

    public AmDynSubtitleSticker addDynSubtitleSticker(int mark) {
        long n = nAppendEffect(getNdk(), mark, "dynsubtitle");
        return n != 0 ? new AmDynSubtitleSticker(n) : null;
    }

    public AmEngineSubtitleSticker addEngineSubtitleSticker(int mark, int engineType) {
        // Uses the same 1..3 range as AmVideoEffectManager.getEngineTemplate. Example: engineType
        // 3 appends "eng3subtitle"; any other type skips the native call and returns null.
        long n = engineType >= 1 && engineType <= 3 ? nAppendEffect(getNdk(), mark, "eng" + engineType + "subtitle") : 0;
        return n != 0 ? new AmEngineSubtitleSticker(n) : null;
    }

    public AmEngineSticker addEngineSticker(int mark, int engineType) {
        // Example: engine type 1 gives "eng1sticker", the same name
        // AmAdvanceMosAicEffect.createEngineMosAic builds for type 1.
        long n = engineType >= 1 && engineType <= 3 ? nAppendEffect(getNdk(), mark, "eng" + engineType + "sticker") : 0;
        return n != 0 ? new AmEngineSticker(n) : null;
    }
}
