/*
 * Typed view holder for the assistant_item_card layout. bind finds the title and body text views
 * under the LinearLayout root and throws if either is missing, and the public fields expose them
 * once found.
 */
package com.brivelix.assistant.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.assistant.impl.R;

/**
 * View Binding for {@link R.layout#assistant_item_card}.
 */
public final class AssistantItemCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assistantCardTitle;

  @NonNull
  public final TextView assistantCardBody;

  /**
   * Called only from bind, once both text views have been found.
   */
  private AssistantItemCardBinding(@NonNull LinearLayout rootView, @NonNull TextView assistantCardTitle, @NonNull TextView assistantCardBody) {
    this.rootView = rootView;
    this.assistantCardTitle = assistantCardTitle;
    this.assistantCardBody = assistantCardBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root to parent only when attachToParent is true; parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.assistant_item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantItemCardBinding bind(@NonNull View rootView) {
    int id;
    // The title is checked before the body, and a missing view breaks out with id set to its id.
    missingId: {
      id = R.id.assistant_card_title;
      TextView assistantCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (assistantCardTitle == null) {
        break missingId;
      }

      id = R.id.assistant_card_body;
      TextView assistantCardBody = ViewBindings.findChildViewById(rootView, id);
      if (assistantCardBody == null) {
        break missingId;
      }

      // The root element must be a LinearLayout for this cast.
      return new AssistantItemCardBinding((LinearLayout) rootView, assistantCardTitle, assistantCardBody);
    }
    // The resource name of the missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
