/*
 * Binds the logoff verification layout, a ConstraintLayout root with a close area, a code input, a
 * get-code view, two confirm text views, title and description texts, a phone tip, a status bar
 * spacer from the common UI module and two LinearLayoutCompat sections. Both inflate overloads end
 * in bind, which resolves eleven children by ID in a fixed order. If any is absent, bind throws a
 * NullPointerException naming the first one missing. The class only stores references: it attaches
 * no listeners and reads no input itself.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.ui.view.CommonStatusBarSpacerView;
import com.brivelix.user.impl.R;

public final class LayoutUserMineLogoffVerifyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as FrameLayout, so bind fails if the view with this ID is any other class.
   */
  @NonNull
  public final FrameLayout userLogoffVerifyClose;

  /**
   * The only EditText in the layout; the typed field lets callers read or set its text without
   * casting.
   */
  @NonNull
  public final EditText userLogoffVerifyCode;

  @NonNull
  public final TextView userLogoffVerifyConfirmPhone;

  @NonNull
  public final TextView userLogoffVerifyConfirmWechat;

  /**
   * AppCompatTextView is a TextView subclass, so TextView operations work on these fields; the
   * narrower type means the layout view must be an AppCompatTextView.
   */
  @NonNull
  public final AppCompatTextView userLogoffVerifyDesc;

  @NonNull
  public final TextView userLogoffVerifyGetCode;

  @NonNull
  public final LinearLayoutCompat userLogoffVerifyPhone;

  @NonNull
  public final AppCompatTextView userLogoffVerifyPhoneTip;

  /**
   * This class comes from the common UI module, and the layout must declare exactly this type, or
   * a subclass, under this ID.
   */
  @NonNull
  public final CommonStatusBarSpacerView userLogoffVerifyStatusSpacer;

  @NonNull
  public final AppCompatTextView userLogoffVerifyTitle;

  @NonNull
  public final LinearLayoutCompat userLogoffVerifyWechat;

  /**
   * Takes the root plus eleven child views in the order bind supplies them; several parameters
   * share a type, so swapped arguments would still compile.
   */
  private LayoutUserMineLogoffVerifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout userLogoffVerifyClose, @NonNull EditText userLogoffVerifyCode,
      @NonNull TextView userLogoffVerifyConfirmPhone,
      @NonNull TextView userLogoffVerifyConfirmWechat,
      @NonNull AppCompatTextView userLogoffVerifyDesc, @NonNull TextView userLogoffVerifyGetCode,
      @NonNull LinearLayoutCompat userLogoffVerifyPhone,
      @NonNull AppCompatTextView userLogoffVerifyPhoneTip,
      @NonNull CommonStatusBarSpacerView userLogoffVerifyStatusSpacer,
      @NonNull AppCompatTextView userLogoffVerifyTitle,
      @NonNull LinearLayoutCompat userLogoffVerifyWechat) {
    this.rootView = rootView;
    this.userLogoffVerifyClose = userLogoffVerifyClose;
    this.userLogoffVerifyCode = userLogoffVerifyCode;
    this.userLogoffVerifyConfirmPhone = userLogoffVerifyConfirmPhone;
    this.userLogoffVerifyConfirmWechat = userLogoffVerifyConfirmWechat;
    this.userLogoffVerifyDesc = userLogoffVerifyDesc;
    this.userLogoffVerifyGetCode = userLogoffVerifyGetCode;
    this.userLogoffVerifyPhone = userLogoffVerifyPhone;
    this.userLogoffVerifyPhoneTip = userLogoffVerifyPhoneTip;
    this.userLogoffVerifyStatusSpacer = userLogoffVerifyStatusSpacer;
    this.userLogoffVerifyTitle = userLogoffVerifyTitle;
    this.userLogoffVerifyWechat = userLogoffVerifyWechat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUserMineLogoffVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and no attach, giving a detached root without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUserMineLogoffVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the call returns the inflated view rather than the parent;
    // addView below attaches it when requested, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_user_mine_logoff_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Always binds the freshly inflated root, so a layout missing any ID fails here rather than
    // later.
    return bind(root);
  }

  @NonNull
  public static LayoutUserMineLogoffVerifyBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching; a null result breaks out with id naming the failed
    // lookup, and the views after it are not searched.
    missingId: {
      id = R.id.user_logoff_verify_close;
      FrameLayout userLogoffVerifyClose = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyClose == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_code;
      EditText userLogoffVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyCode == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_confirm_phone;
      TextView userLogoffVerifyConfirmPhone = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyConfirmPhone == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_confirm_wechat;
      TextView userLogoffVerifyConfirmWechat = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyConfirmWechat == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_desc;
      AppCompatTextView userLogoffVerifyDesc = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyDesc == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_get_code;
      TextView userLogoffVerifyGetCode = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyGetCode == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_phone;
      LinearLayoutCompat userLogoffVerifyPhone = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyPhone == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_phone_tip;
      AppCompatTextView userLogoffVerifyPhoneTip = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyPhoneTip == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_status_spacer;
      CommonStatusBarSpacerView userLogoffVerifyStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyStatusSpacer == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_title;
      AppCompatTextView userLogoffVerifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyTitle == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify_wechat;
      LinearLayoutCompat userLogoffVerifyWechat = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerifyWechat == null) {
        break missingId;
      }

      // Reachable only when all eleven lookups returned a view; the cast requires the root to be a
      // ConstraintLayout.
      return new LayoutUserMineLogoffVerifyBinding((ConstraintLayout) rootView,
          userLogoffVerifyClose, userLogoffVerifyCode, userLogoffVerifyConfirmPhone,
          userLogoffVerifyConfirmWechat, userLogoffVerifyDesc, userLogoffVerifyGetCode,
          userLogoffVerifyPhone, userLogoffVerifyPhoneTip, userLogoffVerifyStatusSpacer,
          userLogoffVerifyTitle, userLogoffVerifyWechat);
    }
    // getResourceName gives the package:id/entry form; for example, a missing spacer produces a
    // message ending in id/user_logoff_verify_status_spacer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
