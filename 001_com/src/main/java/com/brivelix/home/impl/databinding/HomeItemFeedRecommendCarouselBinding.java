/*
 * Wraps the home_item_feed_recommend_carousel layout, whose root view is itself a Banner from
 * com.youth.banner. getRoot and homeRecommendCarousel both return that same object. Because the
 * carousel is the root, bind has no child lookup that could fail, only a null check and casts.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.home.impl.R;
import com.youth.banner.Banner;

public final class HomeItemFeedRecommendCarouselBinding implements ViewBinding {
  @NonNull
  private final Banner rootView;

  @NonNull
  public final Banner homeRecommendCarousel;

  private HomeItemFeedRecommendCarouselBinding(@NonNull Banner rootView,
      @NonNull Banner homeRecommendCarousel) {
    this.rootView = rootView;
    this.homeRecommendCarousel = homeRecommendCarousel;
  }

  @Override
  @NonNull
  public Banner getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemFeedRecommendCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemFeedRecommendCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the Banner itself, which bind needs for its casts; a
    // non-null parent is needed only when attaching.
    View root = inflater.inflate(R.layout.home_item_feed_recommend_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemFeedRecommendCarouselBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The carousel is the root view, not a child, so a cast replaces a lookup by id; a root of
    // another type throws ClassCastException.
    Banner homeRecommendCarousel = (Banner) rootView;

    return new HomeItemFeedRecommendCarouselBinding((Banner) rootView, homeRecommendCarousel);
  }
}
