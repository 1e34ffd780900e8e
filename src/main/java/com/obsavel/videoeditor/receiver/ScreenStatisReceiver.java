/*
 * Opens a full-screen ad activity when the screen turns off while the device is charging or full.
 * This happens only when both the screen-lock ad setting and passive mode are enabled in
 * AdUnlockSettings. The current battery state is read from the sticky ACTION_BATTERY_CHANGED
 * intent, and its level is passed to PowerContScreenStatusAdActivity.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.obsavel.videoeditor.activity.PowerContScreenStatusAdActivity;
import com.obsavel.videoeditor.AdUnlockSettings;
import com.obsavel.videoeditor.tool.AppLogger;

public class ScreenStatisReceiver extends BroadcastReceiver {

    /**
     * Compared against the incoming action; SCREEN_ON is declared but never matched below.
     */
    private String screenOnAction = "android.intent.action.SCREEN_ON";
    private String screenOffAction = "android.intent.action.SCREEN_OFF";
    /**
     * These values match the Android BatteryManager BATTERY_STATUS_* constants (unknown 1,
     * charging 2, discharging 3, not charging 4, full 5).
     */
    private int statusCharging = 2;
    private int statusDischarging = 3;
    private int statusNotCharging = 4;
    private int statusFull = 5;
    private int statusUnknown = 1;

    @Override
    public void onReceive( Context context, Intent intent ) {

        // 广播锁屏保护开启且为被动模式
        if( AdUnlockSettings.isScreenLockAdEnabled( context ) ) {

            // Both settings must be true; otherwise every broadcast is ignored.
            if( AdUnlockSettings.isPassiveMode( context ) ) {

                if( intent != null ) {
                    AppLogger.d( "PowerAdasd", intent.getAction() );
                    // intent.getAction() must be non-null here, since equals is called on it.
                    if( intent.getAction().equals( screenOffAction ) ) {
                        AppLogger.d( "ScreenStatisReceiver", "变亮" );
                        // 获取充电状态
                        Intent batteryIntent = context.registerReceiver( null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
                        if( batteryIntent != null ) {
                            // When the status extra is missing, the default of unknown (1) is
                            // used, so no activity is started.
                            int status = batteryIntent.getIntExtra(
                                    BatteryManager.EXTRA_STATUS, statusUnknown );


                            AppLogger.d( "ScreenStatisReceiver", "status==" + status );
                            // 是否在充电
                            if( status == statusCharging || status == statusFull ) {
                                AppLogger.d( "ScreenStatisReceiver", "打开界面" );
                                // 充电时锁屏 打开全屏锁屏广告页面
                                Intent powerIntent;
                                try {
                                    powerIntent = new Intent( context, PowerContScreenStatusAdActivity.class );
                                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from
                                    // a receiver context; the page is also kept out of the recents
                                    // list.
                                    powerIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                                    // The raw "level" extra is forwarded as "current"; getInt
                                    // returns 0 when the key is absent.
                                    powerIntent.putExtra( "current", batteryIntent.getExtras().getInt( "level" ) );
                                    context.startActivity( powerIntent );
                                } catch( Exception e ) {
                                    e.printStackTrace();
                                }

                            }


                        }
                    } else if( intent.getAction().equals( Intent.ACTION_PACKAGE_ADDED ) ) {
                        // Package-added broadcasts are only logged here and trigger nothing else.
                        AppLogger.d( "ScreenStatisReceiver", "安装应用成功广告" );
                    }

                }
            }

        }
    }
}
