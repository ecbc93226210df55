/*
 * Binds R.layout.activity_user_mine_logoff_tip to seventeen typed children under a
 * ConstraintLayout root. Among them are a toolbar group with back button and title, notice text
 * and icon, points, welfare and asset groups, an agreement checkbox, cancel and confirm texts, and
 * the user_logoff_verify section, held as a LayoutUserMineLogoffVerifyBinding. Both inflate
 * overloads finish in bind, which resolves each id one by one and only then calls the private
 * constructor, so every public field is non-null once an instance exists. The first id that cannot
 * be found stops binding, and its resource name is reported in a NullPointerException.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineLogoffTipBinding implements ViewBinding {
  /**
   * Declared as ConstraintLayout, so bind's final cast fails with ClassCastException if the passed
   * root is of any other layout class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox userLogoffAgreement;

  @NonNull
  public final LinearLayoutCompat userLogoffAssetGroup;

  @NonNull
  public final ImageButton userLogoffBack;

  @NonNull
  public final AppCompatTextView userLogoffCancel;

  @NonNull
  public final AppCompatTextView userLogoffConfirm;

  @NonNull
  public final AppCompatTextView userLogoffImportant;

  @NonNull
  public final AppCompatTextView userLogoffNotice;

  @NonNull
  public final AppCompatImageView userLogoffNoticeIcon;

  @NonNull
  public final AppCompatTextView userLogoffPoints;

  @NonNull
  public final LinearLayout userLogoffPointsGroup;

  @NonNull
  public final LinearLayout userLogoffTipContent;

  @NonNull
  public final TextView userLogoffTitle;

  /**
   * A ConstraintLayout nested under the root; it is looked up by id like any other child and is
   * separate from rootView.
   */
  @NonNull
  public final ConstraintLayout userLogoffToolbar;

  @NonNull
  public final LinearLayout userLogoffToolbarGroup;

  /**
   * Holds a nested binding, not a view; the widgets of the user_logoff_verify section are reached
   * through it.
   */
  @NonNull
  public final LayoutUserMineLogoffVerifyBinding userLogoffVerify;

  @NonNull
  public final AppCompatTextView userLogoffWelfare;

  @NonNull
  public final LinearLayout userLogoffWelfareGroup;

  /**
   * Takes every view already resolved by bind, in the same order as the lookups; it runs no checks
   * of its own and is reachable only through bind.
   */
  private ActivityUserMineLogoffTipBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox userLogoffAgreement,
      @NonNull LinearLayoutCompat userLogoffAssetGroup, @NonNull ImageButton userLogoffBack,
      @NonNull AppCompatTextView userLogoffCancel,
      @NonNull AppCompatTextView userLogoffConfirm,
      @NonNull AppCompatTextView userLogoffImportant,
      @NonNull AppCompatTextView userLogoffNotice,
      @NonNull AppCompatImageView userLogoffNoticeIcon,
      @NonNull AppCompatTextView userLogoffPoints, @NonNull LinearLayout userLogoffPointsGroup,
      @NonNull LinearLayout userLogoffTipContent, @NonNull TextView userLogoffTitle,
      @NonNull ConstraintLayout userLogoffToolbar, @NonNull LinearLayout userLogoffToolbarGroup,
      @NonNull LayoutUserMineLogoffVerifyBinding userLogoffVerify,
      @NonNull AppCompatTextView userLogoffWelfare, @NonNull LinearLayout userLogoffWelfareGroup) {
    this.rootView = rootView;
    this.userLogoffAgreement = userLogoffAgreement;
    this.userLogoffAssetGroup = userLogoffAssetGroup;
    this.userLogoffBack = userLogoffBack;
    this.userLogoffCancel = userLogoffCancel;
    this.userLogoffConfirm = userLogoffConfirm;
    this.userLogoffImportant = userLogoffImportant;
    this.userLogoffNotice = userLogoffNotice;
    this.userLogoffNoticeIcon = userLogoffNoticeIcon;
    this.userLogoffPoints = userLogoffPoints;
    this.userLogoffPointsGroup = userLogoffPointsGroup;
    this.userLogoffTipContent = userLogoffTipContent;
    this.userLogoffTitle = userLogoffTitle;
    this.userLogoffToolbar = userLogoffToolbar;
    this.userLogoffToolbarGroup = userLogoffToolbarGroup;
    this.userLogoffVerify = userLogoffVerify;
    this.userLogoffWelfare = userLogoffWelfare;
    this.userLogoffWelfareGroup = userLogoffWelfareGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineLogoffTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineLogoffTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching waits for the explicit addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_user_mine_logoff_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineLogoffTipBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step assigns id before searching, so on a break id is exactly the absent view; only the
    // earliest missing one in this order is reported, so a missing user_logoff_back hides a
    // missing user_logoff_title.
    missingId: {
      id = R.id.user_logoff_agreement;
      CheckBox userLogoffAgreement = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffAgreement == null) {
        break missingId;
      }

      id = R.id.user_logoff_asset_group;
      // Each local type must match the class used in the layout; the generic result is cast on
      // assignment, so a mismatch surfaces here as a ClassCastException rather than as a missing
      // view.
      LinearLayoutCompat userLogoffAssetGroup = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffAssetGroup == null) {
        break missingId;
      }

      id = R.id.user_logoff_back;
      ImageButton userLogoffBack = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffBack == null) {
        break missingId;
      }

      id = R.id.user_logoff_cancel;
      AppCompatTextView userLogoffCancel = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffCancel == null) {
        break missingId;
      }

      id = R.id.user_logoff_confirm;
      AppCompatTextView userLogoffConfirm = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffConfirm == null) {
        break missingId;
      }

      id = R.id.user_logoff_important;
      AppCompatTextView userLogoffImportant = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffImportant == null) {
        break missingId;
      }

      id = R.id.user_logoff_notice;
      AppCompatTextView userLogoffNotice = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffNotice == null) {
        break missingId;
      }

      id = R.id.user_logoff_notice_icon;
      AppCompatImageView userLogoffNoticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffNoticeIcon == null) {
        break missingId;
      }

      id = R.id.user_logoff_points;
      AppCompatTextView userLogoffPoints = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffPoints == null) {
        break missingId;
      }

      id = R.id.user_logoff_points_group;
      LinearLayout userLogoffPointsGroup = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffPointsGroup == null) {
        break missingId;
      }

      id = R.id.user_logoff_tip_content;
      LinearLayout userLogoffTipContent = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffTipContent == null) {
        break missingId;
      }

      id = R.id.user_logoff_title;
      TextView userLogoffTitle = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffTitle == null) {
        break missingId;
      }

      id = R.id.user_logoff_toolbar;
      ConstraintLayout userLogoffToolbar = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffToolbar == null) {
        break missingId;
      }

      id = R.id.user_logoff_toolbar_group;
      LinearLayout userLogoffToolbarGroup = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffToolbarGroup == null) {
        break missingId;
      }

      id = R.id.user_logoff_verify;
      // Found as a plain View and then wrapped, because the field stores the section's binding
      // rather than the view itself.
      View userLogoffVerify = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffVerify == null) {
        break missingId;
      }
      // If this nested bind throws, binding stops here and the two welfare lookups below never
      // run.
      LayoutUserMineLogoffVerifyBinding binding_userLogoffVerify = LayoutUserMineLogoffVerifyBinding.bind(userLogoffVerify);

      id = R.id.user_logoff_welfare;
      AppCompatTextView userLogoffWelfare = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffWelfare == null) {
        break missingId;
      }

      id = R.id.user_logoff_welfare_group;
      LinearLayout userLogoffWelfareGroup = ViewBindings.findChildViewById(rootView, id);
      if (userLogoffWelfareGroup == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the nested binding fills the verify slot
      // in place of its raw view.
      return new ActivityUserMineLogoffTipBinding((ConstraintLayout) rootView, userLogoffAgreement,
          userLogoffAssetGroup, userLogoffBack, userLogoffCancel, userLogoffConfirm,
          userLogoffImportant, userLogoffNotice, userLogoffNoticeIcon, userLogoffPoints,
          userLogoffPointsGroup, userLogoffTipContent, userLogoffTitle, userLogoffToolbar,
          userLogoffToolbarGroup, binding_userLogoffVerify, userLogoffWelfare,
          userLogoffWelfareGroup);
    }
    // Turns the numeric id of the first missing view into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
