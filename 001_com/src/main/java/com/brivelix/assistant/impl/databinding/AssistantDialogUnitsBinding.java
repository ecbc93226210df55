/*
 * Typed view holder for the assistant_dialog_units layout. inflate builds the tree, and bind finds
 * the title, the options container and the cancel button, throwing on the first one missing.
 * Callers then use the public fields, and getRoot returns the LinearLayout root.
 */
package com.brivelix.assistant.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.assistant.impl.R;

/**
 * View Binding for {@link R.layout#assistant_dialog_units}.
 */
public final class AssistantDialogUnitsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assistantUnitTitle;

  @NonNull
  public final LinearLayout assistantUnitOptions;

  @NonNull
  public final Button assistantUnitCancel;

  /**
   * Only bind calls this constructor, once all three lookups have returned views.
   */
  private AssistantDialogUnitsBinding(@NonNull LinearLayout rootView, @NonNull TextView assistantUnitTitle, @NonNull LinearLayout assistantUnitOptions, @NonNull Button assistantUnitCancel) {
    this.rootView = rootView;
    this.assistantUnitTitle = assistantUnitTitle;
    this.assistantUnitOptions = assistantUnitOptions;
    this.assistantUnitCancel = assistantUnitCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantDialogUnitsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantDialogUnitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root to parent only when requested; parent must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.assistant_dialog_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantDialogUnitsBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this labeled block with id set to its id. Checks run title,
    // options and then cancel, so the first absent view is the one reported.
    missingId: {
      id = R.id.assistant_unit_title;
      TextView assistantUnitTitle = ViewBindings.findChildViewById(rootView, id);
      if (assistantUnitTitle == null) {
        break missingId;
      }

      id = R.id.assistant_unit_options;
      LinearLayout assistantUnitOptions = ViewBindings.findChildViewById(rootView, id);
      if (assistantUnitOptions == null) {
        break missingId;
      }

      id = R.id.assistant_unit_cancel;
      Button assistantUnitCancel = ViewBindings.findChildViewById(rootView, id);
      if (assistantUnitCancel == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new AssistantDialogUnitsBinding((LinearLayout) rootView, assistantUnitTitle, assistantUnitOptions, assistantUnitCancel);
    }
    // The resource name of the failing id is placed in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
