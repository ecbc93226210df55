/*
 * Binds R.layout.activity_user_mine_product_supplement: a back button, a RecyclerView, a
 * SwipeRefreshLayout and an included view wrapped as a ViewUserMineProductEmptyBinding. Both
 * inflate overloads end in bind. bind finds the four children in a fixed order and builds the
 * binding only when all are present; otherwise it throws, naming the first missing id.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineProductSupplementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton userProductSupplementBack;

  /**
   * Nested binding for the included layout; its own widgets are reached through this object, not
   * through ids on the root.
   */
  @NonNull
  public final ViewUserMineProductEmptyBinding userProductSupplementEmpty;

  @NonNull
  public final RecyclerView userProductSupplementList;

  @NonNull
  public final SwipeRefreshLayout userProductSupplementRefresh;

  private ActivityUserMineProductSupplementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton userProductSupplementBack,
      @NonNull ViewUserMineProductEmptyBinding userProductSupplementEmpty,
      @NonNull RecyclerView userProductSupplementList,
      @NonNull SwipeRefreshLayout userProductSupplementRefresh) {
    this.rootView = rootView;
    this.userProductSupplementBack = userProductSupplementBack;
    this.userProductSupplementEmpty = userProductSupplementEmpty;
    this.userProductSupplementList = userProductSupplementList;
    this.userProductSupplementRefresh = userProductSupplementRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineProductSupplementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineProductSupplementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens through addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_user_mine_product_supplement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineProductSupplementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is overwritten before each lookup, so after a break it names the missing view; if both
    // user_product_supplement_list and user_product_supplement_refresh are absent, only the list
    // is reported because it is checked first.
    missingId: {
      id = R.id.user_product_supplement_back;
      ImageButton userProductSupplementBack = ViewBindings.findChildViewById(rootView, id);
      if (userProductSupplementBack == null) {
        break missingId;
      }

      id = R.id.user_product_supplement_empty;
      // Looked up as a plain View because it is the root of an included layout, then passed to the
      // nested binding's bind.
      View userProductSupplementEmpty = ViewBindings.findChildViewById(rootView, id);
      if (userProductSupplementEmpty == null) {
        break missingId;
      }
      ViewUserMineProductEmptyBinding binding_userProductSupplementEmpty = ViewUserMineProductEmptyBinding.bind(userProductSupplementEmpty);

      id = R.id.user_product_supplement_list;
      RecyclerView userProductSupplementList = ViewBindings.findChildViewById(rootView, id);
      if (userProductSupplementList == null) {
        break missingId;
      }

      id = R.id.user_product_supplement_refresh;
      SwipeRefreshLayout userProductSupplementRefresh = ViewBindings.findChildViewById(rootView, id);
      if (userProductSupplementRefresh == null) {
        break missingId;
      }

      // Reached only once all four lookups succeed; the root must be a LinearLayout for the cast
      // to pass.
      return new ActivityUserMineProductSupplementBinding((LinearLayout) rootView,
          userProductSupplementBack, binding_userProductSupplementEmpty, userProductSupplementList,
          userProductSupplementRefresh);
    }
    // Resolves the failing numeric id to its resource name so the NullPointerException says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
