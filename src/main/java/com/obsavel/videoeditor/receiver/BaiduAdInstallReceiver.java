/*
 * Grants an ad-based unlock when this receiver gets a broadcast and the incentive ad that the user
 * clicked matches the current AdConfig.incentiveADType. onReceive picks one branch by that type
 * string. The branch proceeds only if the matching ad singleton was clicked, and in most branches
 * also loaded. It then clears the click flag, records the unlock through AdUnlockSettings and logs
 * MobclickAgent events. Finally it sends an app-level broadcast and calls showSuccessDialog.
 * reportInstallSuccess adds source-split install events, but only for the
 * "com.duapps.ad.ACTION_INSTALL" action, and it resets the static source flags in
 * VideoEditorApplication that it reads.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.BaiDuAdExport;
import com.obsavel.videoeditor.ads.BaiDuAdExportGif;
import com.obsavel.videoeditor.ads.BaiDuAdExportMosaic;
import com.obsavel.videoeditor.ads.BaiDuAdMaterialPro;
import com.obsavel.videoeditor.ads.BaiDuAdVipNew;
import com.obsavel.videoeditor.ads.BaiDuNativeWaterMark;
import com.obsavel.videoeditor.ads.BaiDuPowerNativeAd;
import com.obsavel.videoeditor.AdUnlockSettings;
import com.obsavel.videoeditor.tool.AppLogger;
import com.obsavel.videoeditor.util.ConnectivityUtil;
import com.obsavel.videoeditor.util.AppStateUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import hl.productor.fxlib.ExportConfig;

/**
 * 判断广告安装状态
 *
 */
public class BaiduAdInstallReceiver extends BroadcastReceiver {

    /**
     * The branch is chosen by comparing AdConfig.incentiveADType against fixed strings in order,
     * so that field must be non-null. Any value that matches none of the six strings falls through
     * to the material branch at the end.
     */
    @Override
    public void onReceive( Context context, Intent intent ) {

        // The action is not used to pick a branch; it is only handed to reportInstallSuccess,
        // which reacts to just one action value.
        String action = intent.getAction();
        if( AdConfig.incentiveADType.equals( "download_remove_water" ) ) {
            //去水印广告点击安装
            if( BaiDuNativeWaterMark.getInstance().isLoaded() && BaiDuNativeWaterMark.getInstance().isOnClicked ) {
                //友盟统计
                if( VideoEditorApplication.isWatermarkFromEditor ) {
                    // Each success is logged twice: once under a provider-specific event id, and
                    // once under a shared id with "BD" as its value, so the shared event can be
                    // split by that value.
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_WATERMARK_SUCCESS_BAIDU" );
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_WATERMARK_SUCCESS", "BD" );
                } else if( VideoEditorApplication.isWatermarkFromExport ) {
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS_BAIDU" );
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_EXPORT_WATERMARK_SUCCESS", "BD" );
                }
                // The watermark path is the only branch that writes a debug log line.
                AppLogger.d( "AdInstallReceiver", "REMOVE_WATER_BAIDU" );
                // The click flag is cleared before anything is granted, so a second broadcast for
                // the same click fails the check above and grants nothing twice.
                BaiDuNativeWaterMark.getInstance().isOnClicked = false;
                //去水印
                AdUnlockSettings.unlockWatermarkRemoval( context );
                // The static ExportConfig flags switch the watermark off for this running process,
                // in addition to whatever unlockWatermarkRemoval records.
                ExportConfig.watermarkEnabled = false;
                ExportConfig.exportWatermarkEnabled = false;
                // This call must come after the events above: reportInstallSuccess reads
                // isWatermarkFromEditor/isWatermarkFromExport and then resets them to false, so
                // moving it earlier would drop the editor or export split.
                reportInstallSuccess( context, action );

                // Receivers registered for "ad_install_watermark" can react to the unlock; the
                // dialog below is shown independently of them.
                context.sendBroadcast( new Intent( "ad_install_watermark" ) );

                //Dialog提示安装成功
                this.showSuccessDialog( context, context.getString( R.string.remove_watermark_success ), context.getString( R.string.gp_down_success_dialog_watermark ) );
            }
        } else if( AdConfig.incentiveADType.equals( "download_power_ad" ) ) {
            // 安装解锁省电模式
            if( BaiDuPowerNativeAd.getInstance().isOnClicked && ConnectivityUtil.isNetworkConnected( context ) ) {
                // Unlike the other branches, this one checks network connectivity instead of
                // isLoaded(). It also grants watermark removal together with enabling the power ad
                // setting.
                BaiDuPowerNativeAd.getInstance().isOnClicked = false;
                //去水印
                AdUnlockSettings.unlockWatermarkRemoval( context );
                ExportConfig.watermarkEnabled = false;
                ExportConfig.exportWatermarkEnabled = false;
                AdUnlockSettings.unlockWatermarkRemoval( context );
                //开启省电被动模式

                AdUnlockSettings.setPowerAdEnabled( context, true );
                // Only one event is logged here, with no "BD" value.
                MobclickAgent.onEvent( context, "ADS_INCENTIVE_RW_CHARGE_INSTALL_SUCCESS_BAIDU" );
                // A null first message is passed because showSuccessDialog only shows the second
                // one.
                showSuccessDialog( context, null, context.getString( R.string.gp_down_success_dialog_watermark ) );
            }
        } else if( AdConfig.incentiveADType.equals( "download_export_1080p" ) ) {
            //导出1080广告
            if( BaiDuAdExport.getInstance().isLoaded() && BaiDuAdExport.getInstance().isOnClicked ) {
                //如果广告成功展示且被点击
                BaiDuAdExport.getInstance().isOnClicked = false;
                // The persisted 1080p flag is what remains after the click flag is cleared.
                AdUnlockSettings.setExport1080pUnlocked( context, true );

                //友盟统计
                MobclickAgent.onEvent( context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS_BAIDU" );
                MobclickAgent.onEvent( context, "ADS_INCENTIVE_1080P_EXPORT_SUCCESS", "BD" );

                // The broadcast action reuses the ad type string itself.
                context.sendBroadcast( new Intent( "download_export_1080p" ) );

                showSuccessDialog( context, context.getString( R.string.unlock_1080P_success ), context.getString( R.string.gp_down_success_dialog_1080p ) );
            }
        } else if( AdConfig.incentiveADType.equals( "download_export_gif" ) ) {
            //gif模式广告
            if( BaiDuAdExportGif.getInstance().isLoaded() && BaiDuAdExportGif.getInstance().isOnClicked ) {
                //如果广告成功展示且被点击

                BaiDuAdExportGif.getInstance().isOnClicked = false;
                AdUnlockSettings.setGifExportUnlocked( context, true );
                //友盟统计
                MobclickAgent.onEvent( context, "ADS_INCENTIVE_GIFMODE_SUCCESS", "BD" );

                // GIF unlocks are split by whether the app was in GIF mode at the time; when it
                // was not, the unlock is logged as a conversion to GIF.
                if( VideoEditorApplication.isGifMode ) {
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_GIFMODE_SUCCESS_GIFMODE", "BD" );
                } else {
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_GIFMODE_SUCCESS_TOGIF", "BD" );
                }

                context.sendBroadcast( new Intent( "download_export_gif" ) );

                // The title reuses the 1080p success string; only the GIF-specific second message
                // reaches the dialog.
                showSuccessDialog( context, context.getString( R.string.unlock_1080P_success ), context.getString( R.string.gp_down_success_dialog_gif ) );
            }
        } else if( AdConfig.incentiveADType.equals( "download_export_mosaic" ) ) {
            //马赛克广告
            if( BaiDuAdExportMosaic.getInstance().isLoaded() && BaiDuAdExportMosaic.getInstance().isOnClicked ) {
                //如果广告成功展示且被点击

                BaiDuAdExportMosaic.getInstance().isOnClicked = false;
                AdUnlockSettings.setMosaicUnlocked( context, true );
                //友盟统计
                MobclickAgent.onEvent( context, "ADS_INCENTIVE_MOSAICS_SUCCESS", "BD" );

                context.sendBroadcast( new Intent( "download_export_mosaic" ) );

                showSuccessDialog( context, context.getString( R.string.unlock_1080P_success ), context.getString( R.string.gp_down_success_dialog_mosaic ) );
            }
        } else if( AdConfig.incentiveADType.equals( "incentive_ad_vipnew_name" ) ) {
            //VIP广告
            if( BaiDuAdVipNew.getInstance().isLoaded() && BaiDuAdVipNew.getInstance().isOnClicked ) {
                //如果广告成功展示且被点击

                BaiDuAdVipNew.getInstance().isOnClicked = false;
                // The VIP branch records the unlock and broadcasts it, but logs no analytics
                // events.
                AdUnlockSettings.setVipNewUnlocked( context, true );

                context.sendBroadcast( new Intent( "ad_install_vip_new" ) );

                showSuccessDialog( context, context.getString( R.string.unlock_vip_new_success ), context.getString( R.string.gp_down_success_dialog_vip_new ) );
            }
        } else {
            //素材广告点击安装
            if( BaiDuAdMaterialPro.getInstance().isLoaded() && BaiDuAdMaterialPro.getInstance().isOnClicked ) {
                //友盟统计
                MobclickAgent.onEvent( context, "ADS_INCENTIVE_MATERIAL_SUCCESS_BAIDU" );
                MobclickAgent.onEvent( context, "ADS_INCENTIVE_MATERIAL_SUCCESS", "BD" );
                //友盟统计
                if( VideoEditorApplication.isMaterialTypeMs ) {
                    // Exactly one category event is logged. MS takes precedence over THEME, and FX
                    // is the fallback when neither flag is set.
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_MATERIAL_SUCCESS_MS", "BD" );
                } else if( VideoEditorApplication.isMaterialTypeTheme ) {
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_MATERIAL_SUCCESS_THEME", "BD" );
                } else {
                    MobclickAgent.onEvent( context, "ADS_INCENTIVE_MATERIAL_SUCCESS_FX", "BD" );
                }

                // Here the click flag is cleared after the events, but still before the unlock is
                // recorded.
                BaiDuAdMaterialPro.getInstance().isOnClicked = false;

                AdUnlockSettings.setMaterialProUnlocked( context, true );
                // incentiveADType is not "download_remove_water" on this path, so
                // reportInstallSuccess takes its material branch.
                reportInstallSuccess( context, action );

                context.sendBroadcast( new Intent( "ad_install_material" ) );

                showSuccessDialog( context, context.getString( R.string.remove_oro_success ), context.getString( R.string.gp_down_success_dialog_material ) );

            }
        }

    }

    /**
     * Logs extra install events split by where the user came from, but only when action equals
     * "com.duapps.ad.ACTION_INSTALL"; the action must be non-null. Every type other than
     * "download_remove_water" is counted as a material install.
     */
    public static void reportInstallSuccess( Context context, String action ) {
        if( action.equals( "com.duapps.ad.ACTION_INSTALL" ) ) {
            if( AdConfig.incentiveADType.equals( "download_remove_water" ) ) {
                //去水印、导出方式分类-------start
                //友盟统计
                if( VideoEditorApplication.isWatermarkFromEditor ) {
                    //来自于编辑器
                    VideoEditorApplication.isWatermarkFromEditor = false;
                    // The editor flag is reset here, so a later install is not attributed to the
                    // editor unless the flag is set again.
                    MobclickAgent.onEvent( context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EDITORACTIVITY" );
                    AppLogger.d( "AdInstallReceiver", "REMOVE_WATER_ZONG" );
                } else if( VideoEditorApplication.isWatermarkFromExport ) {
                    //来自于导出
                    VideoEditorApplication.isWatermarkFromExport = false;
                    MobclickAgent.onEvent( context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_EXPORT_QUALITY_DIALOG" );
                    AppLogger.d( "AdInstallReceiver", "SHARE_APP_ZONG" );
                }
                // This total is logged for every watermark install with that action, even when
                // neither source flag was set.
                MobclickAgent.onEvent( context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_WATERMARK_NUMBER" );
                //去水印、导出方式分类------end
            } else {
                //新素材安装成功统计-------------
                if( VideoEditorApplication.isMaterialFromWindow ) {
                    //来自于素材窗口
                    MobclickAgent.onEvent( context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_WINDOW" );
                } else {
                    //来自于素材商城
                    MobclickAgent.onEvent( context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_ACTIVITY" );
                }
                // isMaterialFromWindow is read but not reset, unlike the watermark flags above.
                MobclickAgent.onEvent( context, "INCENTIVE_AD_INSTALL_SUCCESS_IN_MATERIAL_NUMBER" );
                //新素材安装成功统计-------------
            }
        }
    }

    /**
     * Logs whether the app was in the foreground when the broadcast arrived, then shows the
     * success dialog with message2 on the activity tracked by BaseActivity.currentActivity.
     */
    private void showSuccessDialog( Context context, String message1, String message2 ) {
        if( AppStateUtil.isAppInForeground( context ) ) {
            MobclickAgent.onEvent( context, "ADS_PAGE_BROADCAST_GET", "前台" );
        } else {
            MobclickAgent.onEvent( context, "ADS_PAGE_BROADCAST_GET", "后台" );
        }
        // When no activity is tracked, the dialog is skipped; the unlock has already been recorded
        // by the caller.
        if( BaseActivity.currentActivity != null ) {
            DialogUtil.showAdSuccessDialog( BaseActivity.currentActivity, message2 );
        }
    }
}
