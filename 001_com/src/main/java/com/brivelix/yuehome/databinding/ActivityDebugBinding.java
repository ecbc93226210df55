/*
 * Holds typed references to the views of the activity_debug layout, rooted at a ConstraintLayout.
 * Both inflate overloads inflate that layout without attaching, optionally add it to a parent, and
 * pass it to bind. bind resolves every required child by id in a fixed order, then either builds
 * the binding or throws NullPointerException naming the first missing id. The root is exposed both
 * through getRoot() and as debugRoot.
 */
package com.brivelix.yuehome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.kit.view.input.KitCodeInputEditText;
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout;
import com.brivelix.yuehome.R;

public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout debugAuthActionButtons;

  @NonNull
  public final LinearLayout debugAuthActions;

  /**
   * Only the id and the declared type are checked when binding; the binding adds no behaviour to
   * the widget.
   */
  @NonNull
  public final KitCodeInputEditText debugCodeInput;

  @NonNull
  public final LinearLayout debugCodeInputGroup;

  @NonNull
  public final TextView debugCodeInputLabel;

  @NonNull
  public final RecyclerView debugList;

  @NonNull
  public final Button debugLogin;

  @NonNull
  public final TextView debugLoginStatus;

  @NonNull
  public final Button debugLoginWithLoading;

  @NonNull
  public final KitRefreshLoadLayout debugRefreshLoad;

  /**
   * The same object as rootView, assigned by cast in bind.
   */
  @NonNull
  public final ConstraintLayout debugRoot;

  @NonNull
  public final Button debugShowLoadingDialog;

  @NonNull
  public final Button debugShowSimpleDialog;

  @NonNull
  public final Button debugToastInfo;

  @NonNull
  public final Button debugToastLongInfo;

  @NonNull
  public final Button debugToastLongWarning;

  @NonNull
  public final Button debugToastWarning;

  @NonNull
  public final Button debugWechatLogin;

  private ActivityDebugBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout debugAuthActionButtons, @NonNull LinearLayout debugAuthActions,
      @NonNull KitCodeInputEditText debugCodeInput, @NonNull LinearLayout debugCodeInputGroup,
      @NonNull TextView debugCodeInputLabel, @NonNull RecyclerView debugList,
      @NonNull Button debugLogin, @NonNull TextView debugLoginStatus,
      @NonNull Button debugLoginWithLoading, @NonNull KitRefreshLoadLayout debugRefreshLoad,
      @NonNull ConstraintLayout debugRoot, @NonNull Button debugShowLoadingDialog,
      @NonNull Button debugShowSimpleDialog, @NonNull Button debugToastInfo,
      @NonNull Button debugToastLongInfo, @NonNull Button debugToastLongWarning,
      @NonNull Button debugToastWarning, @NonNull Button debugWechatLogin) {
    this.rootView = rootView;
    this.debugAuthActionButtons = debugAuthActionButtons;
    this.debugAuthActions = debugAuthActions;
    this.debugCodeInput = debugCodeInput;
    this.debugCodeInputGroup = debugCodeInputGroup;
    this.debugCodeInputLabel = debugCodeInputLabel;
    this.debugList = debugList;
    this.debugLogin = debugLogin;
    this.debugLoginStatus = debugLoginStatus;
    this.debugLoginWithLoading = debugLoginWithLoading;
    this.debugRefreshLoad = debugRefreshLoad;
    this.debugRoot = debugRoot;
    this.debugShowLoadingDialog = debugShowLoadingDialog;
    this.debugShowSimpleDialog = debugShowSimpleDialog;
    this.debugToastInfo = debugToastInfo;
    this.debugToastLongInfo = debugToastLongInfo;
    this.debugToastLongWarning = debugToastLongWarning;
    this.debugToastWarning = debugToastWarning;
    this.debugWechatLogin = debugWechatLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself instead of
    // the parent, and bind gets the view it expects. When attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.debug_auth_action_buttons;
      // Lookups run in this fixed order, so when several views are missing only the first in this
      // sequence is reported.
      LinearLayout debugAuthActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (debugAuthActionButtons == null) {
        break missingId;
      }

      id = R.id.debug_auth_actions;
      LinearLayout debugAuthActions = ViewBindings.findChildViewById(rootView, id);
      if (debugAuthActions == null) {
        break missingId;
      }

      id = R.id.debug_code_input;
      // If a view with this id exists but is not a KitCodeInputEditText, the assignment throws
      // ClassCastException instead of reporting a missing id.
      KitCodeInputEditText debugCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (debugCodeInput == null) {
        break missingId;
      }

      id = R.id.debug_code_input_group;
      LinearLayout debugCodeInputGroup = ViewBindings.findChildViewById(rootView, id);
      if (debugCodeInputGroup == null) {
        break missingId;
      }

      id = R.id.debug_code_input_label;
      TextView debugCodeInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (debugCodeInputLabel == null) {
        break missingId;
      }

      id = R.id.debug_list;
      RecyclerView debugList = ViewBindings.findChildViewById(rootView, id);
      if (debugList == null) {
        break missingId;
      }

      id = R.id.debug_login;
      Button debugLogin = ViewBindings.findChildViewById(rootView, id);
      if (debugLogin == null) {
        break missingId;
      }

      id = R.id.debug_login_status;
      TextView debugLoginStatus = ViewBindings.findChildViewById(rootView, id);
      if (debugLoginStatus == null) {
        break missingId;
      }

      id = R.id.debug_login_with_loading;
      Button debugLoginWithLoading = ViewBindings.findChildViewById(rootView, id);
      if (debugLoginWithLoading == null) {
        break missingId;
      }

      id = R.id.debug_refresh_load;
      // Same rule for this custom type: a wrong widget type under the id fails with
      // ClassCastException.
      KitRefreshLoadLayout debugRefreshLoad = ViewBindings.findChildViewById(rootView, id);
      if (debugRefreshLoad == null) {
        break missingId;
      }

      // The lookup helper searches only below rootView, so the root is cast rather than looked up.
      // A root of another type throws ClassCastException here.
      ConstraintLayout debugRoot = (ConstraintLayout) rootView;

      id = R.id.debug_show_loading_dialog;
      Button debugShowLoadingDialog = ViewBindings.findChildViewById(rootView, id);
      if (debugShowLoadingDialog == null) {
        break missingId;
      }

      id = R.id.debug_show_simple_dialog;
      Button debugShowSimpleDialog = ViewBindings.findChildViewById(rootView, id);
      if (debugShowSimpleDialog == null) {
        break missingId;
      }

      id = R.id.debug_toast_info;
      Button debugToastInfo = ViewBindings.findChildViewById(rootView, id);
      if (debugToastInfo == null) {
        break missingId;
      }

      id = R.id.debug_toast_long_info;
      Button debugToastLongInfo = ViewBindings.findChildViewById(rootView, id);
      if (debugToastLongInfo == null) {
        break missingId;
      }

      id = R.id.debug_toast_long_warning;
      Button debugToastLongWarning = ViewBindings.findChildViewById(rootView, id);
      if (debugToastLongWarning == null) {
        break missingId;
      }

      id = R.id.debug_toast_warning;
      Button debugToastWarning = ViewBindings.findChildViewById(rootView, id);
      if (debugToastWarning == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every required child was found.
      id = R.id.debug_wechat_login;
      Button debugWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (debugWechatLogin == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Many share the Button type, so
      // swapping two of them would still compile and bind the wrong view to a field.
      return new ActivityDebugBinding((ConstraintLayout) rootView, debugAuthActionButtons,
          debugAuthActions, debugCodeInput, debugCodeInputGroup, debugCodeInputLabel, debugList,
          debugLogin, debugLoginStatus, debugLoginWithLoading, debugRefreshLoad, debugRoot,
          debugShowLoadingDialog, debugShowSimpleDialog, debugToastInfo, debugToastLongInfo,
          debugToastLongWarning, debugToastWarning, debugWechatLogin);
    }
    // For example, if every view up to debug_login is found but debug_login_status is absent, id
    // holds debug_login_status and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
