/*
 * Full-screen popup that shows one image, loaded through ImageLoader by the key given to the
 * constructor, and closes when its content is tapped. The constructor builds the view first
 * because setContentView and the click binding both use guideView.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.imageloader.ImageLoader;

/**
 * <p/>
 * 视频编辑proplist
 */
public class VideoEditGuidePopup extends PopupWindow {

    private View guideView;
    private Context context;
    private String imageKey;

    public VideoEditGuidePopup(Context context, String imageKey) {
        super(context);
        this.context = context;
        this.imageKey = imageKey;
        setupGuideView();
        setContentView(guideView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        // With clipping off, the popup may extend past the screen bounds.
        setClippingEnabled(false);
        // On older platform versions PopupWindow reacts to outside touches and the back key only
        // when a background is set. A drawable with no bitmap meets this without drawing anything.
        setBackgroundDrawable(new BitmapDrawable(
                context.getResources(), (Bitmap) null));
        bindDismissClick();
    }

    /**
     * 构建引导view的UI
     */
    private void setupGuideView() {
        guideView = LayoutInflater.from(
                context).inflate(
                R.layout.pop_video_edit_guide, null
        );
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ImageView imageView = (ImageView) guideView.findViewById(R.id.img_video_edit_icon);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The icon is a square a quarter of the display width less 7 px, e.g. a 1080 px wide
        // display gives 263 × 263.
        layoutParams.width = display.getWidth() / 4 - 7;
        layoutParams.height = display.getWidth() / 4 - 7;
        ImageLoader.getInstance(context).loadImage(
                imageKey,
                imageView,
                "hsview",
                true);
        // Assigning the params again after changing them applies the new size to the view.
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * 点击后关闭弹窗
     */
    private void bindDismissClick() {
        guideView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check makes a tap after dismissal do nothing.
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }
        );
    }

}
