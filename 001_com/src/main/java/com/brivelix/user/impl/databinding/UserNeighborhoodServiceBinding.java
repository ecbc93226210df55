/*
 * Binds the user_neighborhood_service layout: a LinearLayout root holding a back button, a
 * SwipeRefreshLayout, a content LinearLayout and a title text. inflate creates the layout and
 * passes its root to bind. bind resolves the four ids in order and builds the instance only when
 * all of them are found; otherwise it throws a NullPointerException naming the first missing id.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class UserNeighborhoodServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton userNeighborhoodBack;

  @NonNull
  public final SwipeRefreshLayout userNeighborhoodRefresh;

  /**
   * Must be a LinearLayout in the layout too, because the generic lookup in bind assigns to this
   * type and a mismatch throws ClassCastException.
   */
  @NonNull
  public final LinearLayout userNeighborhoodServiceContent;

  @NonNull
  public final TextView userNeighborhoodTitle;

  private UserNeighborhoodServiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton userNeighborhoodBack,
      @NonNull SwipeRefreshLayout userNeighborhoodRefresh,
      @NonNull LinearLayout userNeighborhoodServiceContent,
      @NonNull TextView userNeighborhoodTitle) {
    this.rootView = rootView;
    this.userNeighborhoodBack = userNeighborhoodBack;
    this.userNeighborhoodRefresh = userNeighborhoodRefresh;
    this.userNeighborhoodServiceContent = userNeighborhoodServiceContent;
    this.userNeighborhoodTitle = userNeighborhoodTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserNeighborhoodServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserNeighborhoodServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced false so the inflater returns the layout's root rather than parent,
    // while parent still supplies layout params.
    View root = inflater.inflate(R.layout.user_neighborhood_service, parent, false);
    // A true attachToParent with a null parent fails here, since addView is called on parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserNeighborhoodServiceBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id for the error below.
    int id;
    // For example, if both user_neighborhood_refresh and user_neighborhood_title are missing, the
    // error names user_neighborhood_refresh, because it is checked first.
    missingId: {
      id = R.id.user_neighborhood_back;
      ImageButton userNeighborhoodBack = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodBack == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_refresh;
      SwipeRefreshLayout userNeighborhoodRefresh = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodRefresh == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_service_content;
      LinearLayout userNeighborhoodServiceContent = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodServiceContent == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_title;
      TextView userNeighborhoodTitle = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodTitle == null) {
        break missingId;
      }

      // Reached only when all four views were found; the root must be a LinearLayout or the cast
      // throws.
      return new UserNeighborhoodServiceBinding((LinearLayout) rootView, userNeighborhoodBack,
          userNeighborhoodRefresh, userNeighborhoodServiceContent, userNeighborhoodTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
