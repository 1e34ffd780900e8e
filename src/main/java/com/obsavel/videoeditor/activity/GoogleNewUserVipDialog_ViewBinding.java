/*
 * Binds the views of the GoogleNewUserVipDialog layout into the dialog's fields and sends clicks
 * on its back and continue containers to the dialog's onViewClicked handler. The constructor looks
 * up each view once under the given root, and fails at once if a required id is missing or has the
 * wrong type. The two clickable views are kept here so their listeners can be removed later.
 * unbind clears every field it set on the target and detaches both listeners, and it may run only
 * once.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.view.RobotoMediumTextView;

public class GoogleNewUserVipDialog_ViewBinding implements Unbinder {
  /**
   * Holds the bound dialog until unbind runs; null means the bindings have been cleared, which
   * lets unbind detect a second call.
   */
  private GoogleNewUserVipDialog target;

  /**
   * Kept only so unbind can remove the click listener it set on this view.
   */
  private View rlVipDialogBackView;

  private View rlVipDialogContinueView;

  public GoogleNewUserVipDialog_ViewBinding(GoogleNewUserVipDialog target, View source) {
    this.target = target;

    View view;
    // The view is first fetched as a plain View so the same reference can be cast into the field,
    // saved for unbind and given a listener; the description text only appears in the error if the
    // id is absent.
    view = Utils.findRequiredView(source, R.id.rl_vip_dialog_back, "field 'rlVipDialogBack' and method 'onViewClicked'");
    target.rlVipDialogBack = Utils.castView(view, R.id.rl_vip_dialog_back, "field 'rlVipDialogBack'", RelativeLayout.class);
    rlVipDialogBackView = view;
    // The debouncing listener passes one tap through and drops rapid repeats, and it forwards the
    // clicked view to the handler that the continue container also uses.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rlVipDialogHeader = Utils.findRequiredViewAsType(source, R.id.rl_vip_dialog_header, "field 'rlVipDialogHeader'", RelativeLayout.class);
    target.llVipDialogContent = Utils.findRequiredViewAsType(source, R.id.ll_vip_dialog_content, "field 'llVipDialogContent'", LinearLayout.class);
    target.rvVipDialogFree = Utils.findRequiredViewAsType(source, R.id.rv_vip_dialog_free, "field 'rvVipDialogFree'", RobotoMediumTextView.class);
    view = Utils.findRequiredView(source, R.id.rl_vip_dialog_continue, "field 'rlVipDialogContinue' and method 'onViewClicked'");
    target.rlVipDialogContinue = Utils.castView(view, R.id.rl_vip_dialog_continue, "field 'rlVipDialogContinue'", RelativeLayout.class);
    rlVipDialogContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rlVipDialog = Utils.findRequiredViewAsType(source, R.id.rl_vip_dialog, "field 'rlVipDialog'", RelativeLayout.class);
    target.ivVipDialogNoAds = Utils.findRequiredViewAsType(source, R.id.iv_vip_dialog_no_ads, "field 'ivVipDialogNoAds'", ImageView.class);
    target.ivVipDialog1080 = Utils.findRequiredViewAsType(source, R.id.iv_vip_dialog_1080, "field 'ivVipDialog1080'", ImageView.class);
    target.ivVipDialogGif = Utils.findRequiredViewAsType(source, R.id.iv_vip_dialog_gif, "field 'ivVipDialogGif'", ImageView.class);
    target.ivVipDialogMoasic = Utils.findRequiredViewAsType(source, R.id.iv_vip_dialog_moasic, "field 'ivVipDialogMoasic'", ImageView.class);
    target.ivVipDialogPro = Utils.findRequiredViewAsType(source, R.id.iv_vip_dialog_pro, "field 'ivVipDialogPro'", ImageView.class);
    target.ivVipDialogMore = Utils.findRequiredViewAsType(source, R.id.iv_vip_dialog_more, "field 'ivVipDialogMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    GoogleNewUserVipDialog target = this.target;
    // A second unbind fails here instead of dereferencing the listener views a second time, which
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlVipDialogBack = null;
    target.rlVipDialogHeader = null;
    target.llVipDialogContent = null;
    target.rvVipDialogFree = null;
    target.rlVipDialogContinue = null;
    target.rlVipDialog = null;
    target.ivVipDialogNoAds = null;
    target.ivVipDialog1080 = null;
    target.ivVipDialogGif = null;
    target.ivVipDialogMoasic = null;
    target.ivVipDialogPro = null;
    target.ivVipDialogMore = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which capture
    // the dialog, so it is no longer reachable through its views.
    rlVipDialogBackView.setOnClickListener(null);
    rlVipDialogBackView = null;
    rlVipDialogContinueView.setOnClickListener(null);
    rlVipDialogContinueView = null;
  }
}
