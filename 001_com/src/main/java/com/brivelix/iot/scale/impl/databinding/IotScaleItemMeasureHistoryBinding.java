/*
 * Binds a LinearLayout history row with a date, a summary, a report text and a divider to typed
 * fields, so callers reach them without repeated id lookups. Both inflate overloads build the tree
 * from R.layout.iot_scale_item_measure_history and hand the root to bind. The constructor is
 * private and only bind calls it. bind checks the four children in a fixed order and throws a
 * NullPointerException naming the first absent id.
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

public final class IotScaleItemMeasureHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvViewReport;

  @NonNull
  public final View viewDivider;

  private IotScaleItemMeasureHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDate,
      @NonNull TextView tvSummary, @NonNull TextView tvViewReport, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvSummary = tvSummary;
    this.tvViewReport = tvViewReport;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleItemMeasureHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleItemMeasureHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the row itself, not the parent; any attaching
    // is left to the addView below.
    View root = inflater.inflate(R.layout.iot_scale_item_measure_history, parent, false);
    // With attachToParent true and a null parent, this addView throws NullPointerException, so
    // attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleItemMeasureHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tv_view_report;
      TextView tvViewReport = ViewBindings.findChildViewById(rootView, id);
      if (tvViewReport == null) {
        break missingId;
      }

      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      return new IotScaleItemMeasureHistoryBinding((LinearLayout) rootView, tvDate, tvSummary,
          tvViewReport, viewDivider);
    }
    // getResourceName turns the int id into a readable resource name; for example, with only
    // tv_summary absent, the message names tv_summary.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
