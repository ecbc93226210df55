/*
 * Binds a hotline row layout: a LinearLayout root with a label TextView and a value TextView.
 * inflate passes the new root to bind, which finds the label, then the value, and throws naming
 * the first ID not found. These two IDs are the same ones UserMineInfoRowBinding uses, but each
 * class inflates its own layout.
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

public final class UserMineCustomerServiceHotlineRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both fields are looked up by ID among the root's descendants, and bind throws if either one is
   * absent.
   */
  @NonNull
  public final TextView userInfoLabel;

  @NonNull
  public final TextView userInfoValue;

  private UserMineCustomerServiceHotlineRowBinding(@NonNull LinearLayout rootView,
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
  public static UserMineCustomerServiceHotlineRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserMineCustomerServiceHotlineRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If a parent is given, it only supplies layout params because attachToRoot is false; addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.user_mine_customer_service_hotline_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserMineCustomerServiceHotlineRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.user_info_label;
      TextView userInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (userInfoLabel == null) {
        break missingId;
      }

      id = R.id.user_info_value;
      TextView userInfoValue = ViewBindings.findChildViewById(rootView, id);
      if (userInfoValue == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout at the top of the layout.
      return new UserMineCustomerServiceHotlineRowBinding((LinearLayout) rootView, userInfoLabel,
          userInfoValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
