/*
 * Binds the views of the auth_activity_bind_mobile layout, whose ConstraintLayout root holds back,
 * send-code and submit buttons, mobile and code inputs with their groups, a logo, a phone icon, a
 * title, a tip and a status bar spacer. The inflate overloads create the layout and pass it to
 * bind, and bind also accepts an existing view. bind searches for twelve children in a fixed order
 * and fills the last field by casting the root. A binding is built only after every search
 * succeeds, so each public field holds a live view.
 */
package com.brivelix.auth.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.auth.impl.R;
import com.brivelix.common.ui.view.CommonStatusBarSpacerView;

public final class AuthActivityBindMobileBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the same object as authBindMobileRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton authBindMobileBack;

  /**
   * findChildViewById is generic, so the assignment casts the found view. A view of another class
   * under this id fails with ClassCastException, not with the missing-view exception.
   */
  @NonNull
  public final EditText authBindMobileCode;

  @NonNull
  public final LinearLayout authBindMobileCodeGroup;

  @NonNull
  public final LinearLayout authBindMobileInputGroup;

  @NonNull
  public final ImageView authBindMobileLogo;

  @NonNull
  public final EditText authBindMobileMobile;

  @NonNull
  public final TextView authBindMobileNavTitle;

  @NonNull
  public final ImageView authBindMobilePhoneIcon;

  /**
   * Filled by casting the root and not by a search, so it is the only field that can never cause
   * the missing-view exception.
   */
  @NonNull
  public final ConstraintLayout authBindMobileRoot;

  @NonNull
  public final Button authBindMobileSendCode;

  /**
   * Typed as the common UI spacer view; any view found under this id must be of that class or the
   * assignment in bind fails with a cast error.
   */
  @NonNull
  public final CommonStatusBarSpacerView authBindMobileStatusBarSpacer;

  @NonNull
  public final Button authBindMobileSubmit;

  @NonNull
  public final TextView authBindMobileTip;

  private AuthActivityBindMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton authBindMobileBack, @NonNull EditText authBindMobileCode,
      @NonNull LinearLayout authBindMobileCodeGroup,
      @NonNull LinearLayout authBindMobileInputGroup, @NonNull ImageView authBindMobileLogo,
      @NonNull EditText authBindMobileMobile, @NonNull TextView authBindMobileNavTitle,
      @NonNull ImageView authBindMobilePhoneIcon,
      @NonNull ConstraintLayout authBindMobileRoot, @NonNull Button authBindMobileSendCode,
      @NonNull CommonStatusBarSpacerView authBindMobileStatusBarSpacer,
      @NonNull Button authBindMobileSubmit, @NonNull TextView authBindMobileTip) {
    this.rootView = rootView;
    this.authBindMobileBack = authBindMobileBack;
    this.authBindMobileCode = authBindMobileCode;
    this.authBindMobileCodeGroup = authBindMobileCodeGroup;
    this.authBindMobileInputGroup = authBindMobileInputGroup;
    this.authBindMobileLogo = authBindMobileLogo;
    this.authBindMobileMobile = authBindMobileMobile;
    this.authBindMobileNavTitle = authBindMobileNavTitle;
    this.authBindMobilePhoneIcon = authBindMobilePhoneIcon;
    this.authBindMobileRoot = authBindMobileRoot;
    this.authBindMobileSendCode = authBindMobileSendCode;
    this.authBindMobileStatusBarSpacer = authBindMobileStatusBarSpacer;
    this.authBindMobileSubmit = authBindMobileSubmit;
    this.authBindMobileTip = authBindMobileTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthActivityBindMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthActivityBindMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned root is the inflated layout itself while
    // the parent, if given, still supplies layout params.
    View root = inflater.inflate(R.layout.auth_activity_bind_mobile, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthActivityBindMobileBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Because the searches run in this order, when several children are absent the exception
      // names only the first one reached.
      id = R.id.auth_bind_mobile_back;
      ImageButton authBindMobileBack = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileBack == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_code;
      EditText authBindMobileCode = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileCode == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_code_group;
      LinearLayout authBindMobileCodeGroup = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileCodeGroup == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_input_group;
      LinearLayout authBindMobileInputGroup = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileInputGroup == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_logo;
      ImageView authBindMobileLogo = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileLogo == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_mobile;
      EditText authBindMobileMobile = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileMobile == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_nav_title;
      TextView authBindMobileNavTitle = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileNavTitle == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_phone_icon;
      ImageView authBindMobilePhoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobilePhoneIcon == null) {
        break missingId;
      }

      // id is not updated for this step, so no break can report it. A root that is not a
      // ConstraintLayout throws ClassCastException here, after the first eight searches have
      // already succeeded.
      ConstraintLayout authBindMobileRoot = (ConstraintLayout) rootView;

      id = R.id.auth_bind_mobile_send_code;
      Button authBindMobileSendCode = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileSendCode == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_status_bar_spacer;
      CommonStatusBarSpacerView authBindMobileStatusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileStatusBarSpacer == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_submit;
      Button authBindMobileSubmit = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileSubmit == null) {
        break missingId;
      }

      id = R.id.auth_bind_mobile_tip;
      TextView authBindMobileTip = ViewBindings.findChildViewById(rootView, id);
      if (authBindMobileTip == null) {
        break missingId;
      }

      // Casts the same root again; rootView and authBindMobileRoot end up as one reference.
      return new AuthActivityBindMobileBinding((ConstraintLayout) rootView, authBindMobileBack,
          authBindMobileCode, authBindMobileCodeGroup, authBindMobileInputGroup, authBindMobileLogo,
          authBindMobileMobile, authBindMobileNavTitle, authBindMobilePhoneIcon, authBindMobileRoot,
          authBindMobileSendCode, authBindMobileStatusBarSpacer, authBindMobileSubmit,
          authBindMobileTip);
    }
    // Reached only by a break, so id holds the id whose search failed. If only the tip is absent,
    // the message ends in the resource name of auth_bind_mobile_tip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
