/*
 * A SurfaceView with the two standard constructors, so it can be created in code or inflated from
 * layout XML with attributes.
 */
package hl.productor.aveditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The preview surface a TimelineContext draws into (connectWindow).
 */
public class AmLiveWindow extends SurfaceView {
    public AmLiveWindow(Context context) {
        super(context);
    }

    public AmLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
