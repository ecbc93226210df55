/*
 * Maps the permission-preparation screen layout onto seven public final fields: a start-scan
 * TextView, a permission card, a permission RecyclerView, a Toolbar and three text views under a
 * LinearLayout root. The one-argument inflate delegates to the three-argument one, which delegates
 * to bind, so bind is the only place children are looked up and the instance is built. Lookups run
 * in a fixed order, and the first missing id aborts with a NullPointerException naming it.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

import org.jetbrains.annotations.Contract;

public final class IotScaleActPermissionPrepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so the view under btn_start_scan must be a TextView or subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView btnStartScan;

  /**
   * rvPermissions is looked up from the root, not from this card, so it resolves whether or not it
   * sits inside the card.
   */
  @NonNull
  public final LinearLayout permissionCard;

  @NonNull
  public final RecyclerView rvPermissions;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLocationNotice;

  @NonNull
  public final TextView tvPrepareSubtitle;

  @NonNull
  public final TextView tvPrepareTitle;

  private IotScaleActPermissionPrepBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnStartScan, @NonNull LinearLayout permissionCard,
      @NonNull RecyclerView rvPermissions, @NonNull Toolbar toolbar,
      @NonNull TextView tvLocationNotice, @NonNull TextView tvPrepareSubtitle,
      @NonNull TextView tvPrepareTitle) {
    this.rootView = rootView;
    this.btnStartScan = btnStartScan;
    this.permissionCard = permissionCard;
    this.rvPermissions = rvPermissions;
    this.toolbar = toolbar;
    this.tvLocationNotice = tvLocationNotice;
    this.tvPrepareSubtitle = tvPrepareSubtitle;
    this.tvPrepareTitle = tvPrepareTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActPermissionPrepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @Contract("_, _, _ -> new")
  public static IotScaleActPermissionPrepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added by hand after inflation, so a true attachToParent requires a non-null
    // parent.
    @NonNull View root = inflater.inflate(R.layout.iot_scale_act_permission_prep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActPermissionPrepBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup so that the failure path can name it. For example, if
    // only tv_location_notice is absent, the first four lookups succeed and the break leaves id at
    // tv_location_notice.
    missingId: {
      id = R.id.btn_start_scan;
      TextView btnStartScan = ViewBindings.findChildViewById(rootView, id);
      if (btnStartScan == null) {
        break missingId;
      }

      id = R.id.permission_card;
      LinearLayout permissionCard = ViewBindings.findChildViewById(rootView, id);
      if (permissionCard == null) {
        break missingId;
      }

      id = R.id.rv_permissions;
      RecyclerView rvPermissions = ViewBindings.findChildViewById(rootView, id);
      if (rvPermissions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_location_notice;
      TextView tvLocationNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationNotice == null) {
        break missingId;
      }

      id = R.id.tv_prepare_subtitle;
      TextView tvPrepareSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrepareSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_prepare_title;
      TextView tvPrepareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPrepareTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another root class makes this cast throw
      // ClassCastException.
      return new IotScaleActPermissionPrepBinding((LinearLayout) rootView, btnStartScan,
          permissionCard, rvPermissions, toolbar, tvLocationNotice, tvPrepareSubtitle,
          tvPrepareTitle);
    }
    // The resource name is resolved only on the failure path, so successful binds never pay for
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
