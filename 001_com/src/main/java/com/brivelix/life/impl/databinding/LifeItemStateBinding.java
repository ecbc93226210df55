/*
 * Binds the life_item_state layout: a LinearLayout root holding two TextViews. Both inflate
 * overloads go through bind. bind finds the first TextView and then the second, and throws
 * NullPointerException with the resource name of whichever ID it could not find first.
 */
package com.brivelix.life.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.life.impl.R;

/**
 * View Binding for {@link R.layout#life_item_state}.
 */
public final class LifeItemStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lifeStateText;

  @NonNull
  public final TextView lifeStateRetry;

  private LifeItemStateBinding(@NonNull LinearLayout rootView, @NonNull TextView lifeStateText, @NonNull TextView lifeStateRetry) {
    this.rootView = rootView;
    this.lifeStateText = lifeStateText;
    this.lifeStateRetry = lifeStateRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LifeItemStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeItemStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given; attaching, if asked for, is done
    // separately by addView.
    View root = inflater.inflate(R.layout.life_item_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeItemStateBinding bind(@NonNull View rootView) {
    int id;
    // The text view is checked before the retry view, so when both are absent the message names
    // life_state_text.
    missingId: {
      id = R.id.life_state_text;
      TextView lifeStateText = ViewBindings.findChildViewById(rootView, id);
      if (lifeStateText == null) {
        break missingId;
      }

      id = R.id.life_state_retry;
      TextView lifeStateRetry = ViewBindings.findChildViewById(rootView, id);
      if (lifeStateRetry == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; any other type throws ClassCastException.
      return new LifeItemStateBinding((LinearLayout) rootView, lifeStateText, lifeStateRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
