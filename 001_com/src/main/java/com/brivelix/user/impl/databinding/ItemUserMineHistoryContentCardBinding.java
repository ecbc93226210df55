/*
 * Wraps the item_user_mine_history_content_card layout in typed final fields: a LinearLayout card
 * with a course tag, duration, shaped image, media container, play icon, title and views count.
 * Both inflate overloads inflate the resource and hand it to bind, which resolves all seven
 * children by ID before calling the private constructor. A missing child stops the process with a
 * NullPointerException naming it, so a returned binding always has every field set.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemUserMineHistoryContentCardBinding implements ViewBinding {
  /**
   * The top-level LinearLayout, returned by getRoot. bind casts whatever root it receives to this
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userHistoryContentCourseTag;

  @NonNull
  public final TextView userHistoryContentDuration;

  @NonNull
  public final ShapeableImageView userHistoryContentImage;

  /**
   * Typed as FrameLayout, so bind throws ClassCastException if the view with this ID is of another
   * class.
   */
  @NonNull
  public final FrameLayout userHistoryContentMediaContainer;

  @NonNull
  public final ImageView userHistoryContentPlay;

  @NonNull
  public final TextView userHistoryContentTitle;

  @NonNull
  public final TextView userHistoryContentViews;

  /**
   * Private, and reached only from bind once all seven views are non-null.
   */
  private ItemUserMineHistoryContentCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView userHistoryContentCourseTag,
      @NonNull TextView userHistoryContentDuration,
      @NonNull ShapeableImageView userHistoryContentImage,
      @NonNull FrameLayout userHistoryContentMediaContainer,
      @NonNull ImageView userHistoryContentPlay, @NonNull TextView userHistoryContentTitle,
      @NonNull TextView userHistoryContentViews) {
    this.rootView = rootView;
    this.userHistoryContentCourseTag = userHistoryContentCourseTag;
    this.userHistoryContentDuration = userHistoryContentDuration;
    this.userHistoryContentImage = userHistoryContentImage;
    this.userHistoryContentMediaContainer = userHistoryContentMediaContainer;
    this.userHistoryContentPlay = userHistoryContentPlay;
    this.userHistoryContentTitle = userHistoryContentTitle;
    this.userHistoryContentViews = userHistoryContentViews;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineHistoryContentCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineHistoryContentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used at this point only to derive LayoutParams.
    View root = inflater.inflate(R.layout.item_user_mine_history_content_card, parent, false);
    // addView on a null parent throws, so passing true requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves IDs in the order course tag, duration, image, media container, play, title, views. A
   * layout lacking both play and views reports play, since the search stops at the first null.
   */
  @NonNull
  public static ItemUserMineHistoryContentCardBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.user_history_content_course_tag;
      TextView userHistoryContentCourseTag = ViewBindings.findChildViewById(rootView, id);
      if (userHistoryContentCourseTag == null) {
        break missingId;
      }

      id = R.id.user_history_content_duration;
      TextView userHistoryContentDuration = ViewBindings.findChildViewById(rootView, id);
      if (userHistoryContentDuration == null) {
        break missingId;
      }

      id = R.id.user_history_content_image;
      ShapeableImageView userHistoryContentImage = ViewBindings.findChildViewById(rootView, id);
      if (userHistoryContentImage == null) {
        break missingId;
      }

      id = R.id.user_history_content_media_container;
      FrameLayout userHistoryContentMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (userHistoryContentMediaContainer == null) {
        break missingId;
      }

      id = R.id.user_history_content_play;
      ImageView userHistoryContentPlay = ViewBindings.findChildViewById(rootView, id);
      if (userHistoryContentPlay == null) {
        break missingId;
      }

      id = R.id.user_history_content_title;
      TextView userHistoryContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (userHistoryContentTitle == null) {
        break missingId;
      }

      id = R.id.user_history_content_views;
      TextView userHistoryContentViews = ViewBindings.findChildViewById(rootView, id);
      if (userHistoryContentViews == null) {
        break missingId;
      }

      // Reached only when no lookup broke out; the root is cast to LinearLayout.
      return new ItemUserMineHistoryContentCardBinding((LinearLayout) rootView,
          userHistoryContentCourseTag, userHistoryContentDuration, userHistoryContentImage,
          userHistoryContentMediaContainer, userHistoryContentPlay, userHistoryContentTitle,
          userHistoryContentViews);
    }
    // Turns the numeric ID kept from the failed step into its resource name, for example one
    // ending in id/user_history_content_views, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
