/*
 * Wraps the inflated user_neighborhood_profile layout in an object whose final fields hold its
 * back button, avatar, loading bar, nickname text, two dividers, sync text, six info-row bindings
 * and one link-row binding. inflate creates the layout and passes its root to bind, or a caller
 * can call bind on a view it already has. bind looks up each id beneath the root in a fixed order
 * and wraps each row view in its own binding type. Only after all of that does it call the private
 * constructor, so every field is set once an instance exists.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class UserNeighborhoodProfileBinding implements ViewBinding {
  /**
   * Root of the inflated layout, typed as LinearLayout because bind casts the view it receives to
   * that type; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a row binding built in bind from the view found under user_profile_app_id_row, not as
   * a plain View.
   */
  @NonNull
  public final UserMineProfileInfoRowBinding userProfileAppIdRow;

  @NonNull
  public final ShapeableImageView userProfileAvatar;

  @NonNull
  public final ImageButton userProfileBack;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileLiveRoomRow;

  @NonNull
  public final ProgressBar userProfileLoading;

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
   * The only row held as the link-row binding type; the other six rows use the info-row type.
   */
  @NonNull
  public final UserMineProfileLinkRowBinding userProfileWechatRow;

  @NonNull
  public final UserMineProfileInfoRowBinding userProfileYuedouRow;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the arguments are
   * stored without further checks.
   */
  private UserNeighborhoodProfileBinding(@NonNull LinearLayout rootView,
      @NonNull UserMineProfileInfoRowBinding userProfileAppIdRow,
      @NonNull ShapeableImageView userProfileAvatar, @NonNull ImageButton userProfileBack,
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
  public static UserNeighborhoodProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserNeighborhoodProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. The inflater then returns the layout's own root rather than parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.user_neighborhood_profile, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserNeighborhoodProfileBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the block with its id for the error below.
    int id;
    // Lookups run in this order, so when several views are missing the error names the earliest
    // one. For example, if both user_profile_back and user_profile_yuedou_row are absent, the
    // message names user_profile_back.
    missingId: {
      id = R.id.user_profile_app_id_row;
      View userProfileAppIdRow = ViewBindings.findChildViewById(rootView, id);
      if (userProfileAppIdRow == null) {
        break missingId;
      }
      // Each row binding is built as soon as its view is found, before the later lookups run.
      UserMineProfileInfoRowBinding binding_userProfileAppIdRow = UserMineProfileInfoRowBinding.bind(userProfileAppIdRow);

      id = R.id.user_profile_avatar;
      ShapeableImageView userProfileAvatar = ViewBindings.findChildViewById(rootView, id);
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

      // Reached only when every lookup found its view; the cast assumes the layout's root element
      // is a LinearLayout.
      return new UserNeighborhoodProfileBinding((LinearLayout) rootView, binding_userProfileAppIdRow,
          userProfileAvatar, userProfileBack, binding_userProfileLiveRoomRow, userProfileLoading,
          userProfileMemberDivider, binding_userProfileMemberRow, binding_userProfileMobileRow,
          userProfileNicknameValue, userProfileRoleDivider, binding_userProfileRoleRow,
          userProfileSyncWechatInfo, binding_userProfileWechatRow, binding_userProfileYuedouRow);
    }
    // id still holds the last id tried, which is the one that failed; getResourceName turns it
    // into package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
