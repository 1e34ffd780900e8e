/*
 * Holds shared ad constants: string keys, numeric screen ids, feature names for incentive ads, and
 * ordered arrays of ad source keys for each screen. The source arrays use the same strings as the
 * AD_FACEBOOK, AD_FACEBOOK_DEF, AD_ADMOB and AD_ADMOB_DEF keys declared near the end, mostly
 * written as literals, so a changed key value must be changed in both places. Two fields are
 * writable statics, incentiveADType and AD_DIALOG_SHOW_ID. They hold process-wide state for
 * whatever code assigns them.
 */
package com.obsavel.videoeditor.ads;

public class AdConfig {

    public static final String AD_DOWNLOAD_TO_GP = "ad_download_to_gp";
    public static final String AD_FULL_SCREEN_RE = "ad_full_screen_re";

    public static final String AD_INSTALL_MATERIAL = "ad_install_material";

    public static final String AD_REMOVE_WATER = "ad_remove_water";
    public static final String AD_REMOVE_WATER_FAILED = "ad_remove_water_failed";
    public static final String AD_INSTALL_WATERMARK = "ad_install_watermark";
    public static final String AD_INSTALL_EXPORT = "ad_install_export";
    public static final String AD_INSTALL_FACE_PRO = "ad_install_face_pro";
    public static final String AD_INSTALL_PRO = "ad_install_PRO";
    public static final String AD_INSTALL_VIP_NEW = "ad_install_vip_new";
    public static final String AD_UP_LIST_ITEM = "ad_up";
    public static final String AD_TAG = "video_show_ad_log";

    public static final String APPWALL_CHANNEL = "channel";
    public static final String APPWALL_SYSTEM = "system";

    /**
     * Screen ids run from 1 to 16 with no gaps or duplicates. A new id should stay unique.
     */
    public static final int CONFIG_FX_ID = 1;
    public static final int CONFIG_MOSAIC_ID =2;
    public static final int CONFIG_TEXT_ID = 3;
    public static final int EDITOR_ID = 4;
    public static final int MATERIAL_FX_ID = 5;
    public static final int MATERIAL_MUSIC_ID = 6;
    public static final int MATERIAL_SOUND_ID = 7 ;
    public static final int MATERIAL_STICKER_DETIAL_ID = 8;
    public static final int MATERIAL_STICKER_ID = 9;
    public static final int MATERIAL_TEXT_STYLE_ID = 10;
    public static final int MATERIAL_THEME_ID = 11;
    public static final int OPERATION_MANAGER_ID = 12;
    public static final int SHARE_ID = 13;
    public static final int SHARE_RESULT_ID = 14;
    public static final int THEME_VIDEO_PRIVIEW_ID = 15;
    public static final int VIP_NEW_ID = 16;
    
    /**
     * Every value in this group starts with download_ except INCENTIVE_AD_VIPNEW_NAME, and every
     * value is distinct.
     */
    public static final String INCENTIVE_AD_FACE_PRO_NAME = "download_face_pro";

    public static final String INCENTIVE_AD_USE_TEN_NAME = "download_use_10_effects";
    public static final String INCENTIVE_AD_4K_PRO_NAME = "download_4k_pro";
    
    public static final String INCENTIVE_AD_WATER_NAME = "download_remove_water";

    public static final String INCENTIVE_AD_POWER_NAME = "download_power_ad";

    public static final String INCENTIVE_AD_MOSAIC_NAME = "download_export_mosaic";
    public static final String INCENTIVE_AD_GIF_NAME = "download_export_gif";
    public static final String INCENTIVE_AD_1080P_NAME = "download_export_1080p";
    public static final String INCENTIVE_AD_VOICE_NAME = "download_voice_effects";
    public static final String INCENTIVE_AD_CUSTOM_WATER_NAME="download_custom_water";
    public static final String INCENTIVE_AD_CUSTOM_COVER = "download_custom_cover";
    public static final String INCENTIVE_AD_PIP = "download_pip";
    public static final String INCENTIVE_AD_ADJUST_NAME = "download_adjust";
    public static final String INCENTIVE_AD_PRO_NAME = "download_pro_material";    
    public static final String INCENTIVE_AD_SCROLL_TEXT_NAME = "download_scroll_text";    

    public static final String INCENTIVE_AD_VIPNEW_NAME = "incentive_ad_vipnew_name";

    public static final String CLOSE_PRO_MATERIAL_SCREEN_AD = "close_pro_material_screen_ad";

    /**
     * Not final: a shared, writable current incentive type that starts with the same value as
     * INCENTIVE_AD_WATER_NAME. Any class can reassign it, and it keeps its value for the life of
     * the process.
     */
    public static String incentiveADType ="download_remove_water";

    /**
     * These three network keys appear only in SHUFFLE_ADS, APPWALL_ADS, APPBANNER_ADS and
     * POWER_APP_WALL.
     */
    public static final String AD_MOBPOWER = "MOBPOWER";

    public static final String AD_MOBILECORE ="MOBILECORE";

    public static final String AD_GLISPA ="GLISPANEWAPI";

    /**
     * Each array lists ad source keys for one screen, in order. Most entries repeat the AD_* key
     * values as literals instead of naming the constants.
     */
    public static final String[] SHUFFLE_ADS = new String[]{AD_GLISPA,"FACEBOOK"};
    public static final String[] APPWALL_ADS = new String[]{AD_GLISPA};
    public static final String[] APPBANNER_ADS = new String[]{AD_GLISPA,AD_MOBILECORE};

    /**
     * EXITAPP_ADS mixes native source keys with the AD_ADMOB_SCREEN and AD_ADMOB_DEF_SCREEN
     * values.
     */
    public static final String[] EXITAPP_ADS = new String[]{"FACEBOOK", "ADMOB", "ADMOB_SCREEN", "ADMOB_DEF_SCREEN"};

    public static final String[] SHARE_ADS = new String[]{"FACEBOOK", "ADMOB_DEF", "FACEBOOK_DEF", "ADMOB"};
    
    public static final String[] SHARE_CAMERA_ADS = new String[]{"ADMOB", "FACEBOOK", "ADMOB_DEF"};

    /**
     * MATERIAL_ADS follows the same order in which MaterialStoreAdapter.showAdSlot tries its
     * sources: Facebook, default Facebook, AdMob, default AdMob.
     */
    public static final String[] MATERIAL_ADS = new String[]{"FACEBOOK", "FACEBOOK_DEF", "ADMOB", "ADMOB_DEF"};

    public static final String[] WATERMARK_ADS = new String[]{"ADMOB"};

    public static final String[] EXPORT_CHANNEL_ADS = new String[]{"FACEBOOK"};

    public static final String[] EXPORT_GIF_CHANNEL_ADS = new String[]{"FACEBOOK"};

    public static final String[] EXPORT_MOSAIC_CHANNEL_ADS = new String[]{"FACEBOOK"};

    public static final String[] FACE_PRO_CHANNEL_ADS = new String[]{"FACEBOOK"};

    public static final String[] MATERIAL_PRO_ADS = new String[]{"FACEBOOK"};

    /**
     * MATERIAL_LIST_ADS holds the same four keys as MATERIAL_ADS and MySTUDIO_ADS but in a
     * different order, so the arrays are not interchangeable where order matters.
     */
    public static final String[] MATERIAL_LIST_ADS = new String[]{"FACEBOOK", "ADMOB", "ADMOB_DEF", "FACEBOOK_DEF"};

    public static final String[] STICKER_CLICK_ADS = new String[]{"FACEBOOK"};

    public static final String[] MySTUDIO_ADS = new String[]{"FACEBOOK", "FACEBOOK_DEF", "ADMOB", "ADMOB_DEF"};

    public static final String[] POWER_APP_WALL= new String[]{AD_MOBPOWER};

    public static final String[] FULL_SCREEN_ADS =new String[]{"ADMOB","ADMOB_DEF","FACEBOOK","FACEBOOK_DEF"};

    public static final String[] INTERSTITIAL_ADS =new String[]{"FACEBOOK", "ADMOB"};


    /**
     * SHARE_RESULT_SCREEN_ADS refers to these four screen keys by constant name, because they are
     * declared before it.
     */
    public static  final String AD_ADMOB_SCREEN = "ADMOB_SCREEN";
    //admob默认账号插屏广告
    public static final String AD_ADMOB_DEF_SCREEN = "ADMOB_DEF_SCREEN";
    public static final String AD_FACEBOOK_SCREEN = "FACEBOOK_SCREEN";
    //facebook 默认插屏广告
    public static final String AD_FACEBOOK_DEF_SCREEN = "FACEBOOK_DEF_SCREEN";
    //分享结果页的广告显示顺序
    public static final String[] SHARE_RESULT_SCREEN_ADS = new String[]{AD_ADMOB_SCREEN,AD_ADMOB_DEF_SCREEN,AD_FACEBOOK_SCREEN,AD_FACEBOOK_DEF_SCREEN};

    //Facebook原生广告
    public static  final String AD_FACEBOOK ="FACEBOOK";
    //Facebook 默认账号原生广告
    public static final String AD_FACEBOOK_DEF = "FACEBOOK_DEF";
    //Admob原生广告
    public static  final String AD_ADMOB = "ADMOB";
    //admob默认账号原生广告
    public static final String AD_ADMOB_DEF = "ADMOB_DEF";
    //adincube原生广告
    public static final String AD_ADINCUBE = "ADINCUBE";

    //对话框id
    public static int AD_DIALOG_SHOW_ID = 0;
}
