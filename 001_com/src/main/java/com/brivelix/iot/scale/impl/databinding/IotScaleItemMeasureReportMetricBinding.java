/*
 * Binds one report metric row to typed fields: a FrameLayout root with children for a section
 * header, a range bar with a pointer and two end texts, and the metric's title, value, label and
 * normal range. inflate builds the tree from R.layout.iot_scale_item_measure_report_metric and
 * passes its root to bind, the only caller of the private constructor. bind resolves fifteen
 * children by id in a fixed order and stops at the first absent one. The root appears twice on
 * each instance, as rootView behind getRoot and as the public metricRowRoot field, and both are
 * the same object.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleItemMeasureReportMetricBinding implements ViewBinding {
  /**
   * Same object as metricRowRoot; both come from the single rootView given to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivLabelDirection;

  @NonNull
  public final ImageView ivRangePointer;

  @NonNull
  public final ImageView ivSectionToggle;

  @NonNull
  public final ConstraintLayout layoutMetricContent;

  @NonNull
  public final FrameLayout layoutRangeBar;

  @NonNull
  public final LinearLayout layoutSectionHeader;

  /**
   * Not looked up by id: bind assigns the root itself here, so this field can never be the missing
   * view, and changes made through it affect the whole row.
   */
  @NonNull
  public final FrameLayout metricRowRoot;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvNormalRange;

  @NonNull
  public final TextView tvRangeLeft;

  @NonNull
  public final TextView tvRangeRight;

  @NonNull
  public final TextView tvSectionCount;

  @NonNull
  public final TextView tvSectionTitle;

  @NonNull
  public final TextView tvSectionToggle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  /**
   * Receives children that bind has already checked for null. The argument order must match the
   * call in bind because neighbouring parameters share a type, such as the nine TextViews, and a
   * swapped pair would still compile.
   */
  private IotScaleItemMeasureReportMetricBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivLabelDirection, @NonNull ImageView ivRangePointer,
      @NonNull ImageView ivSectionToggle, @NonNull ConstraintLayout layoutMetricContent,
      @NonNull FrameLayout layoutRangeBar, @NonNull LinearLayout layoutSectionHeader,
      @NonNull FrameLayout metricRowRoot, @NonNull TextView tvLabel,
      @NonNull TextView tvNormalRange, @NonNull TextView tvRangeLeft,
      @NonNull TextView tvRangeRight, @NonNull TextView tvSectionCount,
      @NonNull TextView tvSectionTitle, @NonNull TextView tvSectionToggle,
      @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.ivLabelDirection = ivLabelDirection;
    this.ivRangePointer = ivRangePointer;
    this.ivSectionToggle = ivSectionToggle;
    this.layoutMetricContent = layoutMetricContent;
    this.layoutRangeBar = layoutRangeBar;
    this.layoutSectionHeader = layoutSectionHeader;
    this.metricRowRoot = metricRowRoot;
    this.tvLabel = tvLabel;
    this.tvNormalRange = tvNormalRange;
    this.tvRangeLeft = tvRangeLeft;
    this.tvRangeRight = tvRangeRight;
    this.tvSectionCount = tvSectionCount;
    this.tvSectionTitle = tvSectionTitle;
    this.tvSectionToggle = tvSectionToggle;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleItemMeasureReportMetricBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleItemMeasureReportMetricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns this row's FrameLayout; attaching, if
    // requested, happens through addView below.
    View root = inflater.inflate(R.layout.iot_scale_item_measure_report_metric, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleItemMeasureReportMetricBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The lookup order decides which id is reported: with tv_label and tv_value both absent, id
    // still holds R.id.tv_label when the break happens.
    missingId: {
      id = R.id.iv_label_direction;
      ImageView ivLabelDirection = ViewBindings.findChildViewById(rootView, id);
      if (ivLabelDirection == null) {
        break missingId;
      }

      id = R.id.iv_range_pointer;
      ImageView ivRangePointer = ViewBindings.findChildViewById(rootView, id);
      if (ivRangePointer == null) {
        break missingId;
      }

      id = R.id.iv_section_toggle;
      ImageView ivSectionToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivSectionToggle == null) {
        break missingId;
      }

      id = R.id.layout_metric_content;
      ConstraintLayout layoutMetricContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutMetricContent == null) {
        break missingId;
      }

      id = R.id.layout_range_bar;
      FrameLayout layoutRangeBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutRangeBar == null) {
        break missingId;
      }

      id = R.id.layout_section_header;
      LinearLayout layoutSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutSectionHeader == null) {
        break missingId;
      }

      // This cast runs before the remaining lookups, so a root that is not a FrameLayout throws
      // ClassCastException even when a later child would also have been missing.
      FrameLayout metricRowRoot = (FrameLayout) rootView;

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tv_normal_range;
      TextView tvNormalRange = ViewBindings.findChildViewById(rootView, id);
      if (tvNormalRange == null) {
        break missingId;
      }

      id = R.id.tv_range_left;
      TextView tvRangeLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeLeft == null) {
        break missingId;
      }

      id = R.id.tv_range_right;
      TextView tvRangeRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRangeRight == null) {
        break missingId;
      }

      id = R.id.tv_section_count;
      TextView tvSectionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionCount == null) {
        break missingId;
      }

      id = R.id.tv_section_title;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      id = R.id.tv_section_toggle;
      TextView tvSectionToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionToggle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      // This second cast of rootView repeats the one done for metricRowRoot and cannot fail once
      // that one has passed.
      return new IotScaleItemMeasureReportMetricBinding((FrameLayout) rootView, ivLabelDirection,
          ivRangePointer, ivSectionToggle, layoutMetricContent, layoutRangeBar, layoutSectionHeader,
          metricRowRoot, tvLabel, tvNormalRange, tvRangeLeft, tvRangeRight, tvSectionCount,
          tvSectionTitle, tvSectionToggle, tvTitle, tvValue);
    }
    // Reached only through a break, so id holds the lookup that returned null; getResourceName
    // turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
