/*
 * Reloads the export native ad each time this screen stops, if the ad is marked loaded.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookNativeAdExport;
import com.obsavel.videoeditor.tool.BaseActivity2;
import com.obsavel.videoeditor.tool.ToastUtil;

/**
 * 1080p视频导出激励加载
 */
public class AdReloadActivity extends BaseActivity2 {
    private Context context = this;
    /**
     * A debuggable build shows a toast first. A new native ad is then requested with the current
     * placement id. The loaded flag is cleared so later stops skip the reload until something sets
     * it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (FaceBookNativeAdExport.getInstace().isLoaded()) {
            if (Tools.isDebuggable(VideoEditorApplication.getInstance()) ) {
                ToastUtil.showToast("加载1080p激励广告：fb");
            }
            FaceBookNativeAdExport.getInstace().initNativeAd(context, AdTrafficControl.getInstace()
                    .getPlacementIdVersion(), "");
            FaceBookNativeAdExport.getInstace().setLoaded(false);
        }
    }

    protected AdReloadActivity() {
        super(null, 0);
    }
}
