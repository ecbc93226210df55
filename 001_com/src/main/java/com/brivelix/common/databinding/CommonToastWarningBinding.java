/*
 * Binds the common_toast_warning layout, a LinearLayout root holding one message TextView. inflate
 * creates the view tree, adds it to a parent if asked, and hands it to bind. bind confirms the
 * message view exists and then wraps it together with the root.
 */
package com.brivelix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.R;

public final class CommonToastWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commonToastWarningMessage;

  private CommonToastWarningBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commonToastWarningMessage) {
    this.rootView = rootView;
    this.commonToastWarningMessage = commonToastWarningMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonToastWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonToastWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, and the view is added by hand
    // below. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.common_toast_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonToastWarningBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the missing view.
    int id;
    // Only one view is looked up, so any failure names common_toast_warning_message.
    missingId: {
      id = R.id.common_toast_warning_message;
      TextView commonToastWarningMessage = ViewBindings.findChildViewById(rootView, id);
      if (commonToastWarningMessage == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type throws ClassCastException.
      return new CommonToastWarningBinding((LinearLayout) rootView, commonToastWarningMessage);
    }
    // id holds the lookup that failed, and it becomes a readable resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
