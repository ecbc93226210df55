/*
 * Binds the store-management section layout, a LinearLayout holding five clickable LinearLayout
 * entries and one title text view. bind looks up six children by id in a fixed order and stops at
 * the first missing one. The container field is not looked up but taken from the root itself.
 * Callers reach bind through inflate or directly with a root they already have, and the private
 * constructor is called only with all seven views present.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class UserNeighborhoodManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and the other LinearLayout entries below are sub-layouts found under the root, not the
   * root itself.
   */
  @NonNull
  public final LinearLayout mineBossManage;

  @NonNull
  public final LinearLayout mineBranchManage;

  @NonNull
  public final LinearLayout mineProductSupplement;

  @NonNull
  public final LinearLayout mineStoreManage;

  @NonNull
  public final TextView mineStoreServiceTitle;

  @NonNull
  public final LinearLayout mineSupervisorManage;

  /**
   * This is the same object as rootView, because bind assigns it from the root cast rather than
   * from a lookup.
   */
  @NonNull
  public final LinearLayout userNeighborhoodManagerContainer;

  private UserNeighborhoodManagementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mineBossManage, @NonNull LinearLayout mineBranchManage,
      @NonNull LinearLayout mineProductSupplement, @NonNull LinearLayout mineStoreManage,
      @NonNull TextView mineStoreServiceTitle, @NonNull LinearLayout mineSupervisorManage,
      @NonNull LinearLayout userNeighborhoodManagerContainer) {
    this.rootView = rootView;
    this.mineBossManage = mineBossManage;
    this.mineBranchManage = mineBranchManage;
    this.mineProductSupplement = mineProductSupplement;
    this.mineStoreManage = mineStoreManage;
    this.mineStoreServiceTitle = mineStoreServiceTitle;
    this.mineSupervisorManage = mineSupervisorManage;
    this.userNeighborhoodManagerContainer = userNeighborhoodManagerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserNeighborhoodManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, no layout parameters from a container, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserNeighborhoodManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; addView below does it when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.user_neighborhood_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserNeighborhoodManagementBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // The lookups run in the order of the field names, so a layout missing both mine_boss_manage
      // and mine_store_manage reports mine_boss_manage.
      id = R.id.mine_boss_manage;
      LinearLayout mineBossManage = ViewBindings.findChildViewById(rootView, id);
      if (mineBossManage == null) {
        break missingId;
      }

      id = R.id.mine_branch_manage;
      LinearLayout mineBranchManage = ViewBindings.findChildViewById(rootView, id);
      if (mineBranchManage == null) {
        break missingId;
      }

      id = R.id.mine_product_supplement;
      LinearLayout mineProductSupplement = ViewBindings.findChildViewById(rootView, id);
      if (mineProductSupplement == null) {
        break missingId;
      }

      id = R.id.mine_store_manage;
      LinearLayout mineStoreManage = ViewBindings.findChildViewById(rootView, id);
      if (mineStoreManage == null) {
        break missingId;
      }

      id = R.id.mine_store_service_title;
      // The one TextView in the set. findChildViewById returns the generic type requested by the
      // assignment, so a child with the right id but another class fails with ClassCastException
      // rather than returning null.
      TextView mineStoreServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineStoreServiceTitle == null) {
        break missingId;
      }

      id = R.id.mine_supervisor_manage;
      LinearLayout mineSupervisorManage = ViewBindings.findChildViewById(rootView, id);
      if (mineSupervisorManage == null) {
        break missingId;
      }

      // findChildViewById searches only below the root and never matches the root itself, so the
      // view whose id marks the root is taken by casting rootView.
      LinearLayout userNeighborhoodManagerContainer = (LinearLayout) rootView;

      // Both the root field and the container field get the same cast root view.
      return new UserNeighborhoodManagementBinding((LinearLayout) rootView, mineBossManage,
          mineBranchManage, mineProductSupplement, mineStoreManage, mineStoreServiceTitle,
          mineSupervisorManage, userNeighborhoodManagerContainer);
    }
    // id holds the last id tried, so the message names the first missing child. The root cast
    // above never changes id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
