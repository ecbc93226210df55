/*
 * Binds the assistant_item_field layout, a LinearLayout root holding a label TextView and an input
 * EditText, to typed fields. Both inflate overloads inflate the root unattached, add it to the
 * parent only when asked, and then pass it to bind, which finds each child by id and either builds
 * the binding or throws, naming the first view it could not find.
 */
package com.brivelix.assistant.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.assistant.impl.R;

/**
 * View Binding for {@link R.layout#assistant_item_field}.
 */
public final class AssistantItemFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assistantLabel;

  @NonNull
  public final EditText assistantInput;

  private AssistantItemFieldBinding(@NonNull LinearLayout rootView, @NonNull TextView assistantLabel, @NonNull EditText assistantInput) {
    this.rootView = rootView;
    this.assistantLabel = assistantLabel;
    this.assistantInput = assistantInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantItemFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantItemFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, so attachToParent true
    // with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.assistant_item_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantItemFieldBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the id just tried;
    // the label is checked first, so a layout missing both views reports the label.
    missingId: {
      id = R.id.assistant_label;
      TextView assistantLabel = ViewBindings.findChildViewById(rootView, id);
      if (assistantLabel == null) {
        break missingId;
      }

      id = R.id.assistant_input;
      EditText assistantInput = ViewBindings.findChildViewById(rootView, id);
      if (assistantInput == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here rather than the
      // missing-view error.
      return new AssistantItemFieldBinding((LinearLayout) rootView, assistantLabel, assistantInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
