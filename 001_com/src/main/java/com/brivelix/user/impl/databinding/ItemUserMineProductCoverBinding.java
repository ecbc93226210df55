/*
 * Binds the item_user_mine_product_cover layout, whose only element is a ShapeableImageView, so
 * the root and the cover image field are the same object. inflate builds the view and passes it to
 * bind. bind does no child lookups and can fail only on a null root or a root of the wrong type.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemUserMineProductCoverBinding implements ViewBinding {
  @NonNull
  private final ShapeableImageView rootView;

  /**
   * The same instance as the root, kept as a named field next to getRoot.
   */
  @NonNull
  public final ShapeableImageView userProductCoverImage;

  private ItemUserMineProductCoverBinding(@NonNull ShapeableImageView rootView,
      @NonNull ShapeableImageView userProductCoverImage) {
    this.rootView = rootView;
    this.userProductCoverImage = userProductCoverImage;
  }

  @Override
  @NonNull
  public ShapeableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineProductCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineProductCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_user_mine_product_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserMineProductCoverBinding bind(@NonNull View rootView) {
    // An explicit null check, because there is no child lookup that could report a missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view itself is the cover image.
    ShapeableImageView userProductCoverImage = (ShapeableImageView) rootView;

    // A root that is not a ShapeableImageView throws ClassCastException at the cast above, before
    // this point.
    return new ItemUserMineProductCoverBinding((ShapeableImageView) rootView,
        userProductCoverImage);
  }
}
