/*
 * Wraps the home_item_feed_recommend layout, whose root is a MaterialCardView. It exposes only
 * that root, since bind looks up no child views. inflate hands the new view to bind, which checks
 * it for null and casts it.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.home.impl.R;
import com.google.android.material.card.MaterialCardView;

public final class HomeItemFeedRecommendBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  private HomeItemFeedRecommendBinding(@NonNull MaterialCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemFeedRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemFeedRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the new card here rather than parent because attach is false; it is added to
    // parent below only on request.
    View root = inflater.inflate(R.layout.home_item_feed_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemFeedRecommendBinding bind(@NonNull View rootView) {
    // Guards the annotated parameter at run time; a root that is not a card instead throws
    // ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new HomeItemFeedRecommendBinding((MaterialCardView) rootView);
  }
}
