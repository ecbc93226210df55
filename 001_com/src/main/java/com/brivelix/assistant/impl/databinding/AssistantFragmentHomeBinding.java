/*
 * Typed view holder for the assistant_fragment_home layout. Its one required child is the
 * assistantGrid container. bind throws if that view cannot be found below the root.
 */
package com.brivelix.assistant.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.assistant.impl.R;

/**
 * View Binding for {@link R.layout#assistant_fragment_home}.
 */
public final class AssistantFragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout assistantGrid;

  private AssistantFragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout assistantGrid) {
    this.rootView = rootView;
    this.assistantGrid = assistantGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantFragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantFragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, then adds the root to parent only when attachToParent is true; parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.assistant_fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantFragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a missing assistant_grid is the only way to reach the error path, and
    // id then holds its id.
    missingId: {
      id = R.id.assistant_grid;
      LinearLayout assistantGrid = ViewBindings.findChildViewById(rootView, id);
      if (assistantGrid == null) {
        break missingId;
      }

      // The root element must be a LinearLayout for this cast to succeed.
      return new AssistantFragmentHomeBinding((LinearLayout) rootView, assistantGrid);
    }
    // Turns the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
