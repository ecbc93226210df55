/*
 * Wraps the home_neighborhood_banner layout, whose only view is an ImageView root. The same
 * ImageView is exposed both by getRoot and as image. bind therefore has no child to look up; it
 * only checks for null and casts.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.home.impl.R;

public final class HomeNeighborhoodBannerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView image;

  private HomeNeighborhoodBannerBinding(@NonNull ImageView rootView, @NonNull ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeNeighborhoodBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeNeighborhoodBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the ImageView itself; when attaching is requested, it is
    // added to a parent that must be non-null.
    View root = inflater.inflate(R.layout.home_neighborhood_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeNeighborhoodBannerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the image, so a root of another type throws ClassCastException here.
    ImageView image = (ImageView) rootView;

    return new HomeNeighborhoodBannerBinding((ImageView) rootView, image);
  }
}
