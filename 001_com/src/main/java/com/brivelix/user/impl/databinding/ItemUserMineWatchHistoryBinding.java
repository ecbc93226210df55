/*
 * Binds the watch-history item layout, a LinearLayout root holding a badge text, a
 * ShapeableImageView cover and a title. inflate delegates to bind, which resolves the three
 * children by ID in the order badge, cover, title. It builds the binding only if all three are
 * present and otherwise throws with the resource name of the missing view.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemUserMineWatchHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView watchHistoryBadge;

  /**
   * Typed as ShapeableImageView, so the layout view with this ID must be that class or a subclass,
   * or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ShapeableImageView watchHistoryCover;

  @NonNull
  public final TextView watchHistoryTitle;

  private ItemUserMineWatchHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView watchHistoryBadge, @NonNull ShapeableImageView watchHistoryCover,
      @NonNull TextView watchHistoryTitle) {
    this.rootView = rootView;
    this.watchHistoryBadge = watchHistoryBadge;
    this.watchHistoryCover = watchHistoryCover;
    this.watchHistoryTitle = watchHistoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineWatchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineWatchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached with attachToRoot false; parent serves only for layout params, and the
    // explicit addView needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_user_mine_watch_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserMineWatchHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and leaves id at the first ID whose lookup
    // returned null.
    missingId: {
      id = R.id.watch_history_badge;
      TextView watchHistoryBadge = ViewBindings.findChildViewById(rootView, id);
      if (watchHistoryBadge == null) {
        break missingId;
      }

      id = R.id.watch_history_cover;
      ShapeableImageView watchHistoryCover = ViewBindings.findChildViewById(rootView, id);
      if (watchHistoryCover == null) {
        break missingId;
      }

      id = R.id.watch_history_title;
      TextView watchHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (watchHistoryTitle == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a LinearLayout.
      return new ItemUserMineWatchHistoryBinding((LinearLayout) rootView, watchHistoryBadge,
          watchHistoryCover, watchHistoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
