/*
 * Binds the scan-failed layout to typed fields. The root is a LinearLayout with a hint text, a
 * status text and a ScaleScanFailRippleView. inflate sends the root to bind, which requires all
 * three ids and throws a NullPointerException naming the first one missing. Only when all three
 * are present does it build the instance.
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
import com.brivelix.iot.scale.impl.ui.view.ScaleScanFailRippleView;

public final class IotScaleLayoutScanFailedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFailHint;

  @NonNull
  public final TextView tvFailStatus;

  /**
   * Typed as ScaleScanFailRippleView, so the element with this id in the layout must be that class
   * or a subclass.
   */
  @NonNull
  public final ScaleScanFailRippleView viewScanFailRipple;

  /**
   * Private, so instances come only from bind after all three lookups have succeeded.
   */
  private IotScaleLayoutScanFailedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvFailHint, @NonNull TextView tvFailStatus,
      @NonNull ScaleScanFailRippleView viewScanFailRipple) {
    this.rootView = rootView;
    this.tvFailHint = tvFailHint;
    this.tvFailStatus = tvFailStatus;
    this.viewScanFailRipple = viewScanFailRipple;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutScanFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutScanFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the root; addView attaches it afterwards, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.iot_scale_layout_scan_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutScanFailedBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tv_fail_hint;
      TextView tvFailHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFailHint == null) {
        break missingId;
      }

      id = R.id.tv_fail_status;
      TextView tvFailStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFailStatus == null) {
        break missingId;
      }

      id = R.id.view_scan_fail_ripple;
      // The cast happens at this assignment, so a view with this id of another class throws
      // ClassCastException rather than counting as missing.
      ScaleScanFailRippleView viewScanFailRipple = ViewBindings.findChildViewById(rootView, id);
      if (viewScanFailRipple == null) {
        break missingId;
      }

      // Needs a LinearLayout root; any other root type throws ClassCastException.
      return new IotScaleLayoutScanFailedBinding((LinearLayout) rootView, tvFailHint, tvFailStatus,
          viewScanFailRipple);
    }
    // Example: if only tv_fail_hint is present, the lookup for tv_fail_status fails first, so the
    // message ends with id/tv_fail_status even though the ripple view is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
