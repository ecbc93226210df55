/*
 * Maps the five views of the activity_user_mine_switch_tenant layout onto typed fields: an
 * ImageButton, two TextViews, a RecyclerView and a ConstraintLayout. inflate builds the tree,
 * attaches it only when asked, and hands the root to bind. bind looks up each ID in name order and
 * builds the instance only when all are found. A missing ID stops binding with a
 * NullPointerException that names it.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

/**
 * Instances carry only the root and five view references, all set once by the private constructor.
 */
public final class ActivityUserMineSwitchTenantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton userSwitchTenantBack;

  /**
   * Looked up from rootView on its own, like the list, so bind ties neither view to the other's
   * position in the tree.
   */
  @NonNull
  public final TextView userSwitchTenantEmpty;

  @NonNull
  public final RecyclerView userSwitchTenantList;

  @NonNull
  public final TextView userSwitchTenantTitle;

  @NonNull
  public final ConstraintLayout userSwitchTenantToolbar;

  private ActivityUserMineSwitchTenantBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton userSwitchTenantBack, @NonNull TextView userSwitchTenantEmpty,
      @NonNull RecyclerView userSwitchTenantList, @NonNull TextView userSwitchTenantTitle,
      @NonNull ConstraintLayout userSwitchTenantToolbar) {
    this.rootView = rootView;
    this.userSwitchTenantBack = userSwitchTenantBack;
    this.userSwitchTenantEmpty = userSwitchTenantEmpty;
    this.userSwitchTenantList = userSwitchTenantList;
    this.userSwitchTenantTitle = userSwitchTenantTitle;
    this.userSwitchTenantToolbar = userSwitchTenantToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineSwitchTenantBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineSwitchTenantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always off here, so the inflater returns the layout root, not the parent, for bind
    // to search; addView below attaches it when asked.
    View root = inflater.inflate(R.layout.activity_user_mine_switch_tenant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineSwitchTenantBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup so the message after a break names the absent view.
    int id;
    missingId: {
      id = R.id.user_switch_tenant_back;
      ImageButton userSwitchTenantBack = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchTenantBack == null) {
        break missingId;
      }

      id = R.id.user_switch_tenant_empty;
      TextView userSwitchTenantEmpty = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchTenantEmpty == null) {
        break missingId;
      }

      id = R.id.user_switch_tenant_list;
      RecyclerView userSwitchTenantList = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchTenantList == null) {
        break missingId;
      }

      id = R.id.user_switch_tenant_title;
      TextView userSwitchTenantTitle = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchTenantTitle == null) {
        break missingId;
      }

      id = R.id.user_switch_tenant_toolbar;
      ConstraintLayout userSwitchTenantToolbar = ViewBindings.findChildViewById(rootView, id);
      if (userSwitchTenantToolbar == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root class throws ClassCastException after
      // all lookups pass.
      return new ActivityUserMineSwitchTenantBinding((LinearLayout) rootView, userSwitchTenantBack,
          userSwitchTenantEmpty, userSwitchTenantList, userSwitchTenantTitle,
          userSwitchTenantToolbar);
    }
    // For example, com.brivelix.user.impl:id/user_switch_tenant_list when the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding either returns a complete object or throws here; no path returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
