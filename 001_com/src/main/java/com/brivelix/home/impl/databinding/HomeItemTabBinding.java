/*
 * Binds the home_item_tab layout, a FrameLayout root holding an indicator ImageView and a title
 * TextView. bind looks up the indicator, then the title, and returns the binding only when both
 * exist. Each inflate overload ends in bind, so every inflated tab is checked the same way.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;

public final class HomeItemTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView homeTabIndicator;

  @NonNull
  public final TextView homeTabTitle;

  private HomeItemTabBinding(@NonNull FrameLayout rootView, @NonNull ImageView homeTabIndicator,
      @NonNull TextView homeTabTitle) {
    this.rootView = rootView;
    this.homeTabIndicator = homeTabIndicator;
    this.homeTabTitle = homeTabTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the tab root rather than parent, so bind receives
    // the FrameLayout.
    View root = inflater.inflate(R.layout.home_item_tab, parent, false);
    // A non-null parent is needed when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemTabBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break carries id to the throw; falling through to the return means both views were found.
    missingId: {
      id = R.id.home_tab_indicator;
      ImageView homeTabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (homeTabIndicator == null) {
        break missingId;
      }

      id = R.id.home_tab_title;
      TextView homeTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeTabTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new HomeItemTabBinding((FrameLayout) rootView, homeTabIndicator, homeTabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
