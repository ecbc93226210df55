/*
 * Binds the item_debug_position layout, whose root is itself a single TextView, so bind needs no
 * child lookups and cannot fail on a missing id.
 */
package com.brivelix.yuehome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.yuehome.R;

public final class ItemDebugPositionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView debugPosition;

  private ItemDebugPositionBinding(@NonNull TextView rootView, @NonNull TextView debugPosition) {
    this.rootView = rootView;
    this.debugPosition = debugPosition;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDebugPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDebugPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_debug_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDebugPositionBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the casts below, since casting null succeeds in
    // Java, and yield a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Root and debugPosition are the same TextView; a root of any other type throws
    // ClassCastException here.
    TextView debugPosition = (TextView) rootView;

    return new ItemDebugPositionBinding((TextView) rootView, debugPosition);
  }
}
