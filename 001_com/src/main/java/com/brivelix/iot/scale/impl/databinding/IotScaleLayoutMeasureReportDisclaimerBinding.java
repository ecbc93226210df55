/*
 * Wraps the report disclaimer layout, whose FrameLayout root has no bound child views, so the
 * binding exposes only that root.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleLayoutMeasureReportDisclaimerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private IotScaleLayoutMeasureReportDisclaimerBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutMeasureReportDisclaimerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutMeasureReportDisclaimerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-attach pattern as the other bindings; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.iot_scale_layout_measure_report_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutMeasureReportDisclaimerBinding bind(@NonNull View rootView) {
    // There are no child lookups that would fail first, so a null root would pass the cast below
    // and leave getRoot returning null. This explicit check stops that case.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Needs a FrameLayout root; any other view type throws ClassCastException.
    return new IotScaleLayoutMeasureReportDisclaimerBinding((FrameLayout) rootView);
  }
}
