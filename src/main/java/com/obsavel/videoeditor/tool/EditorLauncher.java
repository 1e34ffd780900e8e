/*
 * Static helpers for the editor screens. They switch hardware encoding on or off, lazily cache a
 * transparency bitmap, finish whichever editor activity instance is held in a static field, and
 * pick the activity class an Intent or chooser should target from application and AppConfig
 * settings. The helpers need no call order. The only state kept between calls is
 * transparentBitmap, filled on the first call to getTransparentBitmap while transparency is
 * enabled. A null context gives an empty Intent or BaseActivity.class instead of an exception.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityNewTab;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.EditorNewActivity;
import hl.productor.fxlib.FxConfig;

public class EditorLauncher {
    public static int selectedIndex;
    public static int currentStep;
    public static int pendingIndex;
    public static Intent pendingIntent;
    public static boolean transitionEnabled = true;

    /**
     * Cache for getTransparentBitmap; null until that method runs with
     * FxConfig.transparencyEnabled set, then reused without decoding again.
     */
    public static Bitmap transparentBitmap = null;

    /**
     * 重启编辑器
     *
     * @param context
     * @param messageResId     提示文字资源
     * @param hwEncodeModeType 编码模式类型
     *                         1（硬编）
     *                         其他（软编）
     */
    public static void restartEditor(Context context, int messageResId, int hwEncodeModeType) {
        // Only 1 selects hardware encoding; any other value, such as 0 or 2, selects software. The
        // flag is set before the application instance applies it, and the message is shown last.
        VideoEditorApplication.setHwEncodeEnabled(hwEncodeModeType == 1);
        VideoEditorApplication.getInstance().applyHwEncodeSetting();
        ToastUtil.show(messageResId, -1, 6000);
    }


    /**
     * 设置 输入--->输出添加转场
     */
    public static String[] outputTransNames = {
            "OUTPUT_TRANS_NONE",//不使用转场
            "OUTPUT_TRANS_CLOCK",//顺时针切换
            "OUTPUT_TRANS_IRIS_INOUT",//圆形切换
            "OUTPUT_TRANS_DISSOLUTION",//线框切换
            "OUTPUT_TRANS_SHUTTERS",//百叶窗
            "OUTPUT_TRANS_DISSOLVE",//淡入淡出
            "OUTPUT_TRANS_REDUCE",//对角线
            "OUTPUT_TRANS_RIGHT",//从左向右切换
            "OUTPUT_TRANS_WHITE",//白屏切换
            "OUTPUT_TRANS_BLACK",//黑屏切换
    };

    /**
     * 获取透明位图，开启时首次调用才加载
     */
    public static Bitmap getTransparentBitmap() {
        // When transparency is off the cache is not touched, so the result is null unless an
        // earlier call already decoded it.
        if (FxConfig.transparencyEnabled) {
            if (transparentBitmap == null) {
                transparentBitmap = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
            }
        }
        return transparentBitmap;
    }


    /**
     * 结束合成界面
     */
    public static void finishEditorActivity() {
        if (EditorActivity.instance != null) {
            EditorActivity.instance.finish();
            // Clearing the static reference makes a second call do nothing instead of finishing
            // the same activity twice.
            EditorActivity.instance = null;
        }
    }

    /**
     * 结束合成界面(新入口)
     */
    public static void finishNewEditorActivity() {
        if (EditorNewActivity.instance != null) {
            EditorNewActivity.instance.finish();
            EditorNewActivity.instance = null;
        }
    }


    /**
     * 根据配置创建启动编辑界面的Intent
     * context为空时返回空Intent
     *
     * @param context        Context
     * @param preClass       Class
     * @param secondaryClass Class
     */
    public static Intent createEditorIntent(Context context, Class preClass, Class secondaryClass) {
        // A null context yields an Intent with no target component.
        if (null != context) {
            if (VideoEditorApplication.getInstance().hasEditorChoice()) {
                final boolean isNewActivity = AppConfig.isNewEditorEntry(context);
                // This local shadows the static pendingIntent field, so the field is left
                // unchanged.
                Intent pendingIntent;
                // With the choice available, the new-entry flag selects preClass, otherwise
                // secondaryClass; without the choice preClass is always used.
                if (isNewActivity) {
                    pendingIntent = new Intent(context, preClass);
                } else {
                    pendingIntent = new Intent(context, secondaryClass);
                }
                return pendingIntent;
            } else {
                return new Intent(context, preClass);
            }
        } else {
            return new Intent();
        }
    }

    /**
     * 获取编辑Activity类型（新、旧）
     *
     * @param context
     * @return
     */
    public static Class getEditorChooserClass(Context context) {
        if (null != context) {
            // A true tab-chooser flag returns EditorChooseActivityTab and false returns
            // EditorChooseActivityNewTab.
            final boolean isNewActivity = AppConfig.isTabChooser(context);
            if (isNewActivity) {
                return EditorChooseActivityTab.class;
            } else {
                return EditorChooseActivityNewTab.class;
            }
        } else {
            return BaseActivity.class;
        }
    }

}
