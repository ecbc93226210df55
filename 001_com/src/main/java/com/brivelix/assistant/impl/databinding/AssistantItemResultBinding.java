/*
 * Binds the views of the assistant_item_result layout: a LinearLayout root holding caption,
 * formula and value texts and a copy button. Both inflate overloads end in bind, and bind can also
 * take a view inflated elsewhere. bind looks up every child and fills every field once through the
 * private constructor. A returned binding therefore has no null fields; if a child is absent, bind
 * throws instead of returning a partial binding.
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

public final class AssistantItemResultBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it typed as LinearLayout rather than
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assistantResultCaption;

  @NonNull
  public final Button assistantResultCopy;

  @NonNull
  public final TextView assistantResultFormula;

  @NonNull
  public final TextView assistantResultValue;

  private AssistantItemResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assistantResultCaption, @NonNull Button assistantResultCopy,
      @NonNull TextView assistantResultFormula, @NonNull TextView assistantResultValue) {
    this.rootView = rootView;
    this.assistantResultCaption = assistantResultCaption;
    this.assistantResultCopy = assistantResultCopy;
    this.assistantResultFormula = assistantResultFormula;
    this.assistantResultValue = assistantResultValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantItemResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantItemResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attaching happens by hand below so that the returned root is the
    // inflated view and not the parent. parent must be non-null when attachToParent is true,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.assistant_item_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantItemResultBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.assistant_result_caption;
      TextView assistantResultCaption = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultCaption == null) {
        break missingId;
      }

      id = R.id.assistant_result_copy;
      Button assistantResultCopy = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultCopy == null) {
        break missingId;
      }

      id = R.id.assistant_result_formula;
      TextView assistantResultFormula = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultFormula == null) {
        break missingId;
      }

      id = R.id.assistant_result_value;
      TextView assistantResultValue = ViewBindings.findChildViewById(rootView, id);
      if (assistantResultValue == null) {
        break missingId;
      }

      return new AssistantItemResultBinding((LinearLayout) rootView, assistantResultCaption,
          assistantResultCopy, assistantResultFormula, assistantResultValue);
    }
    // id still holds the value set just before the failed lookup. If only the copy button is
    // absent, the message ends in the package:id/entry name of assistant_result_copy.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
