/*
 * Binds the home_item_king_kong layout, a LinearLayout holding an icon ImageView and a title
 * TextView. inflate creates the view and delegates to bind. bind finds the icon and then the title
 * by id and builds the binding only if both are found. Otherwise it throws a NullPointerException
 * with the missing view's resource name.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;

public final class HomeItemKingKongBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView homeKingKongIcon;

  @NonNull
  public final TextView homeKingKongTitle;

  private HomeItemKingKongBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView homeKingKongIcon, @NonNull TextView homeKingKongTitle) {
    this.rootView = rootView;
    this.homeKingKongIcon = homeKingKongIcon;
    this.homeKingKongTitle = homeKingKongTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemKingKongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemKingKongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the inflated LinearLayout itself; parent only contributes layout params
    // until the optional addView.
    View root = inflater.inflate(R.layout.home_item_king_kong, parent, false);
    // A null parent with attachToParent true throws from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemKingKongBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If the icon is missing, the title is never looked up, so at most one missing id is reported
    // per call.
    missingId: {
      id = R.id.home_king_kong_icon;
      ImageView homeKingKongIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeKingKongIcon == null) {
        break missingId;
      }

      id = R.id.home_king_kong_title;
      TextView homeKingKongTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeKingKongTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // succeed.
      return new HomeItemKingKongBinding((LinearLayout) rootView, homeKingKongIcon,
          homeKingKongTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
