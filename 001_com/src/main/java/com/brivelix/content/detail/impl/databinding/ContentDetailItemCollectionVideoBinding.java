/*
 * Binds the collection video item layout to typed view references so callers can fill in its
 * cover, play icon, title, meta and play-state views. Both inflate overloads build the view tree
 * from the layout resource and pass its root to bind. bind can also wrap a view already inflated
 * from the same layout. It requires six child views, found by id, plus a ConstraintLayout root,
 * and throws if any is absent. Every field is final and set once in the private constructor, so a
 * holder never changes after bind returns.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Content detail collection video item binding.
 * @see #inflate(LayoutInflater)
 * @see #bind(View)
 */
public final class ContentDetailItemCollectionVideoBinding implements ViewBinding {
  /**
   * Holds the same ConstraintLayout object as contentDetailCollectionVideoRoot, because bind
   * passes the cast root view for both constructor arguments.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView contentDetailCollectionVideoCover;

  @NonNull
  public final FrameLayout contentDetailCollectionVideoCoverContainer;

  @NonNull
  public final ImageView contentDetailCollectionVideoCoverPlay;

  @NonNull
  public final TextView contentDetailCollectionVideoMeta;

  @NonNull
  public final TextView contentDetailCollectionVideoPlayState;

  @NonNull
  public final ConstraintLayout contentDetailCollectionVideoRoot;

  @NonNull
  public final TextView contentDetailCollectionVideoTitle;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so an instance
   * never holds a null view.
   */
  private ContentDetailItemCollectionVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView contentDetailCollectionVideoCover,
      @NonNull FrameLayout contentDetailCollectionVideoCoverContainer,
      @NonNull ImageView contentDetailCollectionVideoCoverPlay,
      @NonNull TextView contentDetailCollectionVideoMeta,
      @NonNull TextView contentDetailCollectionVideoPlayState,
      @NonNull ConstraintLayout contentDetailCollectionVideoRoot,
      @NonNull TextView contentDetailCollectionVideoTitle) {
    this.rootView = rootView;
    this.contentDetailCollectionVideoCover = contentDetailCollectionVideoCover;
    this.contentDetailCollectionVideoCoverContainer = contentDetailCollectionVideoCoverContainer;
    this.contentDetailCollectionVideoCoverPlay = contentDetailCollectionVideoCoverPlay;
    this.contentDetailCollectionVideoMeta = contentDetailCollectionVideoMeta;
    this.contentDetailCollectionVideoPlayState = contentDetailCollectionVideoPlayState;
    this.contentDetailCollectionVideoRoot = contentDetailCollectionVideoRoot;
    this.contentDetailCollectionVideoTitle = contentDetailCollectionVideoTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailItemCollectionVideoBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, and the returned
    // root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDetailItemCollectionVideoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the item root itself rather than the
    // parent, while still using parent to build layout params. Attaching is then done separately
    // with addView. If attachToParent is true and parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.content_detail_item_collection_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailItemCollectionVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching. A break therefore leaves id naming the first view
    // that was not found, and the views after it are never searched. On success the block returns
    // early and skips the throw below.
    missingId: {
      id = R.id.content_detail_collection_video_cover;
      ShapeableImageView contentDetailCollectionVideoCover = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionVideoCover == null) {
        break missingId;
      }

      id = R.id.content_detail_collection_video_cover_container;
      FrameLayout contentDetailCollectionVideoCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionVideoCoverContainer == null) {
        break missingId;
      }

      id = R.id.content_detail_collection_video_cover_play;
      ImageView contentDetailCollectionVideoCoverPlay = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionVideoCoverPlay == null) {
        break missingId;
      }

      id = R.id.content_detail_collection_video_meta;
      TextView contentDetailCollectionVideoMeta = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionVideoMeta == null) {
        break missingId;
      }

      id = R.id.content_detail_collection_video_play_state;
      TextView contentDetailCollectionVideoPlayState = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionVideoPlayState == null) {
        break missingId;
      }

      // The root has no id lookup of its own: this cast supplies the
      // contentDetailCollectionVideoRoot field. A root that is not a ConstraintLayout fails here
      // with ClassCastException, not with the missing-view message.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.content_detail_collection_video_title;
      TextView contentDetailCollectionVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionVideoTitle == null) {
        break missingId;
      }

      // The two casts of rootView yield one object, so getRoot() and
      // contentDetailCollectionVideoRoot refer to the same view.
      return new ContentDetailItemCollectionVideoBinding((ConstraintLayout) rootView,
          contentDetailCollectionVideoCover, contentDetailCollectionVideoCoverContainer,
          contentDetailCollectionVideoCoverPlay, contentDetailCollectionVideoMeta,
          contentDetailCollectionVideoPlayState, root, contentDetailCollectionVideoTitle);
    }
    // Example: if the cover is found but the container is not, id still holds the container id.
    // getResourceName then turns it into the full package:id/entry name appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
