/*
 * Binds the iot_scale_act_device_manage layout: a LinearLayout root with a toolbar and three rows
 * for device help, device name and unbinding. Each row is found by id as a plain View and passed
 * to IotScaleItemDeviceManageRowBinding.bind. The screen therefore exposes nested row bindings
 * rather than raw views. inflate builds and optionally attaches the tree, then bind either returns
 * a complete binding or throws naming the first missing id.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleActDeviceManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All three row fields share one binding type, so a row's inner widgets are reached through the
   * field for that row, such as rowUnbindDevice's own fields.
   */
  @NonNull
  public final IotScaleItemDeviceManageRowBinding rowDeviceHelp;

  @NonNull
  public final IotScaleItemDeviceManageRowBinding rowDeviceName;

  @NonNull
  public final IotScaleItemDeviceManageRowBinding rowUnbindDevice;

  @NonNull
  public final Toolbar toolbar;

  private IotScaleActDeviceManageBinding(@NonNull LinearLayout rootView,
      @NonNull IotScaleItemDeviceManageRowBinding rowDeviceHelp,
      @NonNull IotScaleItemDeviceManageRowBinding rowDeviceName,
      @NonNull IotScaleItemDeviceManageRowBinding rowUnbindDevice, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.rowDeviceHelp = rowDeviceHelp;
    this.rowDeviceName = rowDeviceName;
    this.rowUnbindDevice = rowUnbindDevice;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleActDeviceManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleActDeviceManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the returned view is the layout root, not parent, which the
    // LinearLayout cast in bind relies on; a true flag needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.iot_scale_act_device_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleActDeviceManageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A row's id is checked for null before its nested bind runs. For example, if row_device_name
    // is absent, the help row's binding has already been built and is discarded, and id is left at
    // R.id.row_device_name for the message. An exception thrown inside a nested bind call does not
    // pass through this block's message at all.
    missingId: {
      id = R.id.row_device_help;
      View rowDeviceHelp = ViewBindings.findChildViewById(rootView, id);
      if (rowDeviceHelp == null) {
        break missingId;
      }
      IotScaleItemDeviceManageRowBinding binding_rowDeviceHelp = IotScaleItemDeviceManageRowBinding.bind(rowDeviceHelp);

      id = R.id.row_device_name;
      View rowDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (rowDeviceName == null) {
        break missingId;
      }
      IotScaleItemDeviceManageRowBinding binding_rowDeviceName = IotScaleItemDeviceManageRowBinding.bind(rowDeviceName);

      id = R.id.row_unbind_device;
      View rowUnbindDevice = ViewBindings.findChildViewById(rootView, id);
      if (rowUnbindDevice == null) {
        break missingId;
      }
      IotScaleItemDeviceManageRowBinding binding_rowUnbindDevice = IotScaleItemDeviceManageRowBinding.bind(rowUnbindDevice);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and runs only once all four lookups have succeeded.
      return new IotScaleActDeviceManageBinding((LinearLayout) rootView, binding_rowDeviceHelp,
          binding_rowDeviceName, binding_rowUnbindDevice, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
