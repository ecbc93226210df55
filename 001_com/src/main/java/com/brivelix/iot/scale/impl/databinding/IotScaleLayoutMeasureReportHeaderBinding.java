/*
 * Binds the measure report header to typed fields. Its LinearLayout root holds a body summary
 * card, a weight bar card, a body figure image, hero text views for BMI, body fat and health
 * score, and an included weight bar layout. inflate passes the root to bind, which looks up twelve
 * ids in declaration order. The last id, weight_bar, goes to
 * IotScaleLayoutReportWeightBarBinding.bind, so that layout's own four children are checked as
 * well. A missing id at either level throws a NullPointerException naming that id, so a
 * constructed header has every nested field set.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleLayoutMeasureReportHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardBodySummary;

  /**
   * A separate LinearLayout from the weightBar include; bind needs both card_weight_bar and
   * weight_bar to exist.
   */
  @NonNull
  public final LinearLayout cardWeightBar;

  @NonNull
  public final ImageView ivBodyFigure;

  @NonNull
  public final TextView tvHeroBmiLabel;

  @NonNull
  public final TextView tvHeroBmiRange;

  @NonNull
  public final TextView tvHeroBmiValue;

  @NonNull
  public final TextView tvHeroBodyFatLabel;

  @NonNull
  public final TextView tvHeroBodyFatRange;

  @NonNull
  public final TextView tvHeroBodyFatUnit;

  @NonNull
  public final TextView tvHeroBodyFatValue;

  @NonNull
  public final TextView tvHeroHealthScore;

  /**
   * Holds a nested binding, not a view; its getRoot gives the included LinearLayout, and its
   * fields give the bar parts.
   */
  @NonNull
  public final IotScaleLayoutReportWeightBarBinding weightBar;

  /**
   * Private, so instances come only from bind, after all twelve lookups and the nested bind have
   * succeeded.
   */
  private IotScaleLayoutMeasureReportHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardBodySummary, @NonNull LinearLayout cardWeightBar,
      @NonNull ImageView ivBodyFigure, @NonNull TextView tvHeroBmiLabel,
      @NonNull TextView tvHeroBmiRange, @NonNull TextView tvHeroBmiValue,
      @NonNull TextView tvHeroBodyFatLabel, @NonNull TextView tvHeroBodyFatRange,
      @NonNull TextView tvHeroBodyFatUnit, @NonNull TextView tvHeroBodyFatValue,
      @NonNull TextView tvHeroHealthScore,
      @NonNull IotScaleLayoutReportWeightBarBinding weightBar) {
    this.rootView = rootView;
    this.cardBodySummary = cardBodySummary;
    this.cardWeightBar = cardWeightBar;
    this.ivBodyFigure = ivBodyFigure;
    this.tvHeroBmiLabel = tvHeroBmiLabel;
    this.tvHeroBmiRange = tvHeroBmiRange;
    this.tvHeroBmiValue = tvHeroBmiValue;
    this.tvHeroBodyFatLabel = tvHeroBodyFatLabel;
    this.tvHeroBodyFatRange = tvHeroBodyFatRange;
    this.tvHeroBodyFatUnit = tvHeroBodyFatUnit;
    this.tvHeroBodyFatValue = tvHeroBodyFatValue;
    this.tvHeroHealthScore = tvHeroHealthScore;
    this.weightBar = weightBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutMeasureReportHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the root is returned detached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutMeasureReportHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the returned view is the root; addView attaches it afterwards when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.iot_scale_layout_measure_report_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutMeasureReportHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.card_body_summary;
      // Because findChildViewById is generic, a view with this id that is not a LinearLayout
      // throws ClassCastException here instead of counting as missing.
      LinearLayout cardBodySummary = ViewBindings.findChildViewById(rootView, id);
      if (cardBodySummary == null) {
        break missingId;
      }

      id = R.id.card_weight_bar;
      LinearLayout cardWeightBar = ViewBindings.findChildViewById(rootView, id);
      if (cardWeightBar == null) {
        break missingId;
      }

      id = R.id.iv_body_figure;
      // Same typing rule: the view with id iv_body_figure must be an ImageView, or this assignment
      // throws.
      ImageView ivBodyFigure = ViewBindings.findChildViewById(rootView, id);
      if (ivBodyFigure == null) {
        break missingId;
      }

      id = R.id.tv_hero_bmi_label;
      TextView tvHeroBmiLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroBmiLabel == null) {
        break missingId;
      }

      id = R.id.tv_hero_bmi_range;
      TextView tvHeroBmiRange = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroBmiRange == null) {
        break missingId;
      }

      id = R.id.tv_hero_bmi_value;
      TextView tvHeroBmiValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroBmiValue == null) {
        break missingId;
      }

      id = R.id.tv_hero_body_fat_label;
      TextView tvHeroBodyFatLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroBodyFatLabel == null) {
        break missingId;
      }

      id = R.id.tv_hero_body_fat_range;
      TextView tvHeroBodyFatRange = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroBodyFatRange == null) {
        break missingId;
      }

      id = R.id.tv_hero_body_fat_unit;
      TextView tvHeroBodyFatUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroBodyFatUnit == null) {
        break missingId;
      }

      id = R.id.tv_hero_body_fat_value;
      TextView tvHeroBodyFatValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroBodyFatValue == null) {
        break missingId;
      }

      id = R.id.tv_hero_health_score;
      TextView tvHeroHealthScore = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroHealthScore == null) {
        break missingId;
      }

      id = R.id.weight_bar;
      // Fetched as a plain View because it is only passed to the nested bind, which casts it to
      // LinearLayout itself.
      View weightBar = ViewBindings.findChildViewById(rootView, id);
      if (weightBar == null) {
        break missingId;
      }
      // The nested bind searches only below the weight_bar view, so layout_bar_area,
      // layout_bar_track, layout_segments and view_pointer must sit inside that include. The same
      // ids placed elsewhere in the header will not satisfy it.
      IotScaleLayoutReportWeightBarBinding binding_weightBar = IotScaleLayoutReportWeightBarBinding.bind(weightBar);

      // Needs a LinearLayout root; any other root type throws ClassCastException.
      return new IotScaleLayoutMeasureReportHeaderBinding((LinearLayout) rootView, cardBodySummary,
          cardWeightBar, ivBodyFigure, tvHeroBmiLabel, tvHeroBmiRange, tvHeroBmiValue,
          tvHeroBodyFatLabel, tvHeroBodyFatRange, tvHeroBodyFatUnit, tvHeroBodyFatValue,
          tvHeroHealthScore, binding_weightBar);
    }
    // Reached only for the header's own twelve ids. If weight_bar exists but lacks view_pointer,
    // the nested bind throws first, and its message names view_pointer rather than weight_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
