/*
 * Binds the home_item_feed_recommend_double layout, a LinearLayout root holding two
 * ShapeableImageView children. homeRecommendDouble is the same object as the root, taken by cast,
 * while the two images are looked up by id in bind. Both inflate overloads finish in bind. bind
 * returns the binding only when both images exist and otherwise throws, naming the missing id.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class HomeItemFeedRecommendDoubleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout homeRecommendDouble;

  @NonNull
  public final ShapeableImageView homeRecommendDoubleBottom;

  @NonNull
  public final ShapeableImageView homeRecommendDoubleTop;

  private HomeItemFeedRecommendDoubleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout homeRecommendDouble,
      @NonNull ShapeableImageView homeRecommendDoubleBottom,
      @NonNull ShapeableImageView homeRecommendDoubleTop) {
    this.rootView = rootView;
    this.homeRecommendDouble = homeRecommendDouble;
    this.homeRecommendDoubleBottom = homeRecommendDoubleBottom;
    this.homeRecommendDoubleTop = homeRecommendDoubleTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemFeedRecommendDoubleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemFeedRecommendDoubleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the inflated LinearLayout instead of parent, while parent
    // still provides layout params.
    View root = inflater.inflate(R.layout.home_item_feed_recommend_double, parent, false);
    // Attaching requires a non-null parent; a null one makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemFeedRecommendDoubleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException rather than the missing-view error.
      LinearLayout homeRecommendDouble = (LinearLayout) rootView;

      // Bottom is checked before top, so if both are missing the message names only the bottom
      // image.
      id = R.id.home_recommend_double_bottom;
      ShapeableImageView homeRecommendDoubleBottom = ViewBindings.findChildViewById(rootView, id);
      if (homeRecommendDoubleBottom == null) {
        break missingId;
      }

      id = R.id.home_recommend_double_top;
      ShapeableImageView homeRecommendDoubleTop = ViewBindings.findChildViewById(rootView, id);
      if (homeRecommendDoubleTop == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as homeRecommendDouble.
      return new HomeItemFeedRecommendDoubleBinding((LinearLayout) rootView, homeRecommendDouble,
          homeRecommendDoubleBottom, homeRecommendDoubleTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
