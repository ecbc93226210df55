/*
 * Binds the view_user_mine_feedback_empty layout and keeps only its LinearLayout root, because no
 * child ids are looked up. inflate creates the layout and bind wraps the root.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.user.impl.R;

public final class ViewUserMineFeedbackEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewUserMineFeedbackEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUserMineFeedbackEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUserMineFeedbackEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root itself; attachment, if
    // requested, happens next.
    View root = inflater.inflate(R.layout.view_user_mine_feedback_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewUserMineFeedbackEmptyBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so a null root is rejected here explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Besides the null check, the cast is the only way this can fail: the root must be a
    // LinearLayout.
    return new ViewUserMineFeedbackEmptyBinding((LinearLayout) rootView);
  }
}
