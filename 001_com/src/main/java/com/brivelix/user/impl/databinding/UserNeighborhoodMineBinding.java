/*
 * Binds the neighborhood profile screen, whose root is a SwipeRefreshLayout. It collects the
 * avatar, nickname, account text, the action frames, the store and services containers and an ad
 * frame. The order section is an included layout: its view is found by id and handed to
 * UserNeighborhoodOrdersBinding.bind, so this binding holds a nested binding rather than a plain
 * view. bind checks each child in a fixed order, aliases the refresh field to the root, and calls
 * the private constructor only after every lookup has succeeded.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class UserNeighborhoodMineBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView userNeighborhoodAccount;

  @NonNull
  public final ShapeableImageView userNeighborhoodAvatar;

  @NonNull
  public final FrameLayout userNeighborhoodMineAdView;

  @NonNull
  public final TextView userNeighborhoodNickname;

  /**
   * Nested binding for the included orders layout. Its views are reached through this object, for
   * example through its badge fields, not through fields of this class.
   */
  @NonNull
  public final UserNeighborhoodOrdersBinding userNeighborhoodOrders;

  @NonNull
  public final LinearLayout userNeighborhoodProfile;

  /**
   * Same object as rootView; the refresh control is the root of this layout.
   */
  @NonNull
  public final SwipeRefreshLayout userNeighborhoodRefresh;

  /**
   * Frame views such as this one are looked up as FrameLayout, so the layout must declare them
   * with that class.
   */
  @NonNull
  public final FrameLayout userNeighborhoodScan;

  @NonNull
  public final LinearLayout userNeighborhoodServicesContainer;

  @NonNull
  public final FrameLayout userNeighborhoodSettings;

  @NonNull
  public final LinearLayout userNeighborhoodStoreContainer;

  @NonNull
  public final TextView userNeighborhoodWechat;

  @NonNull
  public final FrameLayout userNeighborhoodWechatTouch;

  /**
   * Private so that instances come only from bind, after all fourteen references have been
   * checked.
   */
  private UserNeighborhoodMineBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull TextView userNeighborhoodAccount, @NonNull ShapeableImageView userNeighborhoodAvatar,
      @NonNull FrameLayout userNeighborhoodMineAdView, @NonNull TextView userNeighborhoodNickname,
      @NonNull UserNeighborhoodOrdersBinding userNeighborhoodOrders,
      @NonNull LinearLayout userNeighborhoodProfile,
      @NonNull SwipeRefreshLayout userNeighborhoodRefresh,
      @NonNull FrameLayout userNeighborhoodScan,
      @NonNull LinearLayout userNeighborhoodServicesContainer,
      @NonNull FrameLayout userNeighborhoodSettings,
      @NonNull LinearLayout userNeighborhoodStoreContainer, @NonNull TextView userNeighborhoodWechat,
      @NonNull FrameLayout userNeighborhoodWechatTouch) {
    this.rootView = rootView;
    this.userNeighborhoodAccount = userNeighborhoodAccount;
    this.userNeighborhoodAvatar = userNeighborhoodAvatar;
    this.userNeighborhoodMineAdView = userNeighborhoodMineAdView;
    this.userNeighborhoodNickname = userNeighborhoodNickname;
    this.userNeighborhoodOrders = userNeighborhoodOrders;
    this.userNeighborhoodProfile = userNeighborhoodProfile;
    this.userNeighborhoodRefresh = userNeighborhoodRefresh;
    this.userNeighborhoodScan = userNeighborhoodScan;
    this.userNeighborhoodServicesContainer = userNeighborhoodServicesContainer;
    this.userNeighborhoodSettings = userNeighborhoodSettings;
    this.userNeighborhoodStoreContainer = userNeighborhoodStoreContainer;
    this.userNeighborhoodWechat = userNeighborhoodWechat;
    this.userNeighborhoodWechatTouch = userNeighborhoodWechatTouch;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserNeighborhoodMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached screen root with no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserNeighborhoodMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching happens through addView, so
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.user_neighborhood_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserNeighborhoodMineBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Children are resolved in field-name order. If both the account text and the avatar are
      // missing, only user_neighborhood_account is reported.
      id = R.id.user_neighborhood_account;
      TextView userNeighborhoodAccount = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodAccount == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_avatar;
      ShapeableImageView userNeighborhoodAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodAvatar == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_mine_ad_view;
      FrameLayout userNeighborhoodMineAdView = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodMineAdView == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_nickname;
      TextView userNeighborhoodNickname = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodNickname == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_orders;
      // Held as a plain View because its only use is as the root passed to the nested bind call
      // below.
      View userNeighborhoodOrders = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodOrders == null) {
        break missingId;
      }
      // The nested bind checks the included layout's own children and throws its own missing-view
      // exception, for example naming mine_order_title. That exception passes straight out of this
      // method, so this method's message is never built for it.
      UserNeighborhoodOrdersBinding binding_userNeighborhoodOrders = UserNeighborhoodOrdersBinding.bind(userNeighborhoodOrders);

      id = R.id.user_neighborhood_profile;
      LinearLayout userNeighborhoodProfile = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodProfile == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup, because findChildViewById never matches the root
      // view. id keeps its last value, which is correct because nothing can be missing at this
      // step.
      SwipeRefreshLayout userNeighborhoodRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.user_neighborhood_scan;
      FrameLayout userNeighborhoodScan = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodScan == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_services_container;
      // The services and store containers are LinearLayouts, presumably filled by the caller;
      // nothing here adds children to them.
      LinearLayout userNeighborhoodServicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodServicesContainer == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_settings;
      FrameLayout userNeighborhoodSettings = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodSettings == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_store_container;
      LinearLayout userNeighborhoodStoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodStoreContainer == null) {
        break missingId;
      }

      id = R.id.user_neighborhood_wechat;
      TextView userNeighborhoodWechat = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodWechat == null) {
        break missingId;
      }

      // Last lookup: if only this frame is missing, the message names
      // user_neighborhood_wechat_touch after all earlier children were found.
      id = R.id.user_neighborhood_wechat_touch;
      FrameLayout userNeighborhoodWechatTouch = ViewBindings.findChildViewById(rootView, id);
      if (userNeighborhoodWechatTouch == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a SwipeRefreshLayout, which
      // also makes the earlier cast to the same type fail first.
      return new UserNeighborhoodMineBinding((SwipeRefreshLayout) rootView, userNeighborhoodAccount,
          userNeighborhoodAvatar, userNeighborhoodMineAdView, userNeighborhoodNickname,
          binding_userNeighborhoodOrders, userNeighborhoodProfile, userNeighborhoodRefresh,
          userNeighborhoodScan, userNeighborhoodServicesContainer, userNeighborhoodSettings,
          userNeighborhoodStoreContainer, userNeighborhoodWechat, userNeighborhoodWechatTouch);
    }
    // Converts the integer id of the first missing child into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
