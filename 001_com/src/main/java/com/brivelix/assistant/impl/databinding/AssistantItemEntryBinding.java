/*
 * Typed view holder for the assistant_item_entry layout. inflate builds the tree, and bind finds
 * the icon, title and subtitle views under the LinearLayout root. bind throws a
 * NullPointerException naming the first one that is missing. The public fields then expose those
 * views to the caller.
 */
package com.brivelix.assistant.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.assistant.impl.R;

/**
 * View Binding for {@link R.layout#assistant_item_entry}.
 */
public final class AssistantItemEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView assistantEntryIcon;

  @NonNull
  public final TextView assistantEntryTitle;

  @NonNull
  public final TextView assistantEntrySubtitle;

  /**
   * Only bind calls this constructor, once all three lookups have succeeded, so the fields are
   * never null.
   */
  private AssistantItemEntryBinding(@NonNull LinearLayout rootView, @NonNull ImageView assistantEntryIcon, @NonNull TextView assistantEntryTitle, @NonNull TextView assistantEntrySubtitle) {
    this.rootView = rootView;
    this.assistantEntryIcon = assistantEntryIcon;
    this.assistantEntryTitle = assistantEntryTitle;
    this.assistantEntrySubtitle = assistantEntrySubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantItemEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantItemEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root to parent only when requested; attachToParent true
    // with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.assistant_item_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantItemEntryBinding bind(@NonNull View rootView) {
    int id;
    // Checks run icon, title and then subtitle. A missing view breaks out of this block with id
    // set to its id, so later views are not looked up.
    missingId: {
      id = R.id.assistant_entry_icon;
      ImageView assistantEntryIcon = ViewBindings.findChildViewById(rootView, id);
      if (assistantEntryIcon == null) {
        break missingId;
      }

      id = R.id.assistant_entry_title;
      TextView assistantEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (assistantEntryTitle == null) {
        break missingId;
      }

      id = R.id.assistant_entry_subtitle;
      TextView assistantEntrySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (assistantEntrySubtitle == null) {
        break missingId;
      }

      // A root element that is not a LinearLayout throws ClassCastException here.
      return new AssistantItemEntryBinding((LinearLayout) rootView, assistantEntryIcon, assistantEntryTitle, assistantEntrySubtitle);
    }
    // getResourceName turns the failing id into a readable name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
