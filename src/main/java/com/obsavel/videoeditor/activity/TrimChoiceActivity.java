/*
 * Lets the user pick one of two video trimming modes. Tapping either layout opens the editor
 * chooser class from EditorLauncher for video input, with editortype "trim" or "multi_trim" and
 * the other extras the same. onCreate also sizes both preview images to the screen width and
 * stores the instance in the static current.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.EditorLauncher;

public class TrimChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the most recently created instance in onCreate.
     */
    public static TrimChoiceActivity current;
    private RelativeLayout quickTrimLayout;
    private RelativeLayout ultraCutLayout;
    private ImageView previewImageOne;
    private ImageView previewImageTwo;
    private boolean clickPending = false;

    private Toolbar toolbar;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_choice);
        appContext = this;
        current = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.editor_mode_choose_tip);
        setSupportActionBar(toolbar);
        getSupportActionBar().a(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewImageOne = (ImageView) findViewById(R.id.imageView1);
        previewImageTwo = (ImageView) findViewById(R.id.imageView2);
        // Each preview fills the screen width less the margin on both sides, and its height keeps
        // a 680:412 ratio. Example: a 1080 px screen with 30 px margins gives 1020 px width and
        // 1020 * 412 / 680 = 618 px height, using integer division.
        int imageWidth = VideoEditorApplication.getScreenWidth(activityContext, true) -
                activityContext.getResources().getDimensionPixelSize(R.dimen.syn_music_rl_margin_left) * 2;
        int imageHeight = imageWidth * 412 / 680;
        // One LayoutParams object is shared by both images, so they always get the same size.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(imageWidth, imageHeight);
        previewImageOne.setLayoutParams(layoutParams);
        previewImageTwo.setLayoutParams(layoutParams);
        quickTrimLayout = (RelativeLayout) findViewById(R.id.rl_quick_trim);
        ultraCutLayout = (RelativeLayout) findViewById(R.id.rl_ultra_cut);
        quickTrimLayout.setOnClickListener(this);
        ultraCutLayout.setOnClickListener(this);
        MobclickAgent.onEvent(this, "TRIM_SELECT_MODE_PAGE_SHOW");
    }

    /**
     * 点击事件处理 .
     */
    @Override
    public void onClick(View v) {
        // Both branches differ only in the analytics event and the editortype extra; bottom_show
        // is passed as the string "false", not a boolean. Any other view id starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_quick_trim:
                MobclickAgent.onEvent(appContext, "TRIM_SELECT_MODE_QUICK_CLICK");
                intent.setClass(appContext, EditorLauncher.getEditorChooserClass(appContext));
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
                break;
            case R.id.rl_ultra_cut:
                MobclickAgent.onEvent(appContext, "TRIM_SELECT_MODE_ULTRA_CLICK");
                intent.setClass(appContext, EditorLauncher.getEditorChooserClass(appContext));
                intent.putExtra("type", "input");
                // 视频
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "multi_trim");
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
