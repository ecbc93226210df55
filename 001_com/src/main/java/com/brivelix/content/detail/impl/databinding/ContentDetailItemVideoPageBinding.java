/*
 * Binds the video page item layout, whose root is a FrameLayout, to typed references for a cover
 * image and a SurfaceView. Both inflate overloads inflate the layout resource and pass its root to
 * bind. bind can also wrap a view already inflated from the same layout. It requires both children
 * found by id, and exposes the root through getRoot() and contentDetailVideoPageRoot, which are
 * one object.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;

/**
 * Content detail video page item binding.
 * @see #inflate(LayoutInflater)
 * @see #bind(View)
 */
public final class ContentDetailItemVideoPageBinding implements ViewBinding {
  /**
   * Holds the same FrameLayout that bind also stores in contentDetailVideoPageRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView contentDetailVideoPageCover;

  @NonNull
  public final FrameLayout contentDetailVideoPageRoot;

  @NonNull
  public final SurfaceView contentDetailVideoPageSurface;

  private ContentDetailItemVideoPageBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView contentDetailVideoPageCover,
      @NonNull FrameLayout contentDetailVideoPageRoot,
      @NonNull SurfaceView contentDetailVideoPageSurface) {
    this.rootView = rootView;
    this.contentDetailVideoPageCover = contentDetailVideoPageCover;
    this.contentDetailVideoPageRoot = contentDetailVideoPageRoot;
    this.contentDetailVideoPageSurface = contentDetailVideoPageSurface;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailItemVideoPageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent leaves the inflated root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDetailItemVideoPageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced false so the inflater returns the FrameLayout root. parent only shapes
    // layout params here. addView then attaches on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.content_detail_item_video_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailItemVideoPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it naming the view not found. The cover is
    // checked before the surface, so if both are absent only the cover is reported.
    missingId: {
      id = R.id.content_detail_video_page_cover;
      AppCompatImageView contentDetailVideoPageCover = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoPageCover == null) {
        break missingId;
      }

      // The root has no lookup: the cast fills contentDetailVideoPageRoot, and a root that is not
      // a FrameLayout throws ClassCastException here.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.content_detail_video_page_surface;
      SurfaceView contentDetailVideoPageSurface = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoPageSurface == null) {
        break missingId;
      }

      return new ContentDetailItemVideoPageBinding((FrameLayout) rootView,
          contentDetailVideoPageCover, root, contentDetailVideoPageSurface);
    }
    // Example: if the cover exists but the surface does not, id holds the surface id, and the
    // message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
