package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.brivelix.iot.scale.impl.R;

/**
 * Holds typed references into iot_scale_dialog_connect_loading; its root must be a FrameLayout.
 */
public final class IotScaleDialogConnectLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView ivConnectRingProgress;

  private IotScaleDialogConnectLoadingBinding(@NonNull FrameLayout rootView, @NonNull LottieAnimationView ivConnectRingProgress) {
    this.rootView = rootView;
    this.ivConnectRingProgress = ivConnectRingProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleDialogConnectLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleDialogConnectLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iot_scale_dialog_connect_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleDialogConnectLoadingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.iv_connect_ring_progress;
      LottieAnimationView ivConnectRingProgress = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectRingProgress == null) {
        break missingId;
      }

      return new IotScaleDialogConnectLoadingBinding((FrameLayout) rootView, ivConnectRingProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
