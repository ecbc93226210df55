/*
 * Binds the recent-measure card to typed fields. The card is a LinearLayout holding six text
 * views: BMI value, body fat value and unit, time, and weight value and unit. Both inflate
 * overloads inflate the layout and pass the root to bind. bind looks up the six ids in a fixed
 * order and constructs the binding only if all of them are present. No text is written here;
 * callers fill the views through the public fields.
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

public final class IotScaleLayoutMeasureRecentCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvRecentBmiValue;

  @NonNull
  public final TextView tvRecentBodyFatUnit;

  @NonNull
  public final TextView tvRecentBodyFatValue;

  @NonNull
  public final TextView tvRecentTime;

  @NonNull
  public final TextView tvRecentWeightUnit;

  @NonNull
  public final TextView tvRecentWeightValue;

  /**
   * Private, so every instance comes from bind with all six text views already found.
   */
  private IotScaleLayoutMeasureRecentCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvRecentBmiValue, @NonNull TextView tvRecentBodyFatUnit,
      @NonNull TextView tvRecentBodyFatValue, @NonNull TextView tvRecentTime,
      @NonNull TextView tvRecentWeightUnit, @NonNull TextView tvRecentWeightValue) {
    this.rootView = rootView;
    this.tvRecentBmiValue = tvRecentBmiValue;
    this.tvRecentBodyFatUnit = tvRecentBodyFatUnit;
    this.tvRecentBodyFatValue = tvRecentBodyFatValue;
    this.tvRecentTime = tvRecentTime;
    this.tvRecentWeightUnit = tvRecentWeightUnit;
    this.tvRecentWeightValue = tvRecentWeightValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutMeasureRecentCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutMeasureRecentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the root rather than the parent; addView then
    // attaches it when asked. That path needs a non-null parent.
    View root = inflater.inflate(R.layout.iot_scale_layout_measure_recent_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutMeasureRecentCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tv_recent_bmi_value;
      // findChildViewById is generic, so the cast to TextView happens at this assignment. A view
      // with this id that is not a TextView throws ClassCastException here rather than yielding
      // null.
      TextView tvRecentBmiValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentBmiValue == null) {
        break missingId;
      }

      id = R.id.tv_recent_body_fat_unit;
      TextView tvRecentBodyFatUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentBodyFatUnit == null) {
        break missingId;
      }

      id = R.id.tv_recent_body_fat_value;
      TextView tvRecentBodyFatValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentBodyFatValue == null) {
        break missingId;
      }

      id = R.id.tv_recent_time;
      TextView tvRecentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentTime == null) {
        break missingId;
      }

      id = R.id.tv_recent_weight_unit;
      TextView tvRecentWeightUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentWeightUnit == null) {
        break missingId;
      }

      id = R.id.tv_recent_weight_value;
      TextView tvRecentWeightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentWeightValue == null) {
        break missingId;
      }

      // Needs a LinearLayout root; any other root type throws ClassCastException at this cast.
      return new IotScaleLayoutMeasureRecentCardBinding((LinearLayout) rootView, tvRecentBmiValue,
          tvRecentBodyFatUnit, tvRecentBodyFatValue, tvRecentTime, tvRecentWeightUnit,
          tvRecentWeightValue);
    }
    // Example: with tv_recent_time missing but the first three ids present, id holds
    // R.id.tv_recent_time, and the message ends with id/tv_recent_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
