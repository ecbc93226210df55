/*
 * Binds one user_neighborhood_service_row layout: a LinearLayout root with an arrow image, an icon
 * image, a title, a subtitle and a LinearLayout text container. inflate creates the layout and
 * hands its root to bind. bind checks the five ids in a fixed order and constructs the binding
 * only when every one is present, so a caller holding an instance can use every field without null
 * checks.
 */
package com.brivelix.user.impl.databinding;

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

import com.brivelix.user.impl.R;

public final class UserNeighborhoodServiceRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView userNeighborhoodRowArrow;

  @NonNull
  public final ImageView userNeighborhoodRowIcon;

  @NonNull
  public final TextView userNeighborhoodRowSubtitle;

  /**
   * Typed as LinearLayout, so the view under user_neighborhood_row_text must be one; otherwise the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout userNeighborhoodRowText;

  @NonNull
  public final TextView userNeighborhoodRowTitle;

  private UserNeighborhoodServiceRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView userNeighborhoodRowArrow, @NonNull ImageView userNeighborhoodRowIcon,
      @NonNull TextView userNeighborhoodRowSubtitle,
      @NonNull LinearLayout userNeighborhoodRowText,
      @NonNull TextView userNeighborhoodRowTitle) {
    this.rootView = rootView;
    this.userNeighborhoodRowArrow = userNeighborhoodRowArrow;
    this.userNeighborhoodRowIcon = userNeighborhoodRowIcon;
    this.userNeighborhoodRowSubtitle = userNeighborhoodRowSubtitle;
    this.userNeighborhoodRowText = userNeighborhoodRowText;
    this.userNeighborhoodRowTitle = userNeighborhoodRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserNeighborhoodServiceRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserNeighborhoodServiceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; with attachToRoot false the returned view is the
    // row's own root.
    View root = inflater.inflate(R.layout.user_neighborhood_service_row, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserNeighborhoodServiceRowBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id for the error below.
    int id;
    // Order decides which id the error reports. If both user_neighborhood_row_icon and
    // user_neighborhood_row_title are absent, the icon is named, since it is looked up right after
    // the arrow.
    missingId: {
      id = R.id.user_neighborhood_row_arrow;
      ImageView userNeighborhoodRowArrow = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodRowArrow == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_row_icon;
      ImageView userNeighborhoodRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodRowIcon == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_row_subtitle;
      TextView userNeighborhoodRowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodRowSubtitle == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_row_text;
      LinearLayout userNeighborhoodRowText = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodRowText == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_row_title;
      TextView userNeighborhoodRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodRowTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast requires the row's root element to
      // be a LinearLayout.
      return new UserNeighborhoodServiceRowBinding((LinearLayout) rootView,
          userNeighborhoodRowArrow, userNeighborhoodRowIcon, userNeighborhoodRowSubtitle,
          userNeighborhoodRowText, userNeighborhoodRowTitle);
    }
    // id is the id whose lookup failed, turned into package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
