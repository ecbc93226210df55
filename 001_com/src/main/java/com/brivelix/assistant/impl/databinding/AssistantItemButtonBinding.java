/*
 * Typed view holder for the assistant_item_button layout, whose whole tree is a single Button.
 * There are no child lookups, so bind only checks its argument and casts it.
 */
package com.brivelix.assistant.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.brivelix.assistant.impl.R;

/**
 * View Binding for {@link R.layout#assistant_item_button}.
 */
public final class AssistantItemButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private AssistantItemButtonBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantItemButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantItemButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the button to parent only when asked; parent must be non-null
    // if attachToParent is true.
    View root = inflater.inflate(R.layout.assistant_item_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantItemButtonBinding bind(@NonNull View rootView) {
    // The explicit null check fails right away with a NullPointerException naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a Button throws ClassCastException here.
    return new AssistantItemButtonBinding((Button) rootView);
  }
}
