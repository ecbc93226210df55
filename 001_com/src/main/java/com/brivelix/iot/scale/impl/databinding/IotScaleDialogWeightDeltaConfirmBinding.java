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

/**
 * Holds typed references into iot_scale_dialog_weight_delta_confirm; its root must be a LinearLayout.
 */
public final class IotScaleDialogWeightDeltaConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnDiscard;

  @NonNull
  public final TextView tvCurrentWeight;

  @NonNull
  public final TextView tvDelta;

  @NonNull
  public final TextView tvLastWeight;

  private IotScaleDialogWeightDeltaConfirmBinding(@NonNull LinearLayout rootView, @NonNull TextView btnConfirm, @NonNull TextView btnDiscard, @NonNull TextView tvCurrentWeight, @NonNull TextView tvDelta, @NonNull TextView tvLastWeight) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnDiscard = btnDiscard;
    this.tvCurrentWeight = tvCurrentWeight;
    this.tvDelta = tvDelta;
    this.tvLastWeight = tvLastWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleDialogWeightDeltaConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleDialogWeightDeltaConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iot_scale_dialog_weight_delta_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleDialogWeightDeltaConfirmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_discard;
      TextView btnDiscard = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscard == null) {
        break missingId;
      }

      id = R.id.tv_current_weight;
      TextView tvCurrentWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentWeight == null) {
        break missingId;
      }

      id = R.id.tv_delta;
      TextView tvDelta = ViewBindings.findChildViewById(rootView, id);
      if (tvDelta == null) {
        break missingId;
      }

      id = R.id.tv_last_weight;
      TextView tvLastWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvLastWeight == null) {
        break missingId;
      }

      return new IotScaleDialogWeightDeltaConfirmBinding((LinearLayout) rootView, btnConfirm, btnDiscard, tvCurrentWeight, tvDelta, tvLastWeight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
