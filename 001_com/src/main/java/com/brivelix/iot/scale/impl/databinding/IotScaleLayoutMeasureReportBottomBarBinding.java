/*
 * Binds the report's bottom bar to typed fields. The bar is a LinearLayout holding two TextView
 * buttons, one for saving an image and one for sharing. inflate hands the inflated root to bind,
 * which requires both ids and throws a NullPointerException naming the first one missing. No click
 * handling is set up here; callers attach listeners through the fields.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleLayoutMeasureReportBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnSaveImage;

  @NonNull
  public final TextView btnWechatShare;

  private IotScaleLayoutMeasureReportBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSaveImage, @NonNull TextView btnWechatShare) {
    this.rootView = rootView;
    this.btnSaveImage = btnSaveImage;
    this.btnWechatShare = btnWechatShare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutMeasureReportBottomBarBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutMeasureReportBottomBarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the returned view is the root itself; parent only supplies layout
    // params, and addView attaches the root when attachToParent is true.
    View root = inflater.inflate(R.layout.iot_scale_layout_measure_report_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutMeasureReportBottomBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btn_save_image;
      // A view with this id that is not a TextView throws ClassCastException at this assignment
      // rather than being treated as missing.
      TextView btnSaveImage = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveImage == null) {
        break missingId;
      }

      id = R.id.btn_wechat_share;
      TextView btnWechatShare = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatShare == null) {
        break missingId;
      }

      // Needs a LinearLayout root, or the cast throws ClassCastException.
      return new IotScaleLayoutMeasureReportBottomBarBinding((LinearLayout) rootView, btnSaveImage,
          btnWechatShare);
    }
    // If btn_save_image is present but btn_wechat_share is not, id holds the second id, and the
    // message ends with id/btn_wechat_share.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
