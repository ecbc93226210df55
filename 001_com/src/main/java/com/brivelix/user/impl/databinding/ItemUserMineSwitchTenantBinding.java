/*
 * Binds the tenant-switch item layout, giving typed access to its logo and manager images, text
 * views, check icon, switch button, divider, barrier and two LinearLayout groups. inflate always
 * delegates to bind, which checks twelve child IDs one after another and throws for the first one
 * missing. One reference, cardRoot, is never looked up: it is the root itself, so cardRoot and
 * getRoot return the same ConstraintLayout. Nothing in the class changes after construction.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemUserMineSwitchTenantBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper view; bind looks it up by ID like any other child, and it
   * must be present for bind to succeed.
   */
  @NonNull
  public final Barrier barrierRight;

  @NonNull
  public final TextView btnSwitch;

  /**
   * This is the same object as rootView, assigned from the root rather than found by ID.
   */
  @NonNull
  public final ConstraintLayout cardRoot;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ImageView ivChecked;

  @NonNull
  public final ShapeableImageView ivLogo;

  @NonNull
  public final ShapeableImageView ivManager;

  @NonNull
  public final LinearLayout llManager;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvManager;

  @NonNull
  public final TextView tvStoreInfo;

  @NonNull
  public final TextView tvTenantName;

  /**
   * Takes fourteen arguments in the order bind passes them; several parameters share a type, such
   * as the TextViews, so swapping them would still compile but would mix up the fields.
   */
  private ItemUserMineSwitchTenantBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierRight, @NonNull TextView btnSwitch,
      @NonNull ConstraintLayout cardRoot, @NonNull View divider,
      @NonNull LinearLayout infoLayout, @NonNull ImageView ivChecked,
      @NonNull ShapeableImageView ivLogo, @NonNull ShapeableImageView ivManager,
      @NonNull LinearLayout llManager, @NonNull TextView tvAddress, @NonNull TextView tvManager,
      @NonNull TextView tvStoreInfo, @NonNull TextView tvTenantName) {
    this.rootView = rootView;
    this.barrierRight = barrierRight;
    this.btnSwitch = btnSwitch;
    this.cardRoot = cardRoot;
    this.divider = divider;
    this.infoLayout = infoLayout;
    this.ivChecked = ivChecked;
    this.ivLogo = ivLogo;
    this.ivManager = ivManager;
    this.llManager = llManager;
    this.tvAddress = tvAddress;
    this.tvManager = tvManager;
    this.tvStoreInfo = tvStoreInfo;
    this.tvTenantName = tvTenantName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineSwitchTenantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineSwitchTenantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so parent only contributes layout params; attaching happens
    // below only when asked, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.item_user_mine_switch_tenant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserMineSwitchTenantBinding bind(@NonNull View rootView) {
    // Holds the ID being searched for, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.barrier_right;
      Barrier barrierRight = ViewBindings.findChildViewById(rootView, id);
      if (barrierRight == null) {
        break missingId;
      }

      id = R.id.btn_switch;
      TextView btnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitch == null) {
        break missingId;
      }

      // There is no lookup or null check here because the root is reused; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout cardRoot = (ConstraintLayout) rootView;

      // divider is typed as a plain View, so any view class with this ID satisfies the lookup.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.iv_checked;
      ImageView ivChecked = ViewBindings.findChildViewById(rootView, id);
      if (ivChecked == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ShapeableImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_manager;
      ShapeableImageView ivManager = ViewBindings.findChildViewById(rootView, id);
      if (ivManager == null) {
        break missingId;
      }

      id = R.id.ll_manager;
      LinearLayout llManager = ViewBindings.findChildViewById(rootView, id);
      if (llManager == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_manager;
      TextView tvManager = ViewBindings.findChildViewById(rootView, id);
      if (tvManager == null) {
        break missingId;
      }

      id = R.id.tv_store_info;
      TextView tvStoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreInfo == null) {
        break missingId;
      }

      id = R.id.tv_tenant_name;
      TextView tvTenantName = ViewBindings.findChildViewById(rootView, id);
      if (tvTenantName == null) {
        break missingId;
      }

      // The first argument is the same object as cardRoot, so both references point to the root.
      return new ItemUserMineSwitchTenantBinding((ConstraintLayout) rootView, barrierRight,
          btnSwitch, cardRoot, divider, infoLayout, ivChecked, ivLogo, ivManager, llManager,
          tvAddress, tvManager, tvStoreInfo, tvTenantName);
    }
    // For example, if every view except tv_address is present, the checks pass through ll_manager,
    // id becomes R.id.tv_address, and the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
