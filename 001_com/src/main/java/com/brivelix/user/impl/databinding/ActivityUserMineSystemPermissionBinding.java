/*
 * Wraps one inflated copy of the activity_user_mine_system_permission layout and exposes its back
 * button, hint text and three LinearLayout rows as public final fields. Both inflate overloads end
 * in bind. bind is the only caller of the private constructor, so an instance exists only once all
 * five children have been found. Callers inflate or bind once, then read the fields and hand
 * getRoot() to whatever hosts the view.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineSystemPermissionBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the view it is given to that class; a root of any other
   * type fails there with ClassCastException before any field is set.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton userSystemPermissionBack;

  @NonNull
  public final LinearLayout userSystemPermissionCamera;

  @NonNull
  public final TextView userSystemPermissionHint;

  @NonNull
  public final LinearLayout userSystemPermissionMicrophone;

  @NonNull
  public final LinearLayout userSystemPermissionStorage;

  /**
   * Private, so every instance comes from bind after its null checks; the references are stored as
   * given and never reassigned.
   */
  private ActivityUserMineSystemPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton userSystemPermissionBack,
      @NonNull LinearLayout userSystemPermissionCamera, @NonNull TextView userSystemPermissionHint,
      @NonNull LinearLayout userSystemPermissionMicrophone,
      @NonNull LinearLayout userSystemPermissionStorage) {
    this.rootView = rootView;
    this.userSystemPermissionBack = userSystemPermissionBack;
    this.userSystemPermissionCamera = userSystemPermissionCamera;
    this.userSystemPermissionHint = userSystemPermissionHint;
    this.userSystemPermissionMicrophone = userSystemPermissionMicrophone;
    this.userSystemPermissionStorage = userSystemPermissionStorage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineSystemPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container and stays detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineSystemPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters that fit it, but attaching
    // is left to addView below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_user_mine_system_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineSystemPermissionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.user_system_permission_back;
      ImageButton userSystemPermissionBack = ViewBindings.findChildViewById(rootView, id);
      if (userSystemPermissionBack == null) {
        break missingId;
      }

      id = R.id.user_system_permission_camera;
      LinearLayout userSystemPermissionCamera = ViewBindings.findChildViewById(rootView, id);
      if (userSystemPermissionCamera == null) {
        break missingId;
      }

      id = R.id.user_system_permission_hint;
      TextView userSystemPermissionHint = ViewBindings.findChildViewById(rootView, id);
      if (userSystemPermissionHint == null) {
        break missingId;
      }

      id = R.id.user_system_permission_microphone;
      LinearLayout userSystemPermissionMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (userSystemPermissionMicrophone == null) {
        break missingId;
      }

      id = R.id.user_system_permission_storage;
      LinearLayout userSystemPermissionStorage = ViewBindings.findChildViewById(rootView, id);
      if (userSystemPermissionStorage == null) {
        break missingId;
      }

      return new ActivityUserMineSystemPermissionBinding((LinearLayout) rootView,
          userSystemPermissionBack, userSystemPermissionCamera, userSystemPermissionHint,
          userSystemPermissionMicrophone, userSystemPermissionStorage);
    }
    // Reached only through a break, while id still holds the lookup that failed; with no camera
    // row, for example, the message ends in the full package:type/entry name of
    // user_system_permission_camera.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
