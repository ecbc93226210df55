/*
 * Binds the life_item_search_keyword layout: a FrameLayout root and one TextView. Inflation goes
 * through bind, which finds the TextView by ID or throws NullPointerException naming the missing
 * resource. getRoot returns the FrameLayout as its concrete type.
 */
package com.brivelix.life.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.life.impl.R;

/**
 * View Binding for {@link R.layout#life_item_search_keyword}.
 */
public final class LifeItemSearchKeywordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView lifeSearchKeywordText;

  private LifeItemSearchKeywordBinding(@NonNull FrameLayout rootView, @NonNull TextView lifeSearchKeywordText) {
    this.rootView = rootView;
    this.lifeSearchKeywordText = lifeSearchKeywordText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LifeItemSearchKeywordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeItemSearchKeywordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; a true attachToParent adds it afterwards and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.life_item_search_keyword, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeItemSearchKeywordBinding bind(@NonNull View rootView) {
    int id;
    // There is only one lookup, so a thrown message can only name life_search_keyword_text.
    missingId: {
      id = R.id.life_search_keyword_text;
      TextView lifeSearchKeywordText = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchKeywordText == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new LifeItemSearchKeywordBinding((FrameLayout) rootView, lifeSearchKeywordText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
