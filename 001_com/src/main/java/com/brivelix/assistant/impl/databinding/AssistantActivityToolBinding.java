/*
 * Typed view holder for the assistant_activity_tool layout. inflate creates the view tree. bind
 * looks up each required child by id and throws on the first one it cannot find. The public fields
 * then give direct access to the views it found, and getRoot returns the LinearLayout root.
 */
package com.brivelix.assistant.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.assistant.impl.R;

/**
 * View Binding for {@link R.layout#assistant_activity_tool}.
 */
public final class AssistantActivityToolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView assistantBack;

  @NonNull
  public final TextView assistantTitle;

  @NonNull
  public final TextView assistantError;

  @NonNull
  public final ProgressBar assistantLoading;

  @NonNull
  public final LinearLayout assistantContent;

  @NonNull
  public final LinearLayout assistantActions;

  /**
   * Private, so instances are created only by bind, which passes a non-null value for every field.
   */
  private AssistantActivityToolBinding(@NonNull LinearLayout rootView, @NonNull ImageView assistantBack, @NonNull TextView assistantTitle, @NonNull TextView assistantError, @NonNull ProgressBar assistantLoading, @NonNull LinearLayout assistantContent, @NonNull LinearLayout assistantActions) {
    this.rootView = rootView;
    this.assistantBack = assistantBack;
    this.assistantTitle = assistantTitle;
    this.assistantError = assistantError;
    this.assistantLoading = assistantLoading;
    this.assistantContent = assistantContent;
    this.assistantActions = assistantActions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantActivityToolBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantActivityToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root itself when asked. Passing
    // parent still lets the root's layout parameters be generated for that container. When
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.assistant_activity_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantActivityToolBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any missing view jump straight to the error path, with id still
    // holding the id that failed. Views are checked in field order, so the first missing one is
    // reported.
    missingId: {
      id = R.id.assistant_back;
      ImageView assistantBack = ViewBindings.findChildViewById(rootView, id);
      if (assistantBack == null) {
        break missingId;
      }

      id = R.id.assistant_title;
      TextView assistantTitle = ViewBindings.findChildViewById(rootView, id);
      if (assistantTitle == null) {
        break missingId;
      }

      id = R.id.assistant_error;
      TextView assistantError = ViewBindings.findChildViewById(rootView, id);
      if (assistantError == null) {
        break missingId;
      }

      id = R.id.assistant_loading;
      ProgressBar assistantLoading = ViewBindings.findChildViewById(rootView, id);
      if (assistantLoading == null) {
        break missingId;
      }

      id = R.id.assistant_content;
      LinearLayout assistantContent = ViewBindings.findChildViewById(rootView, id);
      if (assistantContent == null) {
        break missingId;
      }

      id = R.id.assistant_actions;
      LinearLayout assistantActions = ViewBindings.findChildViewById(rootView, id);
      if (assistantActions == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout; any other root type throws
      // ClassCastException.
      return new AssistantActivityToolBinding((LinearLayout) rootView, assistantBack, assistantTitle, assistantError, assistantLoading, assistantContent, assistantActions);
    }
    // getResourceName turns the failing id into its resource name for the exception message, for
    // example the qualified name of assistant_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
