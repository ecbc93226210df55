/*
 * Holds typed references to the views of the auth_fragment_sms_login layout, so callers can reach
 * them without repeated lookups. Callers get an instance from inflate, which inflates the layout
 * and hands the root to bind, or they call bind on a root that is already inflated. bind looks up
 * each required child by id in a fixed order and throws on the first one that is absent. The
 * fields are final, so they never change after construction. The root must be a ConstraintLayout,
 * and authSmsLoginRoot is that same root object rather than a separate child.
 */
package com.brivelix.auth.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.auth.impl.R;
import com.brivelix.common.ui.view.CommonStatusBarSpacerView;
import com.brivelix.kit.view.input.KitCodeInputEditText;

public final class AuthFragmentSmsLoginBinding implements ViewBinding {
  /**
   * This is the object getRoot returns. It is the same object as authSmsLoginRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox authSmsLoginAgreement;

  @NonNull
  public final ImageButton authSmsLoginBack;

  @NonNull
  public final ConstraintLayout authSmsLoginBackground;

  /**
   * Declared as KitCodeInputEditText, so the view found under this id must be that type. Any other
   * type makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final KitCodeInputEditText authSmsLoginCode;

  @NonNull
  public final LinearLayout authSmsLoginCodeGroup;

  @NonNull
  public final TextView authSmsLoginCodeSubtitle;

  @NonNull
  public final TextView authSmsLoginCodeTitle;

  @NonNull
  public final ImageView authSmsLoginLogo;

  @NonNull
  public final EditText authSmsLoginMobile;

  @NonNull
  public final NestedScrollView authSmsLoginMobileGroup;

  @NonNull
  public final ImageView authSmsLoginMobileIcon;

  @NonNull
  public final LinearLayout authSmsLoginMobileInputGroup;

  @NonNull
  public final TextView authSmsLoginNavTitle;

  @NonNull
  public final Button authSmsLoginResend;

  /**
   * This view is not looked up by id. bind casts the root view itself into this field, so it
   * always refers to the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout authSmsLoginRoot;

  @NonNull
  public final Button authSmsLoginSendCode;

  @NonNull
  public final CommonStatusBarSpacerView authSmsLoginStatusBarSpacer;

  @NonNull
  public final ImageButton authSmsLoginWechat;

  /**
   * Private, so instances come only from bind, which has already checked that every view exists.
   * The constructor only stores the references.
   */
  private AuthFragmentSmsLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox authSmsLoginAgreement, @NonNull ImageButton authSmsLoginBack,
      @NonNull ConstraintLayout authSmsLoginBackground,
      @NonNull KitCodeInputEditText authSmsLoginCode, @NonNull LinearLayout authSmsLoginCodeGroup,
      @NonNull TextView authSmsLoginCodeSubtitle, @NonNull TextView authSmsLoginCodeTitle,
      @NonNull ImageView authSmsLoginLogo, @NonNull EditText authSmsLoginMobile,
      @NonNull NestedScrollView authSmsLoginMobileGroup, @NonNull ImageView authSmsLoginMobileIcon,
      @NonNull LinearLayout authSmsLoginMobileInputGroup, @NonNull TextView authSmsLoginNavTitle,
      @NonNull Button authSmsLoginResend, @NonNull ConstraintLayout authSmsLoginRoot,
      @NonNull Button authSmsLoginSendCode,
      @NonNull CommonStatusBarSpacerView authSmsLoginStatusBarSpacer,
      @NonNull ImageButton authSmsLoginWechat) {
    this.rootView = rootView;
    this.authSmsLoginAgreement = authSmsLoginAgreement;
    this.authSmsLoginBack = authSmsLoginBack;
    this.authSmsLoginBackground = authSmsLoginBackground;
    this.authSmsLoginCode = authSmsLoginCode;
    this.authSmsLoginCodeGroup = authSmsLoginCodeGroup;
    this.authSmsLoginCodeSubtitle = authSmsLoginCodeSubtitle;
    this.authSmsLoginCodeTitle = authSmsLoginCodeTitle;
    this.authSmsLoginLogo = authSmsLoginLogo;
    this.authSmsLoginMobile = authSmsLoginMobile;
    this.authSmsLoginMobileGroup = authSmsLoginMobileGroup;
    this.authSmsLoginMobileIcon = authSmsLoginMobileIcon;
    this.authSmsLoginMobileInputGroup = authSmsLoginMobileInputGroup;
    this.authSmsLoginNavTitle = authSmsLoginNavTitle;
    this.authSmsLoginResend = authSmsLoginResend;
    this.authSmsLoginRoot = authSmsLoginRoot;
    this.authSmsLoginSendCode = authSmsLoginSendCode;
    this.authSmsLoginStatusBarSpacer = authSmsLoginStatusBarSpacer;
    this.authSmsLoginWechat = authSmsLoginWechat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthFragmentSmsLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and nothing attached, so the root's layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthFragmentSmsLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for it. Attaching is always
    // false here and happens separately below.
    View root = inflater.inflate(R.layout.auth_fragment_sms_login, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout with every required id among its descendants. If the view
   * under an id has a different type, the typed assignment throws ClassCastException.
   */
  @NonNull
  public static AuthFragmentSmsLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookups run in the fixed order below and stop at the first miss. Example: if only
    // auth_sms_login_code is absent, the agreement, back and background views are found, id
    // becomes R.id.auth_sms_login_code, and the block is left before the code group is searched.
    missingId: {
      id = R.id.auth_sms_login_agreement;
      CheckBox authSmsLoginAgreement = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginAgreement == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_back;
      ImageButton authSmsLoginBack = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginBack == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_background;
      ConstraintLayout authSmsLoginBackground = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginBackground == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_code;
      KitCodeInputEditText authSmsLoginCode = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginCode == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_code_group;
      LinearLayout authSmsLoginCodeGroup = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginCodeGroup == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_code_subtitle;
      TextView authSmsLoginCodeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginCodeSubtitle == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_code_title;
      TextView authSmsLoginCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginCodeTitle == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_logo;
      ImageView authSmsLoginLogo = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginLogo == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_mobile;
      EditText authSmsLoginMobile = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginMobile == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_mobile_group;
      NestedScrollView authSmsLoginMobileGroup = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginMobileGroup == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_mobile_icon;
      ImageView authSmsLoginMobileIcon = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginMobileIcon == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_mobile_input_group;
      LinearLayout authSmsLoginMobileInputGroup = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginMobileInputGroup == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_nav_title;
      TextView authSmsLoginNavTitle = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginNavTitle == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_resend;
      Button authSmsLoginResend = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginResend == null) {
        break missingId;
      }

      // The root is reused here, not searched for, so no id check is needed. A root that is not a
      // ConstraintLayout throws ClassCastException at this cast.
      ConstraintLayout authSmsLoginRoot = (ConstraintLayout) rootView;

      id = R.id.auth_sms_login_send_code;
      Button authSmsLoginSendCode = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginSendCode == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_status_bar_spacer;
      CommonStatusBarSpacerView authSmsLoginStatusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginStatusBarSpacer == null) {
        break missingId;
      }

      id = R.id.auth_sms_login_wechat;
      ImageButton authSmsLoginWechat = ViewBindings.findChildViewById(rootView, id);
      if (authSmsLoginWechat == null) {
        break missingId;
      }

      // Reached only when all 17 lookups succeeded. The arguments are passed in the same order as
      // the constructor's parameters.
      return new AuthFragmentSmsLoginBinding((ConstraintLayout) rootView, authSmsLoginAgreement,
          authSmsLoginBack, authSmsLoginBackground, authSmsLoginCode, authSmsLoginCodeGroup,
          authSmsLoginCodeSubtitle, authSmsLoginCodeTitle, authSmsLoginLogo, authSmsLoginMobile,
          authSmsLoginMobileGroup, authSmsLoginMobileIcon, authSmsLoginMobileInputGroup,
          authSmsLoginNavTitle, authSmsLoginResend, authSmsLoginRoot, authSmsLoginSendCode,
          authSmsLoginStatusBarSpacer, authSmsLoginWechat);
    }
    // Turns the failing int id into its full resource name, in the form package:id/entry, so the
    // message names the view, for example ending in :id/auth_sms_login_code.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so a layout missing a required view fails here
    // at bind time rather than at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
