/*
 * Wraps the quick comment item, whose layout is a single TextView acting as both root and text
 * view, so binding needs no child lookups.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.content.detail.impl.R;

/**
 * Content detail quick comment item.
 * @see #inflate(LayoutInflater)
 * @see #bind(View)
 */
public final class ContentDetailItemQuickCommentBinding implements ViewBinding {
  /**
   * Holds the same TextView as contentDetailQuickCommentText, since bind passes one cast view for
   * both.
   */
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView contentDetailQuickCommentText;

  private ContentDetailItemQuickCommentBinding(@NonNull TextView rootView,
      @NonNull TextView contentDetailQuickCommentText) {
    this.rootView = rootView;
    this.contentDetailQuickCommentText = contentDetailQuickCommentText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailItemQuickCommentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDetailItemQuickCommentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the returned view is the TextView itself. Attaching is a
    // separate addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.content_detail_item_quick_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailItemQuickCommentBinding bind(@NonNull View rootView) {
    // Since no child is looked up, this check is the only missing-view error and reports the name
    // "rootView". A non-null root that is not a TextView fails at the cast with ClassCastException
    // instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView contentDetailQuickCommentText = (TextView) rootView;

    return new ContentDetailItemQuickCommentBinding((TextView) rootView,
        contentDetailQuickCommentText);
  }
}
