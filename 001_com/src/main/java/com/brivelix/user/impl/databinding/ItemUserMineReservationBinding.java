/*
 * Maps the item_user_mine_reservation layout, a ConstraintLayout with an action text, a shaped
 * cover image, a name and a time, onto four typed fields. inflate creates the view tree, attaches
 * it to the given parent if asked, and then calls bind. bind finds each child by ID and returns a
 * complete binding, or throws a NullPointerException naming the first absent view. getRoot gives
 * callers the ConstraintLayout to display.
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
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemUserMineReservationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView userReservationAction;

  @NonNull
  public final ShapeableImageView userReservationCover;

  @NonNull
  public final TextView userReservationName;

  @NonNull
  public final TextView userReservationTime;

  /**
   * Only bind creates instances, after confirming that all four children exist.
   */
  private ItemUserMineReservationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView userReservationAction,
      @NonNull ShapeableImageView userReservationCover,
      @NonNull TextView userReservationName, @NonNull TextView userReservationTime) {
    this.rootView = rootView;
    this.userReservationAction = userReservationAction;
    this.userReservationCover = userReservationCover;
    this.userReservationName = userReservationName;
    this.userReservationTime = userReservationTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineReservationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineReservationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. When attachToParent is true, addView below does the attaching and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_user_mine_reservation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order is action, cover, name, time; if cover and time are both missing, only cover is
   * reported.
   */
  @NonNull
  public static ItemUserMineReservationBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.user_reservation_action;
      TextView userReservationAction = ViewBindings.findChildViewById(rootView, id);
      if (userReservationAction == null) {
        break missingId;
      }

      id = R.id.user_reservation_cover;
      // The assignment enforces ShapeableImageView, so a plain ImageView under this ID throws
      // ClassCastException.
      ShapeableImageView userReservationCover = ViewBindings.findChildViewById(rootView, id);
      if (userReservationCover == null) {
        break missingId;
      }

      id = R.id.user_reservation_name;
      TextView userReservationName = ViewBindings.findChildViewById(rootView, id);
      if (userReservationName == null) {
        break missingId;
      }

      id = R.id.user_reservation_time;
      TextView userReservationTime = ViewBindings.findChildViewById(rootView, id);
      if (userReservationTime == null) {
        break missingId;
      }

      return new ItemUserMineReservationBinding((ConstraintLayout) rootView, userReservationAction,
          userReservationCover, userReservationName, userReservationTime);
    }
    // Builds the message from the name of the ID left in id by the failed step.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
