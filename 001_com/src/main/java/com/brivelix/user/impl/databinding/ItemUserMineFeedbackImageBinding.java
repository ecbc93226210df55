/*
 * Binds the item_user_mine_feedback_image layout, a FrameLayout holding an image and a delete
 * button, to typed fields. Both inflate methods end in bind, which finds the two children by ID
 * and throws a NullPointerException naming the first one that is absent. getRoot returns the
 * FrameLayout for the caller to place or attach.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ItemUserMineFeedbackImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView userFeedbackImage;

  @NonNull
  public final ImageButton userFeedbackImageDelete;

  private ItemUserMineFeedbackImageBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView userFeedbackImage, @NonNull ImageButton userFeedbackImageDelete) {
    this.rootView = rootView;
    this.userFeedbackImage = userFeedbackImage;
    this.userFeedbackImageDelete = userFeedbackImageDelete;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineFeedbackImageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the result is detached and the root's layout attributes yield no
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineFeedbackImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_user_mine_feedback_image, parent, false);
    // Requires a non-null parent when true. Inflation itself never attaches, so addView here is
    // the only attach step.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The image is looked up before the delete button, so if both are missing the error names
   * user_feedback_image.
   */
  @NonNull
  public static ItemUserMineFeedbackImageBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.user_feedback_image;
      ImageView userFeedbackImage = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackImage == null) {
        break missingId;
      }

      id = R.id.user_feedback_image_delete;
      ImageButton userFeedbackImageDelete = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackImageDelete == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a FrameLayout; any other type throws
      // ClassCastException here.
      return new ItemUserMineFeedbackImageBinding((FrameLayout) rootView, userFeedbackImage,
          userFeedbackImageDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
