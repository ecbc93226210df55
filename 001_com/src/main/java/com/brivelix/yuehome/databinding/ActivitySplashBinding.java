/*
 * Binds the activity_splash layout's views to typed fields; both inflate methods end in bind,
 * which looks up four required child ids in order and throws on the first one missing, naming it.
 * The root itself must be a FrameLayout and is exposed twice, privately as rootView and publicly
 * as splashRoot.
 */
package com.brivelix.yuehome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.yuehome.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout splashAdContainer;

  @NonNull
  public final LinearLayout splashBrand;

  @NonNull
  public final ShapeableImageView splashLogo;

  /**
   * Same object as the root returned by getRoot, not a child found by id.
   */
  @NonNull
  public final FrameLayout splashRoot;

  @NonNull
  public final TextView splashTitle;

  private ActivitySplashBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout splashAdContainer, @NonNull LinearLayout splashBrand,
      @NonNull ShapeableImageView splashLogo, @NonNull FrameLayout splashRoot,
      @NonNull TextView splashTitle) {
    this.rootView = rootView;
    this.splashAdContainer = splashAdContainer;
    this.splashBrand = splashBrand;
    this.splashLogo = splashLogo;
    this.splashRoot = splashRoot;
    this.splashTitle = splashTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // Passing true needs a non-null parent, because addView is called on it directly; the inflate
    // call above never attaches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The lookups run container, brand, logo, title; if several are missing, only the first in
      // this order is reported.
      id = R.id.splash_ad_container;
      FrameLayout splashAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashAdContainer == null) {
        break missingId;
      }

      id = R.id.splash_brand;
      LinearLayout splashBrand = ViewBindings.findChildViewById(rootView, id);
      if (splashBrand == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      ShapeableImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      // Cast between lookups: a root of the wrong type throws ClassCastException here even when
      // the title view would also be missing.
      FrameLayout splashRoot = (FrameLayout) rootView;

      id = R.id.splash_title;
      TextView splashTitle = ViewBindings.findChildViewById(rootView, id);
      if (splashTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views.
      return new ActivitySplashBinding((FrameLayout) rootView, splashAdContainer, splashBrand,
          splashLogo, splashRoot, splashTitle);
    }
    // id holds the last id tried, which is the one whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
