/*
 * Binds the course completion recommend item layout to typed references for its cover image, title
 * and action text, plus its ConstraintLayout root. Both inflate overloads inflate the layout
 * resource and hand the root to bind. bind can also wrap a view already inflated from the same
 * layout. It requires three children found by id, and the root is exposed twice: through getRoot()
 * and through contentDetailCourseRecommendRoot, which point to one object.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;

/**
 * Content detail course completion recommend item binding.
 * @see #inflate(LayoutInflater)
 * @see #bind(View)
 */
public final class ContentDetailItemCourseCompletionRecommendBinding implements ViewBinding {
  /**
   * Holds the same ConstraintLayout that bind also stores in contentDetailCourseRecommendRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentDetailCourseRecommendAction;

  @NonNull
  public final ImageView contentDetailCourseRecommendCover;

  @NonNull
  public final ConstraintLayout contentDetailCourseRecommendRoot;

  @NonNull
  public final TextView contentDetailCourseRecommendTitle;

  private ContentDetailItemCourseCompletionRecommendBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentDetailCourseRecommendAction,
      @NonNull ImageView contentDetailCourseRecommendCover,
      @NonNull ConstraintLayout contentDetailCourseRecommendRoot,
      @NonNull TextView contentDetailCourseRecommendTitle) {
    this.rootView = rootView;
    this.contentDetailCourseRecommendAction = contentDetailCourseRecommendAction;
    this.contentDetailCourseRecommendCover = contentDetailCourseRecommendCover;
    this.contentDetailCourseRecommendRoot = contentDetailCourseRecommendRoot;
    this.contentDetailCourseRecommendTitle = contentDetailCourseRecommendTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailItemCourseCompletionRecommendBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means no layout params are derived from a container and the view is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDetailItemCourseCompletionRecommendBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the item root. parent still supplies
    // layout params. A requested attach goes through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.content_detail_item_course_completion_recommend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailItemCourseCompletionRecommendBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first records its id, so breaking out leaves id set to the first missing view,
    // and the later lookups are skipped.
    missingId: {
      id = R.id.content_detail_course_recommend_action;
      TextView contentDetailCourseRecommendAction = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseRecommendAction == null) {
        break missingId;
      }

      id = R.id.content_detail_course_recommend_cover;
      ImageView contentDetailCourseRecommendCover = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseRecommendCover == null) {
        break missingId;
      }

      // This cast takes the place of a lookup for the root field. It throws ClassCastException,
      // not the missing-view error, when the root is some other type. It runs after the action and
      // cover lookups, so those are reported first if missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.content_detail_course_recommend_title;
      TextView contentDetailCourseRecommendTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseRecommendTitle == null) {
        break missingId;
      }

      // Passing the cast rootView and root gives rootView and contentDetailCourseRecommendRoot the
      // same object.
      return new ContentDetailItemCourseCompletionRecommendBinding((ConstraintLayout) rootView,
          contentDetailCourseRecommendAction, contentDetailCourseRecommendCover, root,
          contentDetailCourseRecommendTitle);
    }
    // Example: with action and cover present but no title view, id equals the title id, and
    // getResourceName gives the package:id/entry name placed after the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
