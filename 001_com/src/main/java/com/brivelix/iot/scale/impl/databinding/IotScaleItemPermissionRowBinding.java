/*
 * Gives typed access to a LinearLayout permission row with an icon container, an icon, a status
 * check image and action, subtitle and title texts. inflate builds the tree from
 * R.layout.iot_scale_item_permission_row and routes its root into bind. The constructor is private
 * and only bind calls it. bind resolves the six children in a fixed order and throws a
 * NullPointerException naming the first id with no match, so every instance it returns has all
 * fields set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleItemPermissionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivStatusCheck;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private IotScaleItemPermissionRowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout iconContainer, @NonNull ImageView ivIcon,
      @NonNull ImageView ivStatusCheck, @NonNull TextView tvAction, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.ivIcon = ivIcon;
    this.ivStatusCheck = ivStatusCheck;
    this.tvAction = tvAction;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleItemPermissionRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the row comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleItemPermissionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns this row. The parent, when given, is attached
    // through the addView that follows, which throws NullPointerException if attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.iot_scale_item_permission_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleItemPermissionRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // A lookup that returns null jumps straight past the end of this block. For example, with
    // icon_container present and iv_icon missing, id is R.id.iv_icon when the break happens.
    missingId: {
      id = R.id.icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_status_check;
      ImageView ivStatusCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivStatusCheck == null) {
        break missingId;
      }

      id = R.id.tv_action;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Needs the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all six lookups have passed.
      return new IotScaleItemPermissionRowBinding((LinearLayout) rootView, iconContainer, ivIcon,
          ivStatusCheck, tvAction, tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
