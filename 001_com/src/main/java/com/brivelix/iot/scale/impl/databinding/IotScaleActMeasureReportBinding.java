/*
 * Maps the measure-report screen layout, a FrameLayout root, onto typed fields, including a nested
 * binding for the bottom bar and a XiaoyueAssistantOverlayView. Both inflate overloads funnel into
 * bind, which checks the required children in a fixed order and throws on the first one missing.
 * The views inside the bottom bar are reached through bottomBar rather than through fields of this
 * class.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;
import com.brivelix.iot.scale.impl.ui.view.XiaoyueAssistantOverlayView;

import org.jetbrains.annotations.Contract;

public final class IotScaleActMeasureReportBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds a binding built from the view with id bottom_bar, not that view itself.
   */
  @NonNull
  public final IotScaleLayoutMeasureReportBottomBarBinding bottomBar;

  @NonNull
  public final RecyclerView rvMetrics;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final XiaoyueAssistantOverlayView xiaoyueOverlay;

  private IotScaleActMeasureReportBinding(@NonNull FrameLayout rootView,
      @NonNull IotScaleLayoutMeasureReportBottomBarBinding bottomBar,
      @NonNull RecyclerView rvMetrics, @NonNull Toolbar toolbar,
      @NonNull XiaoyueAssistantOverlayView xiaoyueOverlay) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.rvMetrics = rvMetrics;
    this.toolbar = toolbar;
    this.xiaoyueOverlay = xiaoyueOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActMeasureReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @Contract("_, _, _ -> new")
  public static IotScaleActMeasureReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand, so passing true for attachToParent requires a non-null parent.
    @NonNull View root = inflater.inflate(R.layout.iot_scale_act_measure_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActMeasureReportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order bottom_bar, rv_metrics, toolbar, xiaoyue_overlay, and the first
    // miss leaves id set to that entry.
    missingId: {
      id = R.id.bottom_bar;
      View bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      // The nested binding is built before the remaining ids are checked, so it is created even
      // when a later lookup then fails and bind throws.
      IotScaleLayoutMeasureReportBottomBarBinding bindingBottomBar = IotScaleLayoutMeasureReportBottomBarBinding.bind(bottomBar);

      id = R.id.rv_metrics;
      RecyclerView rvMetrics = ViewBindings.findChildViewById(rootView, id);
      if (rvMetrics == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.xiaoyue_overlay;
      XiaoyueAssistantOverlayView xiaoyueOverlay = ViewBindings.findChildViewById(rootView, id);
      if (xiaoyueOverlay == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new IotScaleActMeasureReportBinding((FrameLayout) rootView, bindingBottomBar, rvMetrics,
          toolbar, xiaoyueOverlay);
    }
    // getResourceName turns the int id into its full resource name, which is appended to the
    // message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
