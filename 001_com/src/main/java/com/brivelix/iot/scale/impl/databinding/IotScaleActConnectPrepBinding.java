/*
 * Holds the seven required views of the iot_scale_act_connect_prep layout: a confirm button, a
 * scale illustration, a card frame, a toolbar and device-name, hint and title text. inflate builds
 * the tree without attaching it, optionally adds it to a parent, then calls bind. bind resolves
 * each id in a fixed order and either builds the binding or throws for the first missing view. All
 * fields are final and set only by the private constructor, so every instance holds all seven
 * views.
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

public final class IotScaleActConnectPrepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnStepConfirm;

  @NonNull
  public final ImageView ivScaleIllustration;

  /**
   * The view with id scale_card must be a FrameLayout or a subclass; otherwise assigning the
   * lookup result in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout scaleCard;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTitle;

  private IotScaleActConnectPrepBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnStepConfirm, @NonNull ImageView ivScaleIllustration,
      @NonNull FrameLayout scaleCard, @NonNull Toolbar toolbar, @NonNull TextView tvDeviceName,
      @NonNull TextView tvHint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnStepConfirm = btnStepConfirm;
    this.ivScaleIllustration = ivScaleIllustration;
    this.scaleCard = scaleCard;
    this.toolbar = toolbar;
    this.tvDeviceName = tvDeviceName;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleActConnectPrepBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no parent-derived layout
    // params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleActConnectPrepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets parent supply layout params while still returning the
    // layout's own root, which bind later casts to LinearLayout; the addView step below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.iot_scale_act_connect_prep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleActConnectPrepBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first null; for example, if tv_hint is absent,
    // btn_step_confirm through tv_device_name resolve, id is left at R.id.tv_hint, and
    // getResourceName turns it into the full resource name used in the message.
    missingId: {
      id = R.id.btn_step_confirm;
      TextView btnStepConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnStepConfirm == null) {
        break missingId;
      }

      id = R.id.iv_scale_illustration;
      ImageView ivScaleIllustration = ViewBindings.findChildViewById(rootView, id);
      if (ivScaleIllustration == null) {
        break missingId;
      }

      id = R.id.scale_card;
      FrameLayout scaleCard = ViewBindings.findChildViewById(rootView, id);
      if (scaleCard == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here, after every child lookup has already succeeded.
      return new IotScaleActConnectPrepBinding((LinearLayout) rootView, btnStepConfirm,
          ivScaleIllustration, scaleCard, toolbar, tvDeviceName, tvHint, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
