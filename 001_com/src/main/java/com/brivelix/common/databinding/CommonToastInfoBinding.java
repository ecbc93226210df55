/*
 * Binds the common_toast_info layout, a FrameLayout root holding one message TextView. inflate
 * creates the tree, adds it to a parent if asked, and passes it to bind. bind checks that the
 * message view exists before wrapping it together with the root.
 */
package com.brivelix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.R;

public final class CommonToastInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView commonToastInfoMessage;

  private CommonToastInfoBinding(@NonNull FrameLayout rootView,
      @NonNull TextView commonToastInfoMessage) {
    this.rootView = rootView;
    this.commonToastInfoMessage = commonToastInfoMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonToastInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonToastInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens below. attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.common_toast_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonToastInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the missing view.
    int id;
    // There is a single lookup, so a failure always reports common_toast_info_message.
    missingId: {
      id = R.id.common_toast_info_message;
      TextView commonToastInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (commonToastInfoMessage == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException.
      return new CommonToastInfoBinding((FrameLayout) rootView, commonToastInfoMessage);
    }
    // The failed id is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
