/*
 * Binds the store-search item layout, a ConstraintLayout root with four TextViews for choose,
 * distance, name and owner. Inflation goes through the three-argument inflate, which always calls
 * bind. bind looks up the four children by ID in declaration order and fails on the first one that
 * is absent. The resulting object only holds references and adds no behaviour beyond getRoot.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ItemUserMineStoreSearchBinding implements ViewBinding {
  /**
   * Kept private, so callers reach the root only through getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView userStoreChoose;

  @NonNull
  public final TextView userStoreDistance;

  @NonNull
  public final TextView userStoreName;

  @NonNull
  public final TextView userStoreOwner;

  private ItemUserMineStoreSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView userStoreChoose, @NonNull TextView userStoreDistance,
      @NonNull TextView userStoreName, @NonNull TextView userStoreOwner) {
    this.rootView = rootView;
    this.userStoreChoose = userStoreChoose;
    this.userStoreDistance = userStoreDistance;
    this.userStoreName = userStoreName;
    this.userStoreOwner = userStoreOwner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineStoreSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached item, the same as passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineStoreSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params because attachToRoot is false; the addView below does the
    // attaching, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_user_mine_store_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserMineStoreSearchBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any null lookup jumps past the return straight to the error path, with id
    // still set to the ID that failed.
    missingId: {
      id = R.id.user_store_choose;
      TextView userStoreChoose = ViewBindings.findChildViewById(rootView, id);
      if (userStoreChoose == null) {
        break missingId;
      }

      id = R.id.user_store_distance;
      TextView userStoreDistance = ViewBindings.findChildViewById(rootView, id);
      if (userStoreDistance == null) {
        break missingId;
      }

      id = R.id.user_store_name;
      TextView userStoreName = ViewBindings.findChildViewById(rootView, id);
      if (userStoreName == null) {
        break missingId;
      }

      id = R.id.user_store_owner;
      TextView userStoreOwner = ViewBindings.findChildViewById(rootView, id);
      if (userStoreOwner == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ItemUserMineStoreSearchBinding((ConstraintLayout) rootView, userStoreChoose,
          userStoreDistance, userStoreName, userStoreOwner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the missing view; for example, it ends in id/user_store_owner when only
    // the owner view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
