/*
 * Links the image, VIP icon, description and card views of a WebBannerAdapter row to their holder
 * fields, and clears all four when unbinding.
 */
package com.obsavel.videoeditor.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

public class WebBannerAdapter$MzViewHolder_ViewBinding implements Unbinder {
  private WebBannerAdapter.MzViewHolder target;

  public WebBannerAdapter$MzViewHolder_ViewBinding(WebBannerAdapter.MzViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong type; the text passed
    // names the field for that message.
    target.itmeImage = Utils.findRequiredViewAsType(source, R.id.itme_image, "field 'itmeImage'", ImageView.class);
    target.itemVipIcon = Utils.findRequiredViewAsType(source, R.id.item_vip_icon, "field 'itemVipIcon'", ImageView.class);
    target.itemVipDes = Utils.findRequiredViewAsType(source, R.id.item_vip_des, "field 'itemVipDes'", RobotoBoldTextView.class);
    target.itemVipCv = Utils.findRequiredViewAsType(source, R.id.item_vip_cv, "field 'itemVipCv'", CardView.class);
  }

  @Override
  public void unbind() {
    WebBannerAdapter.MzViewHolder target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itmeImage = null;
    target.itemVipIcon = null;
    target.itemVipDes = null;
    target.itemVipCv = null;
  }
}
