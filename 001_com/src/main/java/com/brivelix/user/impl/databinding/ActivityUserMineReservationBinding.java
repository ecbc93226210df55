/*
 * Maps the seven views of the activity_user_mine_reservation layout onto typed fields: an
 * ImageButton, two TextViews, a LinearLayout, a RecyclerView, a SwipeRefreshLayout and a
 * TabLayout. inflate builds the tree, adds it to a parent only when asked, and passes the root to
 * bind. bind resolves each ID in turn and returns a new instance once all are found. Otherwise it
 * throws a NullPointerException naming the first missing ID.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Every field is a direct view reference with no nested bindings, and the private constructor is
 * reached only after all seven lookups succeed.
 */
public final class ActivityUserMineReservationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton userReservationBack;

  @NonNull
  public final TextView userReservationCancelAll;

  @NonNull
  public final LinearLayout userReservationEmpty;

  @NonNull
  public final TextView userReservationEmptyText;

  @NonNull
  public final RecyclerView userReservationList;

  @NonNull
  public final SwipeRefreshLayout userReservationRefresh;

  @NonNull
  public final TabLayout userReservationTabs;

  private ActivityUserMineReservationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton userReservationBack, @NonNull TextView userReservationCancelAll,
      @NonNull LinearLayout userReservationEmpty, @NonNull TextView userReservationEmptyText,
      @NonNull RecyclerView userReservationList,
      @NonNull SwipeRefreshLayout userReservationRefresh, @NonNull TabLayout userReservationTabs) {
    this.rootView = rootView;
    this.userReservationBack = userReservationBack;
    this.userReservationCancelAll = userReservationCancelAll;
    this.userReservationEmpty = userReservationEmpty;
    this.userReservationEmptyText = userReservationEmptyText;
    this.userReservationList = userReservationList;
    this.userReservationRefresh = userReservationRefresh;
    this.userReservationTabs = userReservationTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineReservationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineReservationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always off in the inflater call, so it returns the layout root and not the
    // parent, which is what bind needs; addView below attaches it when requested.
    View root = inflater.inflate(R.layout.activity_user_mine_reservation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineReservationBinding bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup so that, after a break, the error message can name the
    // view that was absent.
    int id;
    missingId: {
      id = R.id.user_reservation_back;
      ImageButton userReservationBack = ViewBindings.findChildViewById(rootView, id);
      if (userReservationBack == null) {
        break missingId;
      }

      id = R.id.user_reservation_cancel_all;
      TextView userReservationCancelAll = ViewBindings.findChildViewById(rootView, id);
      if (userReservationCancelAll == null) {
        break missingId;
      }

      id = R.id.user_reservation_empty;
      LinearLayout userReservationEmpty = ViewBindings.findChildViewById(rootView, id);
      if (userReservationEmpty == null) {
        break missingId;
      }

      id = R.id.user_reservation_empty_text;
      TextView userReservationEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (userReservationEmptyText == null) {
        break missingId;
      }

      id = R.id.user_reservation_list;
      RecyclerView userReservationList = ViewBindings.findChildViewById(rootView, id);
      if (userReservationList == null) {
        break missingId;
      }

      id = R.id.user_reservation_refresh;
      // The list and the refresh layout are each searched from rootView, so bind does not check
      // that one sits inside the other.
      SwipeRefreshLayout userReservationRefresh = ViewBindings.findChildViewById(rootView, id);
      if (userReservationRefresh == null) {
        break missingId;
      }

      id = R.id.user_reservation_tabs;
      TabLayout userReservationTabs = ViewBindings.findChildViewById(rootView, id);
      if (userReservationTabs == null) {
        break missingId;
      }

      // Casting the root requires the layout to start with a LinearLayout; any other root class
      // fails here with ClassCastException.
      return new ActivityUserMineReservationBinding((LinearLayout) rootView, userReservationBack,
          userReservationCancelAll, userReservationEmpty, userReservationEmptyText,
          userReservationList, userReservationRefresh, userReservationTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With the list and tabs both absent, the list is checked first, so the message carries the
    // list's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
