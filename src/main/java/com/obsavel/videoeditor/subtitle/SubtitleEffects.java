/*
 * Static switch tables describe a fixed set of subtitle effects: one block for ids 0 and -1, which
 * share the "none" resources, and one block each for ids 800001 through 800023. getValue finds the
 * effect block by id and then the attribute by a detail index. It returns a boxed Integer or a
 * String, and the String "0" whenever either key is unmatched. getString and getInteger only
 * convert that result, so they inherit its defaults. getEffectId turns a list position 1..23 into
 * an id, and detail 0 returns the same position, so the two calls invert each other.
 */
package com.obsavel.videoeditor.subtitle;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * The class has no fields and every member is static. No instance is needed, nothing is cached,
 * and each lookup runs through the switch tables again.
 */
public class SubtitleEffects {

    /**
     * Returns getValue's result as text through toString, so integer details come back as decimal
     * digits. For details 1 and 2 that text is the resource id number itself, not the drawable or
     * the string it points to. Unmatched keys give "0".
     */
    public static String getString(int effectid, int whichDetail) {
        return getValue(effectid, whichDetail).toString();
    }

    /**
     * Parses getValue's text back into an Integer, so it only suits the numeric details 0, 1, 2, 5
     * and 8, plus unmatched keys, which yield "0". Details 3 and 4 are event-name text and detail
     * 6 is a path or an empty string; Integer.valueOf throws NumberFormatException on those.
     */
    public static Integer getInteger(int effectid, int whichDetail) {

        // Converting through toString and parsing, rather than casting, turns both the String
        // default "0" and real Integer values into numbers. For example, getInteger(800012, 5)
        // gives 1, while getInteger(123, 5) falls to the default and gives 0.
        return Integer.valueOf(getValue(effectid, whichDetail).toString());
    }

    /**
     * Uses two levels of switch: the outer one picks an effect block by id and the inner one picks
     * one attribute by whichDetail. Each block answers only details 0 to 6 and 8. Details 1 and 2
     * are Android resource ids boxed as Integer. Detail 6 builds a path string when called. For
     * ids 800001 to 800010, detail 2 also depends on application flags that are read on every
     * call.
     */
    public static Object getValue(int effectid, int whichDetail) {
        // The default is the String "0", not the Integer 0. Any unmatched effect id or detail,
        // including 7, negatives or values above 8, therefore reaches callers as a String.
        // getString and getInteger both turn it into zero, but a caller that casts the raw Object
        // to Integer would get a ClassCastException.
        Object value = "0";
        // Ids must match exactly. Only 0, -1 and 800001 to 800023 have blocks; any other id skips
        // the switch and returns the default.
        switch (effectid) {
            case 0:
            // 0 and -1 fall into the same block, so either value selects the "none" entry.
            case -1:
                // Inner cases that are not listed, such as 7, leave value at its default "0".
                switch (whichDetail) {
                    case 0: //效果序号
                        // Detail 0 here is 0, the same id getEffectId returns for positions
                        // outside 1..23, so that id maps back to index 0.
                        value = 0;
                        break;
                    case 1://资源ID
                        value = R.drawable.ic_subtitle_none;
                        break;
                    case 2://特效名称
                        // The "none" entry takes its name from an editor resource rather than the
                        // subtitle_effect_3d_type family the other blocks use.
                        value = R.string.editor_fx_type_none;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_NONE";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_NONE";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        // This block has no material folder. It returns an empty string without
                        // calling the base path helper, so getInteger on this detail throws.
                        value = "";
                        break;
                    // Detail 8 returns 0 in every block, so on the shown code it does not tell
                    // effects apart.
                    case 8:
                        value = 0;
                        break;
                }
                // Each outer case ends with break, so only one block can set value for a given id.
                break;
            // In every numbered block, detail 0 equals the id minus 800000. Here 800001 gives 1,
            // which is the position that getEffectId maps back to this id.
            case 800001:
                switch (whichDetail) {
                    case 0: //效果序号
                        value = 1;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_modern;
                        break;
                    case 2://特效名称
                        // The flag checks run in order. When useTextEffectNames20 and
                        // useTextEffectNames30 are both true, the 20 series wins; the block's own
                        // subtitle_effect_3d_type resource applies only when both are false.
                        // Nothing is remembered between calls, so each call reflects the flags at
                        // that moment.
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_20;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_30;
                        } else {
                            value = R.string.subtitle_effect_3d_type_modern;
                        }

                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_MODERN";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_MODERN";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        // The path is plain concatenation of the base path, the decimal id and
                        // "material/", with no separator between the id and "material". For 800001
                        // the result is the base path followed by "800001material/"; any separator
                        // before the id has to come from getSubtitleBasePath.
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            // Blocks 800002 to 800010 repeat the 800001 layout. Only the drawable, the three
            // candidate name resources and the event-name suffix differ, and detail 0 rises by one
            // each time. A new effect needs every answered detail filled in here plus a matching
            // case in getEffectId.
            case 800002:
                switch (whichDetail) {
                    case 0: //效果序号
                        value = 2;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_modern_white;
                        break;
                    case 2://特效名称
                        // The two alternative name series follow the id: 800002 takes the 21 and
                        // 31 entries, one above 800001's 20 and 30. The same offset continues up
                        // to 800010, which uses 29 and 39.
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_21;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_31;
                        } else {
                            value = R.string.subtitle_effect_3d_type_modern_white;
                        }
                        break;
                    case 3://点击统计事件名称
                        // Each block uses one suffix for both the click and output event names,
                        // here MODERN_WHITE after the CLICK_3DSUBTITLE_ and OUTPUT_3DSUBTITLE_
                        // prefixes. Renaming one without the other would split the pair.
                        value = "CLICK_3DSUBTITLE_MODERN_WHITE";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_MODERN_WHITE";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        // Same path rule as 800001: the base path followed by "800002material/".
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800003:
                switch (whichDetail) {
                    case 0: //效果序号
                        // Detail 0 for 800003 is 3, and it uses the 22 and 32 alternative names.
                        value = 3;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_news;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_22;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_32;
                        } else {
                            value = R.string.subtitle_effect_3d_type_news;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_NEWS";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_NEWS";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        // The id in the path is the full effect id (800003), not the short index 3
                        // returned by detail 0.
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800004:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800004 gives 4 here and takes the 23 and 33 name entries.
                        value = 4;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_fade_out;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_23;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_33;
                        } else {
                            value = R.string.subtitle_effect_3d_type_fade_out;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_FADE_OUT";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_FADE_OUT";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800005:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800005 gives 5 here and takes the 24 and 34 name entries.
                        value = 5;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_jump_in;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_24;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_34;
                        } else {
                            value = R.string.subtitle_effect_3d_type_jump_in;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_JUMP_IN";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_JUMP_IN";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800006:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800006 gives 6 here and takes the 25 and 35 name entries.
                        value = 6;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_pop_up;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_25;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_35;
                        } else {
                            value = R.string.subtitle_effect_3d_type_pop_up;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_POP_UP";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_POP_UP";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800007:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800007 gives 7 here and takes the 26 and 36 name entries.
                        value = 7;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_roll_in;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_26;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_36;
                        } else {
                            value = R.string.subtitle_effect_3d_type_roll_in;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_ROLL_IN";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_ROLL_IN";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800008:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800008 gives 8 here and takes the 27 and 37 name entries.
                        value = 8;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_kick_back;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_27;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_37;
                        } else {
                            value = R.string.subtitle_effect_3d_type_kick_back;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_KICK_BACK";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_KICK_BACK";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800009:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800009 gives 9 here and takes the 28 and 38 name entries.
                        value = 9;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_roll_up;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_28;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_38;
                        } else {
                            value = R.string.subtitle_effect_3d_type_roll_up;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_ROLL_UP";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_ROLL_UP";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800010:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800010 is the last block whose name depends on the application flags; it
                        // takes the 29 and 39 entries.
                        value = 10;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_roll_left;
                        break;
                    case 2://特效名称
                        if (VideoEditorApplication.getInstance().useTextEffectNames20()) {
                            value = R.string.string_text_effect_29;
                        } else if (VideoEditorApplication.getInstance().useTextEffectNames30()) {
                            value = R.string.string_text_effect_39;
                        } else {
                            value = R.string.subtitle_effect_3d_type_roll_left;
                        }
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_ROLL_LEFT";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_ROLL_LEFT";
                        break;
                    case 5:  //是否动态字幕
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            // From 800011 onward, detail 2 ignores the application flags and returns the block's
            // own subtitle_effect_3d_type resource.
            case 800011:
                switch (whichDetail) {
                    case 0: //效果序号
                        value = 11;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_crack;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_crack;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_CRACK";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_CRACK";
                        break;
                    case 5:  //是否动态字幕
                        // 800011 is the last numbered block whose detail 5 is 0. Every block from
                        // 800012 to 800023 returns 1 here.
                        value = 0;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800012:
                switch (whichDetail) {
                    case 0: //效果序号
                        value = 12;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_sunshine;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_sunshine;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_SUNSHINE";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_SUNSHINE";
                        break;
                    case 5:  //是否动态字幕
                        // Blocks 800012 through 800023 return 1 for this detail, while "none" and
                        // 800001 to 800011 return 0. Comparing getInteger with 1 therefore splits
                        // the list at position 12.
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        // The path is built the same way for static and dynamic entries, so this
                        // flag does not change where material is looked up.
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800013:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800013 returns 13 for detail 0.
                        value = 13;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_darkclouds;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_darkclouds;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_DARKCLOUDS";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_DARKCLOUDS";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800014:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800014 returns 14 for detail 0 and 1 for detail 5, like its neighbours.
                        value = 14;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_drop;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_drop;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_DROP";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_DROP";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800015:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800015 returns 15 for detail 0.
                        value = 15;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_love;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_love;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_LOVE";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_LOVE";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800016:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800016 returns 16 for detail 0.
                        value = 16;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_lamp;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_lamp;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_LAMP";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_LAMP";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800017:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800017 returns 17 for detail 0.
                        value = 17;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_dialog;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_dialog;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_DIALOG";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_DIALOG";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800018:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800018 returns 18 for detail 0.
                        value = 18;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_crow;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_crow;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_CROW";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_CROW";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800019:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800019 returns 19 for detail 0.
                        value = 19;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_flame;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_flame;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_FLAME";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_FLAME";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800020:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800020 returns 20 for detail 0.
                        value = 20;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_thunder;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_thunder;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_THUNDER";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_THUNDER";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800021:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800021 returns 21 for detail 0.
                        value = 21;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_fire;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_fire;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_FIRE";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_FIRE";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            case 800022:
                switch (whichDetail) {
                    case 0: //效果序号
                        // 800022 returns 22 for detail 0.
                        value = 22;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_lightning;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_lightning;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_LIGHTNING";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_LIGHTNING";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
            // 800023 is the highest id with a block. Anything above it, such as 800024, returns
            // the String "0" for every detail.
            case 800023:
                switch (whichDetail) {
                    case 0: //效果序号
                        value = 23;
                        break;
                    case 1://资源ID
                        value = R.drawable.subtitle_3d_flash;
                        break;
                    case 2://特效名称
                        value = R.string.subtitle_effect_3d_type_flash;
                        break;
                    case 3://点击统计事件名称
                        value = "CLICK_3DSUBTITLE_FLASH";
                        break;
                    case 4:  //输出统计事件名称
                        value = "OUTPUT_3DSUBTITLE_FLASH";
                        break;
                    case 5:  //是否动态字幕
                        value = 1;
                        break;
                    case 6:  //字幕素材路径
                        // For the last block the path ends in "800023material/".
                        value = PathConfig.getSubtitleBasePath() + effectid + "material/";
                        break;
                    case 8:
                        value = 0;
                        break;
                }
                break;
        }
        // Returns the value the matched branch set, or the "0" default. The runtime type depends
        // on the detail, so going through getString or getInteger is more predictable than
        // casting.
        return value;
    }

    /**
     * Maps a one-based list position to an effect id: positions 1 to 23 give 800000 plus the
     * position, so 12 gives 800012. Any other position, including 0 and negatives, gives 0, which
     * getValue treats like -1 as the "none" entry.
     */
    public static int getEffectId(int position) {
        // 0 is the fallback, so an out-of-range position selects the "none" entry instead of
        // throwing.
        int effectid = 0;
        // The position is used as given, with no offset. A zero-based index must be shifted up by
        // one first, because 0 maps to no effect.
        switch (position) {
            case 1:
                effectid = 800001;
                break;
            case 2:
                effectid = 800002;
                break;
            case 3:
                effectid = 800003;
                break;
            case 4:
                effectid = 800004;
                break;
            case 5:
                effectid = 800005;
                break;
            case 6:
                effectid = 800006;
                break;
            case 7:
                effectid = 800007;
                break;
            case 8:
                effectid = 800008;
                break;
            case 9:
                effectid = 800009;
                break;
            case 10:
                effectid = 800010;
                break;
            case 11:
                // Position 11 is the last one whose effect is not dynamic by detail 5; from 12 the
                // effects return 1 there.
                effectid = 800011;
                break;
            case 12:
                effectid = 800012;
                break;
            case 13:
                effectid = 800013;
                break;
            case 14:
                effectid = 800014;
                break;
            case 15:
                effectid = 800015;
                break;
            case 16:
                effectid = 800016;
                break;
            case 17:
                effectid = 800017;
                break;
            case 18:
                effectid = 800018;
                break;
            case 19:
                effectid = 800019;
                break;
            case 20:
                effectid = 800020;
                break;
            case 21:
                effectid = 800021;
                break;
            case 22:
                effectid = 800022;
                break;
            case 23:
                // 23 is the highest position handled. Extending the list needs a case here and a
                // matching block in getValue, or the new id would only get the "0" default.
                effectid = 800023;
                break;

        }
        // The result is meant to be fed back into getValue. For example,
        // getInteger(getEffectId(5), 0) returns 5, and getEffectId(24) gives 0, whose detail 0 is
        // also 0.
        return effectid;
    }
}
