/*
 * Wraps the inflated smart-device item layout, a FrameLayout root holding an image and two text
 * views, so callers reach those children without repeated lookups. Either inflate overload
 * inflates the layout and hands the root to bind. bind resolves each child by ID in a fixed order
 * and builds an instance only when all three are found. The instance keeps its references
 * unchanged and exposes the root through getRoot.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ItemUserMineSmartDeviceBinding implements ViewBinding {
  /**
   * This is the same object bind received, and the cast in bind means the layout's root must be a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView mineDeviceImage;

  @NonNull
  public final TextView mineDeviceName;

  @NonNull
  public final TextView mineDeviceStatus;

  private ItemUserMineSmartDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView mineDeviceImage, @NonNull TextView mineDeviceName,
      @NonNull TextView mineDeviceStatus) {
    this.rootView = rootView;
    this.mineDeviceImage = mineDeviceImage;
    this.mineDeviceName = mineDeviceName;
    this.mineDeviceStatus = mineDeviceStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineSmartDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineSmartDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout params; attaching is done by
    // hand below, which means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_user_mine_smart_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserMineSmartDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first view
    // that was not found.
    missingId: {
      id = R.id.mine_device_image;
      ImageView mineDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (mineDeviceImage == null) {
        break missingId;
      }

      id = R.id.mine_device_name;
      TextView mineDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (mineDeviceName == null) {
        break missingId;
      }

      id = R.id.mine_device_status;
      TextView mineDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (mineDeviceStatus == null) {
        break missingId;
      }

      return new ItemUserMineSmartDeviceBinding((FrameLayout) rootView, mineDeviceImage,
          mineDeviceName, mineDeviceStatus);
    }
    // For example, if only the status view is missing, id is R.id.mine_device_status and the
    // message ends with its resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
