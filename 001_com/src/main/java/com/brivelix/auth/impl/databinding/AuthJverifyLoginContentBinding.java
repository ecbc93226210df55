/*
 * Binds the auth_jverify_login_content layout: a FrameLayout root with three required children,
 * two LinearLayout groups and an ImageButton. inflate produces the root and hands it to bind,
 * which searches the root's descendants for each id in turn and throws, naming the first one that
 * is absent. The fields are final and set only by the private constructor.
 */
package com.brivelix.auth.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.auth.impl.R;

public final class AuthJverifyLoginContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout authJverifyOtherLogin;

  /**
   * Here auth_jverify_sms_login is an ImageButton, while AuthJverifyCustomContentBinding types the
   * same id as a Button. Each binding must be bound only to its own layout, or the typed
   * assignment throws ClassCastException.
   */
  @NonNull
  public final ImageButton authJverifySmsLogin;

  @NonNull
  public final LinearLayout authJverifyWechatLogin;

  private AuthJverifyLoginContentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout authJverifyOtherLogin, @NonNull ImageButton authJverifySmsLogin,
      @NonNull LinearLayout authJverifyWechatLogin) {
    this.rootView = rootView;
    this.authJverifyOtherLogin = authJverifyOtherLogin;
    this.authJverifySmsLogin = authJverifySmsLogin;
    this.authJverifyWechatLogin = authJverifyWechatLogin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthJverifyLoginContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthJverifyLoginContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false keeps the layout params but leaves attaching to the
    // explicit addView.
    View root = inflater.inflate(R.layout.auth_jverify_login_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthJverifyLoginContentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // The order is auth_jverify_other_login, auth_jverify_sms_login, then
    // auth_jverify_wechat_login. For example, if only the last is missing, the first two lookups
    // succeed and the message names auth_jverify_wechat_login.
    missingId: {
      id = R.id.auth_jverify_other_login;
      LinearLayout authJverifyOtherLogin = ViewBindings.findChildViewById(rootView, id);
      if (authJverifyOtherLogin == null) {
        break missingId;
      }

      id = R.id.auth_jverify_sms_login;
      ImageButton authJverifySmsLogin = ViewBindings.findChildViewById(rootView, id);
      if (authJverifySmsLogin == null) {
        break missingId;
      }

      id = R.id.auth_jverify_wechat_login;
      LinearLayout authJverifyWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (authJverifyWechatLogin == null) {
        break missingId;
      }

      return new AuthJverifyLoginContentBinding((FrameLayout) rootView, authJverifyOtherLogin,
          authJverifySmsLogin, authJverifyWechatLogin);
    }
    // Resolves id to package:id/entry text so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
