/*
 * Holds typed references to the label and value text views of a profile info row layout. inflate
 * builds the row from its layout resource and forwards the root to bind. bind looks up both
 * children and calls the private constructor only when both are found. bind can also be used on
 * its own with a root that was inflated elsewhere.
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

public final class UserMineProfileInfoRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userInfoLabel;

  @NonNull
  public final TextView userInfoValue;

  private UserMineProfileInfoRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView userInfoLabel, @NonNull TextView userInfoValue) {
    this.rootView = rootView;
    this.userInfoLabel = userInfoLabel;
    this.userInfoValue = userInfoValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserMineProfileInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the returned row is detached and its root carries no
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserMineProfileInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView rather than by the inflater, so the same bind call runs
    // on the root in both cases.
    View root = inflater.inflate(R.layout.user_mine_profile_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserMineProfileInfoRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.user_info_label;
      // The label is checked first, so a row missing both views reports only user_info_label.
      TextView userInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (userInfoLabel == null) {
        break missingId;
      }

      id = R.id.user_info_value;
      TextView userInfoValue = ViewBindings.findChildViewById(rootView, id);
      if (userInfoValue == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout fails here with ClassCastException.
      return new UserMineProfileInfoRowBinding((LinearLayout) rootView, userInfoLabel, userInfoValue
          );
    }
    // The exception carries the readable resource name of whichever id the labelled block broke
    // out on.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
