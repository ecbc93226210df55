/*
 * Binds a two-column info row: a LinearLayout root with label and value TextViews. Inflation
 * always ends in bind, which resolves the label before the value. If either is missing, bind
 * throws a NullPointerException with the resource name of the first one not found. A successful
 * bind yields an object that only holds the three references.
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

public final class UserMineInfoRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userInfoLabel;

  @NonNull
  public final TextView userInfoValue;

  /**
   * Private, so bind is the only way to build an instance, and bind has already checked every
   * argument for null.
   */
  private UserMineInfoRowBinding(@NonNull LinearLayout rootView, @NonNull TextView userInfoLabel,
      @NonNull TextView userInfoValue) {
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
  public static UserMineInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserMineInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so parent only provides layout params; the manual addView runs
    // only when attachToParent is true and requires a non-null parent.
    View root = inflater.inflate(R.layout.user_mine_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserMineInfoRowBinding bind(@NonNull View rootView) {
    int id;
    // If user_info_label is missing, the break leaves id equal to R.id.user_info_label, and the
    // value view is never searched.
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

      return new UserMineInfoRowBinding((LinearLayout) rootView, userInfoLabel, userInfoValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
