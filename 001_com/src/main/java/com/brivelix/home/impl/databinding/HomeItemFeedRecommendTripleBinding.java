/*
 * Binds the home_item_feed_recommend_triple layout: a LinearLayout root, also exposed as
 * homeRecommendTriple, with three image children. The first and third are ShapeableImageView and
 * the middle one is a plain ImageView. inflate builds the view and hands it to bind. bind casts
 * the root and resolves first, second and third in that order. It either returns the binding or
 * throws with the id of the first image not found.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class HomeItemFeedRecommendTripleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout homeRecommendTriple;

  @NonNull
  public final ShapeableImageView homeRecommendTripleFirst;

  @NonNull
  public final ImageView homeRecommendTripleSecond;

  @NonNull
  public final ShapeableImageView homeRecommendTripleThird;

  private HomeItemFeedRecommendTripleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout homeRecommendTriple,
      @NonNull ShapeableImageView homeRecommendTripleFirst,
      @NonNull ImageView homeRecommendTripleSecond,
      @NonNull ShapeableImageView homeRecommendTripleThird) {
    this.rootView = rootView;
    this.homeRecommendTriple = homeRecommendTriple;
    this.homeRecommendTripleFirst = homeRecommendTripleFirst;
    this.homeRecommendTripleSecond = homeRecommendTripleSecond;
    this.homeRecommendTripleThird = homeRecommendTripleThird;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemFeedRecommendTripleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemFeedRecommendTripleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new LinearLayout rather than parent, which bind
    // needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.home_item_feed_recommend_triple, parent, false);
    // attachToParent true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemFeedRecommendTripleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Casting happens first, so a root that is not a LinearLayout throws ClassCastException
      // before any id is checked.
      LinearLayout homeRecommendTriple = (LinearLayout) rootView;

      id = R.id.home_recommend_triple_first;
      ShapeableImageView homeRecommendTripleFirst = ViewBindings.findChildViewById(rootView, id);
      if (homeRecommendTripleFirst == null) {
        break missingId;
      }

      // The middle image is typed as ImageView while its neighbours are ShapeableImageView; a view
      // of an unassignable type at any of these ids fails with ClassCastException at the
      // assignment.
      id = R.id.home_recommend_triple_second;
      ImageView homeRecommendTripleSecond = ViewBindings.findChildViewById(rootView, id);
      if (homeRecommendTripleSecond == null) {
        break missingId;
      }

      id = R.id.home_recommend_triple_third;
      ShapeableImageView homeRecommendTripleThird = ViewBindings.findChildViewById(rootView, id);
      if (homeRecommendTripleThird == null) {
        break missingId;
      }

      return new HomeItemFeedRecommendTripleBinding((LinearLayout) rootView, homeRecommendTriple,
          homeRecommendTripleFirst, homeRecommendTripleSecond, homeRecommendTripleThird);
    }
    // Example: with first and second present but third absent, id is
    // R.id.home_recommend_triple_third, and the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
