/*
 * Binds the common_view_refresh_load_header layout, whose root is itself a
 * CommonRefreshLoadIndicatorView with no looked-up children, so the binding only holds that root.
 * inflate creates the view, adds it to a parent if asked, and bind wraps it.
 */
package com.brivelix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.common.R;
import com.brivelix.common.ui.view.CommonRefreshLoadIndicatorView;

public final class CommonViewRefreshLoadHeaderBinding implements ViewBinding {
  @NonNull
  private final CommonRefreshLoadIndicatorView rootView;

  private CommonViewRefreshLoadHeaderBinding(@NonNull CommonRefreshLoadIndicatorView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CommonRefreshLoadIndicatorView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonViewRefreshLoadHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonViewRefreshLoadHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching is done below. attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.common_view_refresh_load_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonViewRefreshLoadHeaderBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so a null root is stopped here with the argument's
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException at this cast.
    return new CommonViewRefreshLoadHeaderBinding((CommonRefreshLoadIndicatorView) rootView);
  }
}
