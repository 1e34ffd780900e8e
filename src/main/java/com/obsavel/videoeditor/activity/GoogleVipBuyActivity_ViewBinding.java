/*
 * Binds the views of the GoogleVipBuyActivity layout into the activity's fields and routes clicks
 * on four containers (back, restore, the yearly option and the free-trial option) to one
 * onViewClicked handler. The constructor resolves every id once under the given root and fails
 * fast if a view is absent or of the wrong type. The four clickable views are stored in this
 * object because the target keeps them only as typed fields, and unbind must reach the exact views
 * whose listeners it set. unbind nulls all fifteen target fields, then detaches and forgets the
 * four listener views, and throws if called again.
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
import com.obsavel.videoeditor.view.BannerLayout;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

public class GoogleVipBuyActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses null to refuse a repeat call.
   */
  private GoogleVipBuyActivity target;

  /**
   * Each of these four fields exists only so unbind can clear the listener on the matching
   * clickable view.
   */
  private View rlBackView;

  private View rlVipRestoreView;

  private View rlGoogleVipYaerView;

  private View rlGoogleVipFreeView;

  public GoogleVipBuyActivity_ViewBinding(GoogleVipBuyActivity target, View source) {
    this.target = target;

    View view;
    target.ivGoogleVip = Utils.findRequiredViewAsType(source, R.id.iv_google_vip, "field 'ivGoogleVip'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    // Clickable views are found as plain View, cast into the typed field, remembered for unbind,
    // and then given a listener, in that order, so the cast check runs before any listener is
    // attached.
    view = Utils.findRequiredView(source, R.id.rl_back, "field 'rlBack' and method 'onViewClicked'");
    target.rlBack = Utils.castView(view, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    rlBackView = view;
    // Every listener forwards the tapped view to the same onViewClicked method, which receives the
    // clicked view itself; debouncing turns a rapid double tap into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_vip_restore, "field 'rlVipRestore' and method 'onViewClicked'");
    target.rlVipRestore = Utils.castView(view, R.id.rl_vip_restore, "field 'rlVipRestore'", RelativeLayout.class);
    rlVipRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rlHomeTop = Utils.findRequiredViewAsType(source, R.id.rl_home_top, "field 'rlHomeTop'", RelativeLayout.class);
    target.llVipUnlockAll = Utils.findRequiredViewAsType(source, R.id.ll_vip_unlock_all, "field 'llVipUnlockAll'", LinearLayout.class);
    target.tvUnlockAllContent = Utils.findRequiredViewAsType(source, R.id.tv_unlock_all_content, "field 'tvUnlockAllContent'", RobotoRegularTextView.class);
    target.tvYearPrice = Utils.findRequiredViewAsType(source, R.id.tv_year_price, "field 'tvYearPrice'", RobotoMediumTextView.class);
    target.tvYearTime = Utils.findRequiredViewAsType(source, R.id.tv_year_time, "field 'tvYearTime'", RobotoRegularTextView.class);
    // The id and field spelling "Yaer" must match the layout resource and the activity field
    // exactly, or the lookup or compilation fails.
    view = Utils.findRequiredView(source, R.id.rl_google_vip_yaer, "field 'rlGoogleVipYaer' and method 'onViewClicked'");
    target.rlGoogleVipYaer = Utils.castView(view, R.id.rl_google_vip_yaer, "field 'rlGoogleVipYaer'", RelativeLayout.class);
    rlGoogleVipYaerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvGoogleFreeTrial = Utils.findRequiredViewAsType(source, R.id.tv_google_free_trial, "field 'tvGoogleFreeTrial'", RobotoMediumTextView.class);
    view = Utils.findRequiredView(source, R.id.rl_google_vip_free, "field 'rlGoogleVipFree' and method 'onViewClicked'");
    target.rlGoogleVipFree = Utils.castView(view, R.id.rl_google_vip_free, "field 'rlGoogleVipFree'", RelativeLayout.class);
    rlGoogleVipFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The banner layout is bound like any other typed view; no listener is set on it here.
    target.blRecycle = Utils.findRequiredViewAsType(source, R.id.bl_recycle, "field 'blRecycle'", BannerLayout.class);
    target.rlVipBottom = Utils.findRequiredViewAsType(source, R.id.rl_vip_bottom, "field 'rlVipBottom'", RelativeLayout.class);
    target.tvUnlockedAll = Utils.findRequiredViewAsType(source, R.id.tv_unlocked_all, "field 'tvUnlockedAll'", RobotoRegularTextView.class);
  }

  @Override
  public void unbind() {
    GoogleVipBuyActivity target = this.target;
    // The local copy keeps the fields reachable for nulling after this.target is cleared, so a
    // failed second call changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGoogleVip = null;
    target.ivBack = null;
    target.rlBack = null;
    target.rlVipRestore = null;
    target.rlHomeTop = null;
    target.llVipUnlockAll = null;
    target.tvUnlockAllContent = null;
    target.tvYearPrice = null;
    target.tvYearTime = null;
    target.rlGoogleVipYaer = null;
    target.tvGoogleFreeTrial = null;
    target.rlGoogleVipFree = null;
    target.blRecycle = null;
    target.rlVipBottom = null;
    target.tvUnlockedAll = null;

    // Listeners are removed after the fields are nulled; the saved view references stay valid
    // because the target's fields and these are separate references.
    rlBackView.setOnClickListener(null);
    rlBackView = null;
    rlVipRestoreView.setOnClickListener(null);
    rlVipRestoreView = null;
    rlGoogleVipYaerView.setOnClickListener(null);
    rlGoogleVipYaerView = null;
    rlGoogleVipFreeView.setOnClickListener(null);
    rlGoogleVipFreeView = null;
  }
}
