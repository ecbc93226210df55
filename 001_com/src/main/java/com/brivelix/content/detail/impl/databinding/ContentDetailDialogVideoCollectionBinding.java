/*
 * Binds the video collection dialog layout to typed views. inflate builds the tree from
 * R.layout.content_detail_dialog_video_collection, and bind checks that the close button, count,
 * list and title are present. The private constructor stores these in final fields. The root
 * FrameLayout is exposed through both getRoot and contentDetailCollectionDialogRoot, which hold
 * the same object.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;

public final class ContentDetailDialogVideoCollectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton contentDetailCollectionClose;

  @NonNull
  public final TextView contentDetailCollectionCount;

  /**
   * Same object as the private rootView, since bind passes the cast root for both rather than
   * looking this view up by ID.
   */
  @NonNull
  public final FrameLayout contentDetailCollectionDialogRoot;

  @NonNull
  public final RecyclerView contentDetailCollectionList;

  @NonNull
  public final TextView contentDetailCollectionTitle;

  private ContentDetailDialogVideoCollectionBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton contentDetailCollectionClose,
      @NonNull TextView contentDetailCollectionCount,
      @NonNull FrameLayout contentDetailCollectionDialogRoot,
      @NonNull RecyclerView contentDetailCollectionList,
      @NonNull TextView contentDetailCollectionTitle) {
    this.rootView = rootView;
    this.contentDetailCollectionClose = contentDetailCollectionClose;
    this.contentDetailCollectionCount = contentDetailCollectionCount;
    this.contentDetailCollectionDialogRoot = contentDetailCollectionDialogRoot;
    this.contentDetailCollectionList = contentDetailCollectionList;
    this.contentDetailCollectionTitle = contentDetailCollectionTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailDialogVideoCollectionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used for layout params during inflation and is added to only when attachToParent is
   * true, which then requires parent to be non-null.
   */
  @NonNull
  public static ContentDetailDialogVideoCollectionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_detail_dialog_video_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailDialogVideoCollectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in close, count, list, title order, and id is set before each one. A break
      // therefore leaves id at the first missing view's ID, even if later views are missing too.
      id = R.id.content_detail_collection_close;
      ImageButton contentDetailCollectionClose = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionClose == null) {
        break missingId;
      }

      id = R.id.content_detail_collection_count;
      TextView contentDetailCollectionCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionCount == null) {
        break missingId;
      }

      // Cast instead of looked up. A non-FrameLayout root throws ClassCastException here, but only
      // once close and count were found; otherwise the missing view is reported first.
      FrameLayout contentDetailCollectionDialogRoot = (FrameLayout) rootView;

      id = R.id.content_detail_collection_list;
      RecyclerView contentDetailCollectionList = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionList == null) {
        break missingId;
      }

      id = R.id.content_detail_collection_title;
      TextView contentDetailCollectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCollectionTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups found a view; the root is cast again for the private
      // field.
      return new ContentDetailDialogVideoCollectionBinding((FrameLayout) rootView,
          contentDetailCollectionClose, contentDetailCollectionCount,
          contentDetailCollectionDialogRoot, contentDetailCollectionList,
          contentDetailCollectionTitle);
    }
    // Runs only after a break; getResourceName turns the failed ID into its full resource name,
    // and the error is raised as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
