/*
 * Binds the device scan screen layout: a rescan button, a scan-failed sub-layout wrapped in its
 * own binding, a scanning frame and container, a device RecyclerView, a toolbar, three text views
 * and a ScaleScanRippleView. inflate creates the tree, optionally attaches it, then passes the
 * root to bind. bind resolves ten ids in a fixed order, building the nested failed-state binding
 * as soon as its view is found. It either returns a binding holding every view or throws naming
 * the first id that was absent.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;
import com.brivelix.iot.scale.impl.ui.view.ScaleScanRippleView;

public final class IotScaleActDeviceScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnRescanPrimary;

  /**
   * Nested binding for the included failed-state layout; its inner widgets are reached through
   * this field rather than through this class.
   */
  @NonNull
  public final IotScaleLayoutScanFailedBinding layoutScanFailed;

  @NonNull
  public final FrameLayout layoutScanHeroScanning;

  @NonNull
  public final LinearLayout layoutScanning;

  /**
   * Nothing in this class sets an adapter or layout manager on the list; that is left to whoever
   * uses the binding.
   */
  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDiscoveredTitle;

  @NonNull
  public final TextView tvScanHint;

  @NonNull
  public final TextView tvScanStatus;

  /**
   * The view with id view_scan_ripple must be a ScaleScanRippleView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ScaleScanRippleView viewScanRipple;

  private IotScaleActDeviceScanBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnRescanPrimary, @NonNull IotScaleLayoutScanFailedBinding layoutScanFailed,
      @NonNull FrameLayout layoutScanHeroScanning, @NonNull LinearLayout layoutScanning,
      @NonNull RecyclerView rvDevices, @NonNull Toolbar toolbar,
      @NonNull TextView tvDiscoveredTitle, @NonNull TextView tvScanHint,
      @NonNull TextView tvScanStatus, @NonNull ScaleScanRippleView viewScanRipple) {
    this.rootView = rootView;
    this.btnRescanPrimary = btnRescanPrimary;
    this.layoutScanFailed = layoutScanFailed;
    this.layoutScanHeroScanning = layoutScanHeroScanning;
    this.layoutScanning = layoutScanning;
    this.rvDevices = rvDevices;
    this.toolbar = toolbar;
    this.tvDiscoveredTitle = tvDiscoveredTitle;
    this.tvScanHint = tvScanHint;
    this.tvScanStatus = tvScanStatus;
    this.viewScanRipple = viewScanRipple;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The one-argument form inflates without a parent, so the root gets no parent-derived layout
   * params.
   */
  @NonNull
  public static IotScaleActDeviceScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleActDeviceScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout's own root rather than parent, which bind
    // casts to LinearLayout; addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.iot_scale_act_device_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleActDeviceScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order; id is updated before each one, so a null leaves it at the
    // failing view. For example, if rv_devices is absent, the first four views resolve, the block
    // exits with id equal to R.id.rv_devices, and the thrown message carries that resource name.
    missingId: {
      id = R.id.btn_rescan_primary;
      TextView btnRescanPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnRescanPrimary == null) {
        break missingId;
      }

      id = R.id.layout_scan_failed;
      View layoutScanFailed = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanFailed == null) {
        break missingId;
      }
      // The nested bind runs right after its view is found, before the remaining lookups, so a
      // later missing id discards the already-built failed-state binding.
      IotScaleLayoutScanFailedBinding binding_layoutScanFailed = IotScaleLayoutScanFailedBinding.bind(layoutScanFailed);

      id = R.id.layout_scan_hero_scanning;
      FrameLayout layoutScanHeroScanning = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanHeroScanning == null) {
        break missingId;
      }

      id = R.id.layout_scanning;
      LinearLayout layoutScanning = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanning == null) {
        break missingId;
      }

      id = R.id.rv_devices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_discovered_title;
      TextView tvDiscoveredTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveredTitle == null) {
        break missingId;
      }

      id = R.id.tv_scan_hint;
      TextView tvScanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvScanHint == null) {
        break missingId;
      }

      id = R.id.tv_scan_status;
      TextView tvScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvScanStatus == null) {
        break missingId;
      }

      id = R.id.view_scan_ripple;
      ScaleScanRippleView viewScanRipple = ViewBindings.findChildViewById(rootView, id);
      if (viewScanRipple == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; it runs only after all ten lookups
      // succeed.
      return new IotScaleActDeviceScanBinding((LinearLayout) rootView, btnRescanPrimary,
          binding_layoutScanFailed, layoutScanHeroScanning, layoutScanning, rvDevices, toolbar,
          tvDiscoveredTitle, tvScanHint, tvScanStatus, viewScanRipple);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
