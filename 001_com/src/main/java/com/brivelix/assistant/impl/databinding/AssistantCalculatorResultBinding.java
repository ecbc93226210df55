/*
 * Typed view holder for the assistant_calculator_result layout. inflate creates the tree. bind
 * finds the caption, value, footer, formula and copy views under the root and throws as soon as
 * one is absent. After bind succeeds, the public fields and getRoot give direct access to those
 * views.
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
 * View Binding for {@link R.layout#assistant_calculator_result}.
 */
public final class AssistantCalculatorResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assistantResultCaption;

  @NonNull
  public final TextView assistantResultValue;

  @NonNull
  public final LinearLayout assistantResultFooter;

  @NonNull
  public final TextView assistantResultFormula;

  @NonNull
  public final Button assistantResultCopy;

  /**
   * Reached only from bind, after every lookup has succeeded, so none of the fields is ever null.
   */
  private AssistantCalculatorResultBinding(@NonNull LinearLayout rootView, @NonNull TextView assistantResultCaption, @NonNull TextView assistantResultValue, @NonNull LinearLayout assistantResultFooter, @NonNull TextView assistantResultFormula, @NonNull Button assistantResultCopy) {
    this.rootView = rootView;
    this.assistantResultCaption = assistantResultCaption;
    this.assistantResultValue = assistantResultValue;
    this.assistantResultFooter = assistantResultFooter;
    this.assistantResultFormula = assistantResultFormula;
    this.assistantResultCopy = assistantResultCopy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantCalculatorResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent container and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantCalculatorResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the root is added by hand below, and a null
    // parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.assistant_calculator_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantCalculatorResultBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id naming
    // the view that was not found. Lookups stop at the first failure.
    missingId: {
      id = R.id.assistant_result_caption;
      TextView assistantResultCaption = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultCaption == null) {
        break missingId;
      }

      id = R.id.assistant_result_value;
      TextView assistantResultValue = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultValue == null) {
        break missingId;
      }

      id = R.id.assistant_result_footer;
      LinearLayout assistantResultFooter = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultFooter == null) {
        break missingId;
      }

      id = R.id.assistant_result_formula;
      TextView assistantResultFormula = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultFormula == null) {
        break missingId;
      }

      id = R.id.assistant_result_copy;
      Button assistantResultCopy = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultCopy == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other top element makes this cast throw
      // ClassCastException.
      return new AssistantCalculatorResultBinding((LinearLayout) rootView, assistantResultCaption, assistantResultValue, assistantResultFooter, assistantResultFormula, assistantResultCopy);
    }
    // Converts the id of the first missing view into its resource name, for a readable
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
