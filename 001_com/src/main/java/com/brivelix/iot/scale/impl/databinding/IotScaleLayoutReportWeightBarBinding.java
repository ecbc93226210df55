/*
 * Binds the report weight bar layout to typed fields. The root is a LinearLayout holding a bar
 * area frame, a bar track frame, a segment row and a pointer image. The binding is built on its
 * own through inflate, or from the header binding, which calls bind on its weight_bar view. bind
 * looks up the four ids in order and throws a NullPointerException naming the first absent one. It
 * builds the instance only when all four are found.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleLayoutReportWeightBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout layoutBarArea;

  @NonNull
  public final FrameLayout layoutBarTrack;

  @NonNull
  public final LinearLayout layoutSegments;

  @NonNull
  public final ImageView viewPointer;

  /**
   * Private, so every instance comes from bind with all four views already found.
   */
  private IotScaleLayoutReportWeightBarBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout layoutBarArea, @NonNull FrameLayout layoutBarTrack,
      @NonNull LinearLayout layoutSegments, @NonNull ImageView viewPointer) {
    this.rootView = rootView;
    this.layoutBarArea = layoutBarArea;
    this.layoutBarTrack = layoutBarTrack;
    this.layoutSegments = layoutSegments;
    this.viewPointer = viewPointer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutReportWeightBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutReportWeightBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the root comes back for bind; addView attaches it afterwards, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.iot_scale_layout_report_weight_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutReportWeightBarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.layout_bar_area;
      // The generic lookup casts at this assignment, so a view with this id that is not a
      // FrameLayout throws ClassCastException.
      FrameLayout layoutBarArea = ViewBindings.findChildViewById(rootView, id);
      if (layoutBarArea == null) {
        break missingId;
      }

      id = R.id.layout_bar_track;
      FrameLayout layoutBarTrack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBarTrack == null) {
        break missingId;
      }

      id = R.id.layout_segments;
      LinearLayout layoutSegments = ViewBindings.findChildViewById(rootView, id);
      if (layoutSegments == null) {
        break missingId;
      }

      id = R.id.view_pointer;
      ImageView viewPointer = ViewBindings.findChildViewById(rootView, id);
      if (viewPointer == null) {
        break missingId;
      }

      // When called from the header binding, rootView is the weight_bar view, and this cast needs
      // that view to be a LinearLayout.
      return new IotScaleLayoutReportWeightBarBinding((LinearLayout) rootView, layoutBarArea,
          layoutBarTrack, layoutSegments, viewPointer);
    }
    // Example: with layout_bar_area and layout_bar_track present but layout_segments absent, the
    // message ends with id/layout_segments.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
