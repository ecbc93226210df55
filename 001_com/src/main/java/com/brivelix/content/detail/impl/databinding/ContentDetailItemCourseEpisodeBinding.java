/*
 * Binds the course episode item layout, whose root is a RelativeLayout, to typed references. These
 * cover its number, title, status, meta, progress and countdown views, the left column, the meta
 * row, and the action container with its icon. Both inflate overloads inflate the layout resource
 * and end in bind. bind can also wrap a view already inflated from the same layout. It requires
 * ten children found by id and throws NullPointerException naming the first one missing. After
 * construction the holder's final fields never change.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;

/**
 * Content detail course episode item.
 * @see #inflate(LayoutInflater)
 * @see #bind(View)
 */
public final class ContentDetailItemCourseEpisodeBinding implements ViewBinding {
  /**
   * Holds the same RelativeLayout object as contentDetailCourseEpisodeRoot, because bind passes
   * the cast root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout contentDetailCourseEpisodeActionContainer;

  @NonNull
  public final ImageView contentDetailCourseEpisodeActionIcon;

  @NonNull
  public final ImageView contentDetailCourseEpisodeCountdownIcon;

  @NonNull
  public final LinearLayout contentDetailCourseEpisodeLeft;

  @NonNull
  public final TextView contentDetailCourseEpisodeMeta;

  @NonNull
  public final LinearLayout contentDetailCourseEpisodeMetaRow;

  @NonNull
  public final TextView contentDetailCourseEpisodeNumber;

  @NonNull
  public final TextView contentDetailCourseEpisodeProgress;

  @NonNull
  public final RelativeLayout contentDetailCourseEpisodeRoot;

  @NonNull
  public final TextView contentDetailCourseEpisodeStatus;

  @NonNull
  public final TextView contentDetailCourseEpisodeTitle;

  /**
   * Only bind calls this, after all ten lookups have returned non-null views, so no public field
   * is ever null.
   */
  private ContentDetailItemCourseEpisodeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout contentDetailCourseEpisodeActionContainer,
      @NonNull ImageView contentDetailCourseEpisodeActionIcon,
      @NonNull ImageView contentDetailCourseEpisodeCountdownIcon,
      @NonNull LinearLayout contentDetailCourseEpisodeLeft,
      @NonNull TextView contentDetailCourseEpisodeMeta,
      @NonNull LinearLayout contentDetailCourseEpisodeMetaRow,
      @NonNull TextView contentDetailCourseEpisodeNumber,
      @NonNull TextView contentDetailCourseEpisodeProgress,
      @NonNull RelativeLayout contentDetailCourseEpisodeRoot,
      @NonNull TextView contentDetailCourseEpisodeStatus,
      @NonNull TextView contentDetailCourseEpisodeTitle) {
    this.rootView = rootView;
    this.contentDetailCourseEpisodeActionContainer = contentDetailCourseEpisodeActionContainer;
    this.contentDetailCourseEpisodeActionIcon = contentDetailCourseEpisodeActionIcon;
    this.contentDetailCourseEpisodeCountdownIcon = contentDetailCourseEpisodeCountdownIcon;
    this.contentDetailCourseEpisodeLeft = contentDetailCourseEpisodeLeft;
    this.contentDetailCourseEpisodeMeta = contentDetailCourseEpisodeMeta;
    this.contentDetailCourseEpisodeMetaRow = contentDetailCourseEpisodeMetaRow;
    this.contentDetailCourseEpisodeNumber = contentDetailCourseEpisodeNumber;
    this.contentDetailCourseEpisodeProgress = contentDetailCourseEpisodeProgress;
    this.contentDetailCourseEpisodeRoot = contentDetailCourseEpisodeRoot;
    this.contentDetailCourseEpisodeStatus = contentDetailCourseEpisodeStatus;
    this.contentDetailCourseEpisodeTitle = contentDetailCourseEpisodeTitle;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower RelativeLayout return type, so callers can use
   * RelativeLayout members without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailItemCourseEpisodeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDetailItemCourseEpisodeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the item root rather than the parent.
    // parent is still used for layout params. Attaching happens only through addView below, which
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.content_detail_item_course_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailItemCourseEpisodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in a fixed order: action container, action icon, countdown icon, left, meta,
    // meta row, number, progress, status, title. id is set before each one, so the first null
    // breaks out with id naming that view, and the views after it are never checked.
    missingId: {
      id = R.id.content_detail_course_episode_action_container;
      LinearLayout contentDetailCourseEpisodeActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeActionContainer == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_action_icon;
      ImageView contentDetailCourseEpisodeActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeActionIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_countdown_icon;
      ImageView contentDetailCourseEpisodeCountdownIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeCountdownIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_left;
      LinearLayout contentDetailCourseEpisodeLeft = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeLeft == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_meta;
      TextView contentDetailCourseEpisodeMeta = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeMeta == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_meta_row;
      LinearLayout contentDetailCourseEpisodeMetaRow = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeMetaRow == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_number;
      TextView contentDetailCourseEpisodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeNumber == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_progress;
      TextView contentDetailCourseEpisodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeProgress == null) {
        break missingId;
      }

      // The root has no lookup: this cast fills contentDetailCourseEpisodeRoot. A root that is not
      // a RelativeLayout throws ClassCastException here. Because the cast comes after the first
      // eight lookups, a missing view among those is reported before a wrong root type.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.content_detail_course_episode_status;
      TextView contentDetailCourseEpisodeStatus = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeStatus == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_title;
      TextView contentDetailCourseEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeTitle == null) {
        break missingId;
      }

      // The second cast of rootView and root yield one object, so getRoot() and
      // contentDetailCourseEpisodeRoot are interchangeable.
      return new ContentDetailItemCourseEpisodeBinding((RelativeLayout) rootView,
          contentDetailCourseEpisodeActionContainer, contentDetailCourseEpisodeActionIcon,
          contentDetailCourseEpisodeCountdownIcon, contentDetailCourseEpisodeLeft,
          contentDetailCourseEpisodeMeta, contentDetailCourseEpisodeMetaRow,
          contentDetailCourseEpisodeNumber, contentDetailCourseEpisodeProgress, root,
          contentDetailCourseEpisodeStatus, contentDetailCourseEpisodeTitle);
    }
    // Example: if the first nine views exist but the title does not, id still holds the title id,
    // and the message ends with its full package:id/entry resource name. If both status and title
    // are missing, only status is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
