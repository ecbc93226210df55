/*
 * Binds the course comment item layout, whose root is a ConstraintLayout, to typed references for
 * its avatar, title and content views. Both inflate overloads inflate the layout resource and end
 * in bind. bind can also wrap a view already inflated from the same layout. It needs all three
 * children by id and throws NullPointerException naming the first one it cannot find.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;

/**
 * Content detail course comment item.
 * @see #inflate(LayoutInflater)
 * @see #bind(View)
 */
public final class ContentDetailItemCourseCommentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView contentDetailCourseCommentAvatar;

  @NonNull
  public final AppCompatTextView contentDetailCourseCommentContent;

  @NonNull
  public final AppCompatTextView contentDetailCourseCommentTitle;

  /**
   * Reachable only from bind after all three lookups return non-null, so the public fields are
   * never null.
   */
  private ContentDetailItemCourseCommentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView contentDetailCourseCommentAvatar,
      @NonNull AppCompatTextView contentDetailCourseCommentContent,
      @NonNull AppCompatTextView contentDetailCourseCommentTitle) {
    this.rootView = rootView;
    this.contentDetailCourseCommentAvatar = contentDetailCourseCommentAvatar;
    this.contentDetailCourseCommentContent = contentDetailCourseCommentContent;
    this.contentDetailCourseCommentTitle = contentDetailCourseCommentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailItemCourseCommentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDetailItemCourseCommentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the item root rather than the parent.
    // Attaching, when requested, is a separate addView, which throws NullPointerException if
    // parent is null.
    View root = inflater.inflate(R.layout.content_detail_item_course_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailItemCourseCommentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Assigning id before each lookup means that, on a break, id identifies the missing view. The
    // lookups run in a fixed order: avatar, content, title. Only the first absent view is
    // reported.
    missingId: {
      id = R.id.content_detail_course_comment_avatar;
      AppCompatImageView contentDetailCourseCommentAvatar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentAvatar == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_content;
      AppCompatTextView contentDetailCourseCommentContent = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentContent == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_title;
      AppCompatTextView contentDetailCourseCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentTitle == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type fails with ClassCastException
      // here, after all three lookups have passed.
      return new ContentDetailItemCourseCommentBinding((ConstraintLayout) rootView,
          contentDetailCourseCommentAvatar, contentDetailCourseCommentContent,
          contentDetailCourseCommentTitle);
    }
    // Example: if avatar and content exist but the title does not, id holds the title id, and the
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
