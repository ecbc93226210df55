/*
 * Wraps the views of the iot_scale_act_bind_success layout, a LinearLayout root holding a start
 * button, a success image and a toolbar. Both inflate overloads build the view tree and pass its
 * root to bind, which looks up each required child by id and either returns a binding holding all
 * three or throws naming the first id it could not find.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleActBindSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnStart;

  @NonNull
  public final ImageView ivSuccess;

  @NonNull
  public final Toolbar toolbar;

  private IotScaleActBindSuccessBinding(@NonNull LinearLayout rootView, @NonNull TextView btnStart,
      @NonNull ImageView ivSuccess, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.ivSuccess = ivSuccess;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleActBindSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleActBindSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the call return the layout's own root rather than
    // the parent, so bind receives the LinearLayout, while a non-null parent still supplies layout
    // params. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.iot_scale_act_bind_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleActBindSuccessBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so after a break it still holds the failing id; for
    // example, with no toolbar in the layout the block exits with id equal to R.id.toolbar, and
    // the message names that resource.
    missingId: {
      id = R.id.btn_start;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.iv_success;
      ImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccess == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new IotScaleActBindSuccessBinding((LinearLayout) rootView, btnStart, ivSuccess,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
