/*
 * Maps the weighing screen layout onto eleven public final fields: a content FrameLayout, a hero
 * FrameLayout, three state images, a weight row, a Toolbar and four TextViews under a LinearLayout
 * root. Both inflate overloads delegate to bind, which looks up every id in a fixed order and
 * throws naming the first one absent. All three state images are bound at once, so the layout must
 * contain each of them, whichever one is shown.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

import org.jetbrains.annotations.Contract;

public final class IotScaleActWeighingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found through findChildViewById under this module's content id, so it is a view inside this
   * layout's root.
   */
  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ImageView ivMeasuring;

  @NonNull
  public final ImageView ivReportGenerating;

  @NonNull
  public final ImageView ivWait;

  @NonNull
  public final FrameLayout layoutHero;

  @NonNull
  public final LinearLayout layoutWeight;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvStateTitle;

  /**
   * The unit and the numeric weight are separate TextViews, so the value and its unit are set on
   * two views.
   */
  @NonNull
  public final TextView tvWeightUnit;

  @NonNull
  public final TextView tvWeightValue;

  /**
   * Private, so bind is the only way to get an instance, and only after all eleven lookups
   * succeed.
   */
  private IotScaleActWeighingBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout content,
      @NonNull ImageView ivMeasuring, @NonNull ImageView ivReportGenerating,
      @NonNull ImageView ivWait, @NonNull FrameLayout layoutHero, @NonNull LinearLayout layoutWeight,
      @NonNull Toolbar toolbar, @NonNull TextView tvHint, @NonNull TextView tvStateTitle,
      @NonNull TextView tvWeightUnit, @NonNull TextView tvWeightValue) {
    this.rootView = rootView;
    this.content = content;
    this.ivMeasuring = ivMeasuring;
    this.ivReportGenerating = ivReportGenerating;
    this.ivWait = ivWait;
    this.layoutHero = layoutHero;
    this.layoutWeight = layoutWeight;
    this.toolbar = toolbar;
    this.tvHint = tvHint;
    this.tvStateTitle = tvStateTitle;
    this.tvWeightUnit = tvWeightUnit;
    this.tvWeightValue = tvWeightValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActWeighingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @Contract("_, _, _ -> new")
  public static IotScaleActWeighingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand after inflation, so a true attachToParent requires a non-null
    // parent.
    @NonNull View root = inflater.inflate(R.layout.iot_scale_act_weighing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActWeighingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order content, iv_measuring, iv_report_generating, iv_wait, layout_hero,
    // layout_weight, toolbar, tv_hint, tv_state_title, tv_weight_unit, tv_weight_value. For
    // example, if iv_wait is the only one missing, the first three succeed and the break leaves id
    // at iv_wait.
    missingId: {
      id = R.id.content;
      // The generic lookup is cast by this assignment, so a view of the wrong class throws
      // ClassCastException rather than breaking out.
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.iv_measuring;
      ImageView ivMeasuring = ViewBindings.findChildViewById(rootView, id);
      if (ivMeasuring == null) {
        break missingId;
      }

      id = R.id.iv_report_generating;
      ImageView ivReportGenerating = ViewBindings.findChildViewById(rootView, id);
      if (ivReportGenerating == null) {
        break missingId;
      }

      id = R.id.iv_wait;
      ImageView ivWait = ViewBindings.findChildViewById(rootView, id);
      if (ivWait == null) {
        break missingId;
      }

      id = R.id.layout_hero;
      FrameLayout layoutHero = ViewBindings.findChildViewById(rootView, id);
      if (layoutHero == null) {
        break missingId;
      }

      id = R.id.layout_weight;
      LinearLayout layoutWeight = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeight == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_state_title;
      TextView tvStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStateTitle == null) {
        break missingId;
      }

      id = R.id.tv_weight_unit;
      TextView tvWeightUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightUnit == null) {
        break missingId;
      }

      id = R.id.tv_weight_value;
      TextView tvWeightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new IotScaleActWeighingBinding((LinearLayout) rootView, content, ivMeasuring,
          ivReportGenerating, ivWait, layoutHero, layoutWeight, toolbar, tvHint, tvStateTitle,
          tvWeightUnit, tvWeightValue);
    }
    // Converts the stored id into its full resource name so the message identifies the missing
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
