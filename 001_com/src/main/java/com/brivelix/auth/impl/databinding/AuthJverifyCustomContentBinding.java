/*
 * Binds the auth_jverify_custom_content layout: a FrameLayout root plus two required children, the
 * register tip text and the SMS login button. inflate inflates the layout and defers to bind,
 * which finds both children by id and throws, naming the first one that is absent. The fields are
 * final and set once by the private constructor.
 */
package com.brivelix.auth.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.auth.impl.R;

public final class AuthJverifyCustomContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView authJverifyRegisterTip;

  @NonNull
  public final Button authJverifySmsLogin;

  private AuthJverifyCustomContentBinding(@NonNull FrameLayout rootView,
      @NonNull TextView authJverifyRegisterTip, @NonNull Button authJverifySmsLogin) {
    this.rootView = rootView;
    this.authJverifyRegisterTip = authJverifyRegisterTip;
    this.authJverifySmsLogin = authJverifySmsLogin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthJverifyCustomContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthJverifyCustomContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached only through the addView below, and only when asked. Attaching requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.auth_jverify_custom_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthJverifyCustomContentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // The tip is looked up first, then the button. If both are absent, the tip's id is the one
    // reported, because the block is left at the first miss.
    missingId: {
      id = R.id.auth_jverify_register_tip;
      TextView authJverifyRegisterTip = ViewBindings.findChildViewById(rootView, id);
      if (authJverifyRegisterTip == null) {
        break missingId;
      }

      id = R.id.auth_jverify_sms_login;
      Button authJverifySmsLogin = ViewBindings.findChildViewById(rootView, id);
      if (authJverifySmsLogin == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after both children are found. A missing child is
      // therefore reported before a wrong root type.
      return new AuthJverifyCustomContentBinding((FrameLayout) rootView, authJverifyRegisterTip,
          authJverifySmsLogin);
    }
    // getResourceName turns the int id into package:id/entry text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
