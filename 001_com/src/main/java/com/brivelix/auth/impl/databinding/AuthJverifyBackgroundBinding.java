/*
 * Binds the auth_jverify_background layout, whose FrameLayout root has no child views exposed, so
 * the binding only holds and returns that root. inflate builds the view and passes it to bind,
 * which checks for null and casts it.
 */
package com.brivelix.auth.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.auth.impl.R;

public final class AuthJverifyBackgroundBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AuthJverifyBackgroundBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthJverifyBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthJverifyBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.auth_jverify_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthJverifyBackgroundBinding bind(@NonNull View rootView) {
    // This check throws a NullPointerException naming rootView before the cast runs. A non-null
    // root of another type instead fails with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AuthJverifyBackgroundBinding((FrameLayout) rootView);
  }
}
