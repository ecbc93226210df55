/*
 * Wraps the views of the common_dialog_message layout in one object, so callers reach the button,
 * title, content text and content group as typed fields instead of searching by id. Both inflate
 * overloads end in bind, which checks each required child in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The root LinearLayout also serves as
 * commonMessageDialogRoot, so that field and getRoot return the same view.
 */
package com.brivelix.common.databinding;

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

import com.brivelix.common.R;

public final class CommonDialogMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button commonMessageDialogButton;

  @NonNull
  public final TextView commonMessageDialogContent;

  @NonNull
  public final LinearLayout commonMessageDialogContentGroup;

  /**
   * Holds the same object as rootView, because bind casts the root itself rather than looking for
   * a child with this id.
   */
  @NonNull
  public final LinearLayout commonMessageDialogRoot;

  @NonNull
  public final TextView commonMessageDialogTitle;

  private CommonDialogMessageBinding(@NonNull LinearLayout rootView,
      @NonNull Button commonMessageDialogButton, @NonNull TextView commonMessageDialogContent,
      @NonNull LinearLayout commonMessageDialogContentGroup,
      @NonNull LinearLayout commonMessageDialogRoot,
      @NonNull TextView commonMessageDialogTitle) {
    this.rootView = rootView;
    this.commonMessageDialogButton = commonMessageDialogButton;
    this.commonMessageDialogContent = commonMessageDialogContent;
    this.commonMessageDialogContentGroup = commonMessageDialogContentGroup;
    this.commonMessageDialogRoot = commonMessageDialogRoot;
    this.commonMessageDialogTitle = commonMessageDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params from it, and attaching is
    // done in the next step. When attachToParent is true the parent must not be null, or addView
    // fails.
    View root = inflater.inflate(R.layout.common_dialog_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogMessageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookups run in a fixed order: button, content, content group, then title. If both the
    // button and the title are missing, only the button's id is reported.
    missingId: {
      id = R.id.common_message_dialog_button;
      Button commonMessageDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (commonMessageDialogButton == null) {
        break missingId;
      }

      id = R.id.common_message_dialog_content;
      TextView commonMessageDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (commonMessageDialogContent == null) {
        break missingId;
      }

      id = R.id.common_message_dialog_content_group;
      LinearLayout commonMessageDialogContentGroup = ViewBindings.findChildViewById(rootView, id);
      if (commonMessageDialogContentGroup == null) {
        break missingId;
      }

      // There is no lookup here. The root is cast directly, so a layout whose root is not a
      // LinearLayout fails with ClassCastException rather than the missing-view error.
      LinearLayout commonMessageDialogRoot = (LinearLayout) rootView;

      id = R.id.common_message_dialog_title;
      TextView commonMessageDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (commonMessageDialogTitle == null) {
        break missingId;
      }

      return new CommonDialogMessageBinding((LinearLayout) rootView, commonMessageDialogButton,
          commonMessageDialogContent, commonMessageDialogContentGroup, commonMessageDialogRoot,
          commonMessageDialogTitle);
    }
    // This is reached only through a break, so id still holds the view that was not found. It is
    // turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
