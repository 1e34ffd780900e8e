/*
 * Starts activities through explicit intents that can carry a Bundle of extras, with one shortcut
 * per settings, material and audio picker screen. The for-result variants go through
 * startActivityForResult2, which needs the given context to be an Activity.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentLauncher {
    public static void startActivity(Context context, Class<? extends Activity> activityCls) {
        startActivity(context, activityCls, null);
    }
    
    /**
     * A null bundle adds no extras; otherwise its entries are copied into the intent's extras.
     */
    public static void startActivity(Context context, Class<? extends Activity> activityCls, Bundle bundle) {
        Intent intent = new Intent(context, activityCls);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
    
    /**
     * Casts context to Activity, so any other Context type throws ClassCastException. The result
     * returns to that activity's onActivityResult with requestCode when requestCode is zero or
     * more.
     */
    public static void startActivityForResult2(Context context, Class<? extends Activity> activityCls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, activityCls);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void openSettings(Context context) {
        startActivity(context, SettingActivity.class);
    }

    public static void openMaterialCategory(Context context, Bundle bundle) {
        startActivity(context, MaterialCategoryActivity.class, bundle);
    }

    public static void openMaterialCategoryForResult(Context context, Bundle bundle, int requestCode) {
        startActivityForResult2(context, MaterialCategoryActivity.class, bundle, requestCode);
    }

    public static void openMaterialCategorySettings(Context context, Bundle bundle) {
        startActivity(context, MaterialCategorySettingActivity.class, bundle);
    }

    public static void openAudioPickerForResult(Context context, Bundle bundle, int requestCode) {
        startActivityForResult2(context, AudioPickerActivity.class, bundle, requestCode);
    }

    public static void openMaterialMusic(Context context, Bundle bundle) {
        startActivity(context, MaterialMusicActivity.class, bundle);
    }

    public static void openMaterialMusicForResult(Context context, Bundle bundle, int requestCode) {
        startActivityForResult2(context, MaterialMusicActivity.class, bundle, requestCode);
    }

    public static void openMaterialFx(Context context, Bundle bundle) {
        startActivity(context, MaterialFxActivity.class, bundle);
    }

    public static void openMaterialFxForResult(Context context, Bundle bundle, int requestCode) {
        startActivityForResult2(context, MaterialFxActivity.class, bundle, requestCode);
    }

    /**
     * Unlike the other plain open methods, this one starts for a result with request code 0. The
     * context must therefore be an Activity, and its onActivityResult sees code 0.
     */
    public static void openMaterialSounds(Context context, Bundle bundle) {
        startActivityForResult2(context, MaterialSoundsActivity.class, bundle, 0);
    }

    public static void openMaterialSoundsForResult(Context context, Bundle bundle, int requestCode) {
        startActivityForResult2(context, MaterialSoundsActivity.class, bundle, requestCode);
    }
}
