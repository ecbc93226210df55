/*
 * Binds the measure-other card layout to typed fields, so callers reach its four setting rows
 * without repeated lookups. The root is a LinearLayout that holds age, device, gender and height
 * rows. Either inflate overload inflates the layout and hands the root to bind. bind looks up the
 * rows in that order, wraps each one in its own row binding, and then builds the instance. If any
 * of the four ids is absent, bind throws instead of returning a partial binding, so once
 * construction succeeds every field is non-null.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleLayoutMeasureOtherCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IotScaleItemMeasureSettingRowBinding rowSettingAge;

  @NonNull
  public final IotScaleItemMeasureSettingRowBinding rowSettingDevice;

  @NonNull
  public final IotScaleItemMeasureSettingRowBinding rowSettingGender;

  @NonNull
  public final IotScaleItemMeasureSettingRowBinding rowSettingHeight;

  /**
   * Private, so instances come only from bind, after all four rows have been found and wrapped.
   */
  private IotScaleLayoutMeasureOtherCardBinding(@NonNull LinearLayout rootView,
      @NonNull IotScaleItemMeasureSettingRowBinding rowSettingAge,
      @NonNull IotScaleItemMeasureSettingRowBinding rowSettingDevice,
      @NonNull IotScaleItemMeasureSettingRowBinding rowSettingGender,
      @NonNull IotScaleItemMeasureSettingRowBinding rowSettingHeight) {
    this.rootView = rootView;
    this.rowSettingAge = rowSettingAge;
    this.rowSettingDevice = rowSettingDevice;
    this.rowSettingGender = rowSettingGender;
    this.rowSettingHeight = rowSettingHeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IotScaleLayoutMeasureOtherCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is inflated without layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleLayoutMeasureOtherCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach set to false. The root still gets the parent's layout
    // params, but the call returns the root itself rather than the parent, which is what bind
    // needs. Attaching is then done by hand, so a true attachToParent needs a non-null parent or
    // addView throws.
    View root = inflater.inflate(R.layout.iot_scale_layout_measure_other_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleLayoutMeasureOtherCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.row_setting_age;
      View rowSettingAge = ViewBindings.findChildViewById(rootView, id);
      if (rowSettingAge == null) {
        break missingId;
      }
      // Each row is wrapped as soon as it is found, so an exception from the nested row bind is
      // raised before the later rows are searched.
      IotScaleItemMeasureSettingRowBinding binding_rowSettingAge = IotScaleItemMeasureSettingRowBinding.bind(rowSettingAge);

      id = R.id.row_setting_device;
      View rowSettingDevice = ViewBindings.findChildViewById(rootView, id);
      if (rowSettingDevice == null) {
        break missingId;
      }
      IotScaleItemMeasureSettingRowBinding binding_rowSettingDevice = IotScaleItemMeasureSettingRowBinding.bind(rowSettingDevice);

      id = R.id.row_setting_gender;
      View rowSettingGender = ViewBindings.findChildViewById(rootView, id);
      if (rowSettingGender == null) {
        break missingId;
      }
      IotScaleItemMeasureSettingRowBinding binding_rowSettingGender = IotScaleItemMeasureSettingRowBinding.bind(rowSettingGender);

      id = R.id.row_setting_height;
      View rowSettingHeight = ViewBindings.findChildViewById(rootView, id);
      if (rowSettingHeight == null) {
        break missingId;
      }
      IotScaleItemMeasureSettingRowBinding binding_rowSettingHeight = IotScaleItemMeasureSettingRowBinding.bind(rowSettingHeight);

      // The cast needs the layout's root to be a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new IotScaleLayoutMeasureOtherCardBinding((LinearLayout) rootView, binding_rowSettingAge,
          binding_rowSettingDevice, binding_rowSettingGender, binding_rowSettingHeight);
    }
    // Example: if row_setting_gender is absent, id still holds R.id.row_setting_gender, and the
    // message ends with id/row_setting_gender. If several rows are absent, only the first in
    // search order is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
