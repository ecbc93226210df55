/*
 * Binds the king kong item layout, whose root must be a ConstraintLayout holding one required
 * ImageView. Inflating never attaches inside the inflater; the root is optionally added to the
 * parent and then passed to bind, which either returns an instance or throws naming the missing
 * id.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;

public final class HomeNeighborhoodItemKingKongBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  private HomeNeighborhoodItemKingKongBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeNeighborhoodItemKingKongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeNeighborhoodItemKingKongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the item's own root rather than the parent,
    // which bind needs.
    View root = inflater.inflate(R.layout.home_neighborhood_item_king_kong, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeNeighborhoodItemKingKongBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the missing view.
    int id;
    // With a single lookup, the block exits early only when image is absent, and the message then
    // ends in id/image.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The cast runs after the lookup, so a root that is not a ConstraintLayout fails here with
      // ClassCastException.
      return new HomeNeighborhoodItemKingKongBinding((ConstraintLayout) rootView, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
