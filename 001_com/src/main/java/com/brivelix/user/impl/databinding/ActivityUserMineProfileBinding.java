/*
 * Maps the views of the activity_user_mine_profile layout onto typed fields so callers skip their
 * own ID lookups. inflate builds the view tree, adds it to a parent only on request, and hands the
 * root to bind. bind resolves fourteen child IDs in a fixed order before calling the private
 * constructor. Seven of those IDs are rows wrapped in nested bindings, six info rows and one link
 * row, and the rest are kept as plain views. A missing ID ends binding with a NullPointerException
 * that names it.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

/**
 * The constructor is private and bind calls it only after every lookup has returned a view, so an
 * instance never exists with a view field left unresolved.
 */
public final class ActivityUserMineProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileAppIdRow;

  @NonNull
  public final ImageView userProfileAvatar;

  @NonNull
  public final ImageButton userProfileBack;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileLiveRoomRow;

  @NonNull
  public final ProgressBar userProfileLoading;

  /**
   * Declared as plain View, so bind accepts a view of any class under this ID; the role divider
   * works the same way.
   */
  @NonNull
  public final View userProfileMemberDivider;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileMemberRow;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileMobileRow;

  @NonNull
  public final TextView userProfileNicknameValue;

  @NonNull
  public final View userProfileRoleDivider;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileRoleRow;

  @NonNull
  public final TextView userProfileSyncWechatInfo;

  /**
   * The only row built with the link-row binding; every other row here goes through the info-row
   * binding.
   */
  @NonNull
  public final UserMineProfileLinkRowBinding userProfileWechatRow;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileYuedouRow;

  private ActivityUserMineProfileBinding(@NonNull LinearLayout rootView,
      @NonNull UserMineProfileInfoRowBinding userProfileAppIdRow,
      @NonNull ImageView userProfileAvatar, @NonNull ImageButton userProfileBack,
      @NonNull UserMineProfileInfoRowBinding userProfileLiveRoomRow,
      @NonNull ProgressBar userProfileLoading, @NonNull View userProfileMemberDivider,
      @NonNull UserMineProfileInfoRowBinding userProfileMemberRow,
      @NonNull UserMineProfileInfoRowBinding userProfileMobileRow,
      @NonNull TextView userProfileNicknameValue, @NonNull View userProfileRoleDivider,
      @NonNull UserMineProfileInfoRowBinding userProfileRoleRow,
      @NonNull TextView userProfileSyncWechatInfo,
      @NonNull UserMineProfileLinkRowBinding userProfileWechatRow,
      @NonNull UserMineProfileInfoRowBinding userProfileYuedouRow) {
    this.rootView = rootView;
    this.userProfileAppIdRow = userProfileAppIdRow;
    this.userProfileAvatar = userProfileAvatar;
    this.userProfileBack = userProfileBack;
    this.userProfileLiveRoomRow = userProfileLiveRoomRow;
    this.userProfileLoading = userProfileLoading;
    this.userProfileMemberDivider = userProfileMemberDivider;
    this.userProfileMemberRow = userProfileMemberRow;
    this.userProfileMobileRow = userProfileMobileRow;
    this.userProfileNicknameValue = userProfileNicknameValue;
    this.userProfileRoleDivider = userProfileRoleDivider;
    this.userProfileRoleRow = userProfileRoleRow;
    this.userProfileSyncWechatInfo = userProfileSyncWechatInfo;
    this.userProfileWechatRow = userProfileWechatRow;
    this.userProfileYuedouRow = userProfileYuedouRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent. A parent, when given, only supplies layout params, and the addView call below
    // does the attaching.
    View root = inflater.inflate(R.layout.activity_user_mine_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineProfileBinding bind(@NonNull View rootView) {
    // Holds the ID being tried at each step; after a break it still names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.user_profile_app_id_row;
      // findChildViewById looks for the ID among the views under rootView, and a null result ends
      // binding at this step.
      View userProfileAppIdRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileAppIdRow == null) {
        break missingId;
      }
      // Built as soon as its row is found, so the constructor receives a binding rather than a raw
      // view for each of the seven rows.
      UserMineProfileInfoRowBinding binding_userProfileAppIdRow = UserMineProfileInfoRowBinding.bind(userProfileAppIdRow);

      // Lookups follow the alphabetical order of the ID names, so when several views are missing
      // only the first is reported. With both avatar and back absent, id still equals
      // R.id.user_profile_avatar at the break.
      id = R.id.user_profile_avatar;
      // The generic lookup returns whatever view carries this ID; if that view is not an
      // ImageView, the assignment fails with ClassCastException instead of taking the missing-ID
      // path.
      ImageView userProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userProfileAvatar == null) {
        break missingId;
      }

      id = R.id.user_profile_back;
      ImageButton userProfileBack = ViewBindings.findChildViewById(rootView, id);
      if (userProfileBack == null) {
        break missingId;
      }

      id = R.id.user_profile_live_room_row;
      View userProfileLiveRoomRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileLiveRoomRow == null) {
        break missingId;
      }
      UserMineProfileInfoRowBinding binding_userProfileLiveRoomRow = UserMineProfileInfoRowBinding.bind(userProfileLiveRoomRow);

      id = R.id.user_profile_loading;
      ProgressBar userProfileLoading = ViewBindings.findChildViewById(rootView, id);
      if (userProfileLoading == null) {
        break missingId;
      }

      id = R.id.user_profile_member_divider;
      View userProfileMemberDivider = ViewBindings.findChildViewById(rootView, id);
      if (userProfileMemberDivider == null) {
        break missingId;
      }

      id = R.id.user_profile_member_row;
      View userProfileMemberRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileMemberRow == null) {
        break missingId;
      }
      UserMineProfileInfoRowBinding binding_userProfileMemberRow = UserMineProfileInfoRowBinding.bind(userProfileMemberRow);

      id = R.id.user_profile_mobile_row;
      View userProfileMobileRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileMobileRow == null) {
        break missingId;
      }
      UserMineProfileInfoRowBinding binding_userProfileMobileRow = UserMineProfileInfoRowBinding.bind(userProfileMobileRow);

      id = R.id.user_profile_nickname_value;
      TextView userProfileNicknameValue = ViewBindings.findChildViewById(rootView, id);
      if (userProfileNicknameValue == null) {
        break missingId;
      }

      id = R.id.user_profile_role_divider;
      View userProfileRoleDivider = ViewBindings.findChildViewById(rootView, id);
      if (userProfileRoleDivider == null) {
        break missingId;
      }

      id = R.id.user_profile_role_row;
      View userProfileRoleRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileRoleRow == null) {
        break missingId;
      }
      UserMineProfileInfoRowBinding binding_userProfileRoleRow = UserMineProfileInfoRowBinding.bind(userProfileRoleRow);

      id = R.id.user_profile_sync_wechat_info;
      TextView userProfileSyncWechatInfo = ViewBindings.findChildViewById(rootView, id);
      if (userProfileSyncWechatInfo == null) {
        break missingId;
      }

      id = R.id.user_profile_wechat_row;
      View userProfileWechatRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileWechatRow == null) {
        break missingId;
      }
      UserMineProfileLinkRowBinding binding_userProfileWechatRow = UserMineProfileLinkRowBinding.bind(userProfileWechatRow);

      id = R.id.user_profile_yuedou_row;
      View userProfileYuedouRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileYuedouRow == null) {
        break missingId;
      }
      UserMineProfileInfoRowBinding binding_userProfileYuedouRow = UserMineProfileInfoRowBinding.bind(userProfileYuedouRow);

      // The cast requires the layout root to be a LinearLayout; another root type throws
      // ClassCastException here, after every lookup has passed.
      return new ActivityUserMineProfileBinding((LinearLayout) rootView,
          binding_userProfileAppIdRow, userProfileAvatar, userProfileBack,
          binding_userProfileLiveRoomRow, userProfileLoading, userProfileMemberDivider,
          binding_userProfileMemberRow, binding_userProfileMobileRow, userProfileNicknameValue,
          userProfileRoleDivider, binding_userProfileRoleRow, userProfileSyncWechatInfo,
          binding_userProfileWechatRow, binding_userProfileYuedouRow);
    }
    // The name has the form package:type/entry, for example
    // com.brivelix.user.impl:id/user_profile_avatar when the avatar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding failure surfaces as an exception, never as a null return, so callers of inflate and
    // bind get either a complete binding or nothing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
