/*
 * Holds typed references to the views of the item_user_mine_collection_content_card layout: a
 * LinearLayout root with a course tag, a shaped image, a play icon, a subtitle and a title.
 * Callers get an instance from one of the two inflate methods or from bind. inflate builds the
 * view tree from the layout resource, adds it to a parent if asked, and passes the root to bind.
 * bind looks up each child by ID and either returns a filled instance or throws. Every field is
 * final and set once in the private constructor, so a returned binding has all its views.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemUserMineCollectionContentCardBinding implements ViewBinding {
  /**
   * The LinearLayout returned by getRoot. bind casts the root it is given to this type, so a
   * layout whose top element is another class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userCollectionContentCourseTag;

  @NonNull
  public final ShapeableImageView userCollectionContentImage;

  @NonNull
  public final ImageView userCollectionContentPlay;

  @NonNull
  public final TextView userCollectionContentSubtitle;

  @NonNull
  public final TextView userCollectionContentTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found non-null.
   */
  private ItemUserMineCollectionContentCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView userCollectionContentCourseTag,
      @NonNull ShapeableImageView userCollectionContentImage,
      @NonNull ImageView userCollectionContentPlay,
      @NonNull TextView userCollectionContentSubtitle, @NonNull TextView userCollectionContentTitle) {
    this.rootView = rootView;
    this.userCollectionContentCourseTag = userCollectionContentCourseTag;
    this.userCollectionContentImage = userCollectionContentImage;
    this.userCollectionContentPlay = userCollectionContentPlay;
    this.userCollectionContentSubtitle = userCollectionContentSubtitle;
    this.userCollectionContentTitle = userCollectionContentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and its layout_ attributes are not turned
   * into LayoutParams; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ItemUserMineCollectionContentCardBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineCollectionContentCardBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams that match the
    // parent, while the attach step is left to the explicit addView below.
    View root = inflater.inflate(R.layout.item_user_mine_collection_content_card, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the five children in a fixed order: course tag, image, play, subtitle, title. The
   * order only decides which ID is reported when several are missing; for example, with both image
   * and title absent, the message names the image.
   */
  @NonNull
  public static ItemUserMineCollectionContentCardBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.user_collection_content_course_tag;
      TextView userCollectionContentCourseTag = ViewBindings.findChildViewById(rootView, id);
      if (userCollectionContentCourseTag == null) {
        break missingId;
      }

      id = R.id.user_collection_content_image;
      ShapeableImageView userCollectionContentImage = ViewBindings.findChildViewById(rootView, id);
      if (userCollectionContentImage == null) {
        break missingId;
      }

      id = R.id.user_collection_content_play;
      ImageView userCollectionContentPlay = ViewBindings.findChildViewById(rootView, id);
      if (userCollectionContentPlay == null) {
        break missingId;
      }

      id = R.id.user_collection_content_subtitle;
      TextView userCollectionContentSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (userCollectionContentSubtitle == null) {
        break missingId;
      }

      id = R.id.user_collection_content_title;
      TextView userCollectionContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (userCollectionContentTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded.
      return new ItemUserMineCollectionContentCardBinding((LinearLayout) rootView,
          userCollectionContentCourseTag, userCollectionContentImage, userCollectionContentPlay,
          userCollectionContentSubtitle, userCollectionContentTitle);
    }
    // getResourceName yields a name of the form package:id/entry, so the message ends with, for
    // example, id/user_collection_content_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
