/*
 * Wraps the link row layout, exposing its label and value text views as fields. The layout uses
 * the same child ids as the info row, but it is inflated from its own layout resource, so the two
 * binding types are not interchangeable. Every path to an instance goes through bind, which throws
 * instead of returning a partly filled object.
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

public final class UserMineProfileLinkRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userInfoLabel;

  @NonNull
  public final TextView userInfoValue;

  private UserMineProfileLinkRowBinding(@NonNull LinearLayout rootView,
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
  public static UserMineProfileLinkRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached row; the caller adds getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserMineProfileLinkRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout parameters here. The root is added to the parent
    // below only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.user_mine_profile_link_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserMineProfileLinkRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.user_info_label;
      // Lookup order decides which id is reported: user_info_label is tried before
      // user_info_value.
      TextView userInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (userInfoLabel == null) {
        break missingId;
      }

      id = R.id.user_info_value;
      TextView userInfoValue = ViewBindings.findChildViewById(rootView, id);
      if (userInfoValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException before any binding
      // is returned.
      return new UserMineProfileLinkRowBinding((LinearLayout) rootView, userInfoLabel,
          userInfoValue);
    }
    // Reached only through a break, and id then names the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
