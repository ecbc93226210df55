/*
 * Binds the auth_activity_sms_login layout: a FrameLayout root holding one FragmentContainerView.
 * Both inflate overloads end in bind, which casts the root, searches for the container and either
 * returns a full binding or throws.
 */
package com.brivelix.auth.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.auth.impl.R;

/** 登录页面布局对应的 ViewBinding 类。 */
public final class AuthActivitySmsLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Filled by casting the root itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout authSmsLoginActivityRoot;

  @NonNull
  public final FragmentContainerView authSmsLoginContainer;

  private AuthActivitySmsLoginBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout authSmsLoginActivityRoot,
      @NonNull FragmentContainerView authSmsLoginContainer) {
    this.rootView = rootView;
    this.authSmsLoginActivityRoot = authSmsLoginActivityRoot;
    this.authSmsLoginContainer = authSmsLoginContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthActivitySmsLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthActivitySmsLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so the returned root is the inflated layout. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.auth_activity_sms_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthActivitySmsLoginBinding bind(@NonNull View rootView) {
    // Looks up the required child; if it is missing, breaks out with its id.
    int id;
    missingId: {
      // This cast runs before any id is assigned, so a root of another type throws
      // ClassCastException here rather than reaching the message below.
      FrameLayout authSmsLoginActivityRoot = (FrameLayout) rootView;

      id = R.id.auth_sms_login_container;
      FragmentContainerView authSmsLoginContainer = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginContainer == null) {
        break missingId;
      }

      return new AuthActivitySmsLoginBinding((FrameLayout) rootView, authSmsLoginActivityRoot,
          authSmsLoginContainer);
    }
    // The container search holds the only break, so this message always names
    // auth_sms_login_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
