/*
 * Wraps a LinearLayout row with date, summary and divider children in typed fields, resolved once
 * rather than on each use. inflate builds the tree from
 * R.layout.iot_scale_item_measure_history_record and always ends in bind. The constructor is
 * private and only bind calls it. Children are checked in the order date, summary, divider, so
 * when several are missing the exception names the earliest one.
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

public final class IotScaleItemMeasureHistoryRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final View viewDivider;

  private IotScaleItemMeasureHistoryRecordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDate, @NonNull TextView tvSummary, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvSummary = tvSummary;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleItemMeasureHistoryRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleItemMeasureHistoryRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this call returns the row itself; attaching happens through
    // addView.
    View root = inflater.inflate(R.layout.iot_scale_item_measure_history_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleItemMeasureHistoryRecordBinding bind(@NonNull View rootView) {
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

      id = R.id.view_divider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // This cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException, and it does so only after all three child lookups have succeeded.
      return new IotScaleItemMeasureHistoryRecordBinding((LinearLayout) rootView, tvDate, tvSummary,
          viewDivider);
    }
    // Reached only through a break, so id holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
