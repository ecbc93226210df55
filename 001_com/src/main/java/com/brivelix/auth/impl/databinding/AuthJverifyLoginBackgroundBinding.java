/*
 * Binds the auth_jverify_login_background layout, exposing only its ConstraintLayout root with no
 * named children. Both inflate overloads end in bind, which null-checks and casts the root.
 */
package com.brivelix.auth.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brivelix.auth.impl.R;

public final class AuthJverifyLoginBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private AuthJverifyLoginBackgroundBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthJverifyLoginBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthJverifyLoginBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given. Attaching is left to the addView below,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.auth_jverify_login_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthJverifyLoginBackgroundBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException at this cast.
    return new AuthJverifyLoginBackgroundBinding((ConstraintLayout) rootView);
  }
}
