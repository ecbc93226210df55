/*
 * Binds the life_item_header layout to a LinearLayout root holding an ImageView and a
 * RecyclerView. The inflate overloads inflate without attaching, add the root to the parent only
 * on request, and then call bind. bind looks up both children by ID and throws
 * NullPointerException with the resource name of the first one missing. The fields are final and
 * set only through the private constructor.
 */
package com.brivelix.life.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.life.impl.R;

/**
 * View Binding for {@link R.layout#life_item_header}.
 */
public final class LifeItemHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView lifeHeaderBanner;

  @NonNull
  public final RecyclerView lifeTabList;

  private LifeItemHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView lifeHeaderBanner, @NonNull RecyclerView lifeTabList) {
    this.rootView = rootView;
    this.lifeHeaderBanner = lifeHeaderBanner;
    this.lifeTabList = lifeTabList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LifeItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; a true attachToParent with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.life_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeItemHeaderBinding bind(@NonNull View rootView) {
    int id;
    // If the banner is missing, the loop breaks with id set to life_header_banner and the tab list
    // is never looked up.
    missingId: {
      id = R.id.life_header_banner;
      ImageView lifeHeaderBanner = ViewBindings.findChildViewById(rootView, id);
      if (lifeHeaderBanner == null) {
        break missingId;
      }

      id = R.id.life_tab_list;
      RecyclerView lifeTabList = ViewBindings.findChildViewById(rootView, id);
      if (lifeTabList == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new LifeItemHeaderBinding((LinearLayout) rootView, lifeHeaderBanner, lifeTabList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
