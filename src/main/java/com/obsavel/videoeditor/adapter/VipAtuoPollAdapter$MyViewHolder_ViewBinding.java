/*
 * Links the two views of a VipAtuoPollAdapter row to their holder fields by id, and clears them
 * again when unbinding.
 */
package com.obsavel.videoeditor.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

public class VipAtuoPollAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private VipAtuoPollAdapter.MyViewHolder target;

  public VipAtuoPollAdapter$MyViewHolder_ViewBinding(VipAtuoPollAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // Throws if the layout lacks either id or the view has the wrong type; each message names the
    // field.
    target.ivAutoPollImage = Utils.findRequiredViewAsType(source, R.id.iv_auto_poll_image, "field 'ivAutoPollImage'", ImageView.class);
    target.tvAutoPollImage = Utils.findRequiredViewAsType(source, R.id.tv_auto_poll_image, "field 'tvAutoPollImage'", RobotoBoldTextView.class);
  }

  @Override
  public void unbind() {
    VipAtuoPollAdapter.MyViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAutoPollImage = null;
    target.tvAutoPollImage = null;
  }
}
