/*
 * Binds the life_item_channel layout to typed fields: a LinearLayout root, a TextView and a plain
 * View. Both inflate overloads inflate without attaching and then pass the root to bind. bind
 * looks up the two children in order and throws NullPointerException naming the first ID it cannot
 * find. The private constructor sets each field once.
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
 * View Binding for {@link R.layout#life_item_channel}.
 */
public final class LifeItemChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lifeChannelTitle;

  @NonNull
  public final View lifeChannelIndicator;

  private LifeItemChannelBinding(@NonNull LinearLayout rootView, @NonNull TextView lifeChannelTitle, @NonNull View lifeChannelIndicator) {
    this.rootView = rootView;
    this.lifeChannelTitle = lifeChannelTitle;
    this.lifeChannelIndicator = lifeChannelIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LifeItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation rather than by the inflater, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.life_item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeItemChannelBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves the block with id still set, so the message names whichever child was
    // missing; the title is checked first.
    missingId: {
      id = R.id.life_channel_title;
      TextView lifeChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (lifeChannelTitle == null) {
        break missingId;
      }

      id = R.id.life_channel_indicator;
      // Typed as View, so a view of any class that carries this ID satisfies the lookup.
      View lifeChannelIndicator = ViewBindings.findChildViewById(rootView, id);
      if (lifeChannelIndicator == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a LinearLayout.
      return new LifeItemChannelBinding((LinearLayout) rootView, lifeChannelTitle, lifeChannelIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
