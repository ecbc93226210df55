/*
 * Holds typed references to the views of the fragment_user_mine layout that it exposes, so callers
 * reach them without repeated lookups. A binding is built either by inflate, which inflates the
 * layout and hands the new root to bind, or by calling bind directly on a root inflated elsewhere.
 * bind looks up each view under the root by its R.id in a fixed order and passes all of them,
 * together with the root, to the private constructor. One absent view stops the whole binding with
 * a NullPointerException naming the first id that was not found. The root must be a
 * SwipeRefreshLayout, and it is stored both as the root and as mineRefreshLayout.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Every field is final and set once by the constructor, so a binding always describes the single
 * view tree it was built from. Calling inflate again creates new views and a new binding, and
 * leaves any earlier binding pointing at the older tree.
 */
public final class FragmentUserMineBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. bind passes the same object in the mineRefreshLayout
   * slot, so getRoot() and mineRefreshLayout are one instance, not a parent and a child.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout mineAllDevices;

  @NonNull
  public final TextView mineAppId;

  @NonNull
  public final ImageButton mineAppIdCopy;

  /**
   * The declared type must match the class the layout uses for this id, or a subclass of it. bind
   * assigns the lookup result to a local of this type, so a mismatch fails there with
   * ClassCastException instead of taking the missing-id path.
   */
  @NonNull
  public final ShapeableImageView mineAvatar;

  @NonNull
  public final LinearLayout mineBossManage;

  @NonNull
  public final LinearLayout mineBranchManage;

  @NonNull
  public final LinearLayout mineCodeDuration;

  @NonNull
  public final LinearLayout mineCodePickup;

  @NonNull
  public final LinearLayout mineCodeWelfare;

  @NonNull
  public final ImageButton mineCollect;

  @NonNull
  public final TextView mineComplaintHotline;

  @NonNull
  public final LinearLayout mineComplaintHotlineLayout;

  /**
   * Typed as ConstraintLayout, so the constraint-layout library must be on the classpath for this
   * module to compile and load.
   */
  @NonNull
  public final ConstraintLayout mineContent;

  @NonNull
  public final LinearLayout mineCoupon;

  @NonNull
  public final TextView mineCouponValue;

  @NonNull
  public final LinearLayout mineCustomerService;

  @NonNull
  public final LinearLayout mineDeviceLayout;

  /**
   * One of two RecyclerView references in this binding; the other is mineWatchHistoryList. Both
   * come from the same tree, so they are siblings or nested views of one screen, not separate
   * screens.
   */
  @NonNull
  public final RecyclerView mineDeviceList;

  @NonNull
  public final TextView mineDeviceTitle;

  @NonNull
  public final ImageView mineEditProfile;

  @NonNull
  public final LinearLayout mineHeaderActions;

  @NonNull
  public final LinearLayout mineHeaderLayout;

  @NonNull
  public final LinearLayout mineHeaderProfile;

  @NonNull
  public final LinearLayout mineIntegral;

  @NonNull
  public final TextView mineIntegralValue;

  @NonNull
  public final TextView mineLiveAddress;

  @NonNull
  public final TextView mineLiveBindStore;

  @NonNull
  public final FrameLayout mineLiveBody;

  @NonNull
  public final ImageView mineLiveIcon;

  @NonNull
  public final LinearLayout mineLiveInner;

  @NonNull
  public final ShapeableImageView mineLiveLogo;

  @NonNull
  public final TextView mineLiveName;

  @NonNull
  public final LinearLayout mineLiveRoom;

  @NonNull
  public final TextView mineLiveSearchStore;

  @NonNull
  public final TextView mineLiveStore;

  @NonNull
  public final TextView mineLiveTitle;

  @NonNull
  public final TextView mineLiveUid;

  @NonNull
  public final LinearLayout mineLiveUnbound;

  @NonNull
  public final RelativeLayout mineMember;

  @NonNull
  public final TextView mineMemberText;

  @NonNull
  public final TextView mineNickname;

  @NonNull
  public final LinearLayout mineOrderAll;

  @NonNull
  public final LinearLayout mineOrderDelivering;

  /**
   * The four order badges here and below (delivering, preparing, to pickup, to send) are separate
   * TextViews with separate ids, each required by bind on its own.
   */
  @NonNull
  public final TextView mineOrderDeliveringBadge;

  @NonNull
  public final LinearLayout mineOrderLayout;

  @NonNull
  public final LinearLayout mineOrderPreparing;

  @NonNull
  public final TextView mineOrderPreparingBadge;

  @NonNull
  public final TextView mineOrderTitle;

  @NonNull
  public final LinearLayout mineOrderToPickup;

  @NonNull
  public final TextView mineOrderToPickupBadge;

  @NonNull
  public final LinearLayout mineOrderToSend;

  @NonNull
  public final TextView mineOrderToSendBadge;

  @NonNull
  public final LinearLayout mineProductSupplement;

  /**
   * Holds the same object as the private root, because bind passes its cast root, rootView_, into
   * this constructor slot. No separate view with a mine_refresh_layout id is looked up.
   */
  @NonNull
  public final SwipeRefreshLayout mineRefreshLayout;

  @NonNull
  public final ImageButton mineReservation;

  @NonNull
  public final TextView mineRole;

  @NonNull
  public final ImageButton mineScan;

  /**
   * NestedScrollView from androidx.core, distinct from the root SwipeRefreshLayout that wraps the
   * whole tree.
   */
  @NonNull
  public final NestedScrollView mineScroll;

  @NonNull
  public final LinearLayout mineSections;

  @NonNull
  public final ImageButton mineSettings;

  @NonNull
  public final LinearLayout mineStoreManage;

  @NonNull
  public final LinearLayout mineStoreServiceLayout;

  @NonNull
  public final TextView mineStoreServiceTitle;

  @NonNull
  public final LinearLayout mineSupervisorManage;

  @NonNull
  public final ImageButton mineSwitchLiveRoom;

  @NonNull
  public final ImageView mineTopArc;

  /**
   * Typed as plain View, so any view class under this id passes the lookup, and callers get only
   * View methods unless they cast.
   */
  @NonNull
  public final View mineTopBackground;

  @NonNull
  public final LinearLayout mineUserProfile;

  @NonNull
  public final TextView mineVersion;

  @NonNull
  public final LinearLayout mineVersionLayout;

  @NonNull
  public final TextView mineVersionUpdateHint;

  @NonNull
  public final TextView mineWatchHistoryEmpty;

  @NonNull
  public final LinearLayout mineWatchHistoryLayout;

  @NonNull
  public final RecyclerView mineWatchHistoryList;

  @NonNull
  public final LinearLayout mineWatchHistoryMore;

  @NonNull
  public final TextView mineWatchHistoryTitle;

  /**
   * AppCompatButton rather than Button, so the view inflated under mine_wechat must be an
   * AppCompatButton or a subclass for bind to succeed.
   */
  @NonNull
  public final AppCompatButton mineWechat;

  @NonNull
  public final LinearLayout mineWelfareMall;

  /**
   * The only public field without the mine prefix. It maps to R.id.rl_mine_ad_view and is checked
   * last in bind, so it is reported only when every earlier id was found.
   */
  @NonNull
  public final RelativeLayout rlMineAdView;

  /**
   * Private, so bind is the only way to obtain an instance. Parameters run root first and then in
   * the same order as the argument list in bind. Many neighbours share a type, for example the
   * many LinearLayout ones, so swapping two of them would still compile but silently bind the
   * wrong views.
   */
  private FragmentUserMineBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout mineAllDevices, @NonNull TextView mineAppId,
      @NonNull ImageButton mineAppIdCopy, @NonNull ShapeableImageView mineAvatar,
      @NonNull LinearLayout mineBossManage, @NonNull LinearLayout mineBranchManage,
      @NonNull LinearLayout mineCodeDuration, @NonNull LinearLayout mineCodePickup,
      @NonNull LinearLayout mineCodeWelfare, @NonNull ImageButton mineCollect,
      @NonNull TextView mineComplaintHotline, @NonNull LinearLayout mineComplaintHotlineLayout,
      @NonNull ConstraintLayout mineContent, @NonNull LinearLayout mineCoupon,
      @NonNull TextView mineCouponValue, @NonNull LinearLayout mineCustomerService,
      @NonNull LinearLayout mineDeviceLayout, @NonNull RecyclerView mineDeviceList,
      @NonNull TextView mineDeviceTitle, @NonNull ImageView mineEditProfile,
      @NonNull LinearLayout mineHeaderActions, @NonNull LinearLayout mineHeaderLayout,
      @NonNull LinearLayout mineHeaderProfile, @NonNull LinearLayout mineIntegral,
      @NonNull TextView mineIntegralValue, @NonNull TextView mineLiveAddress,
      @NonNull TextView mineLiveBindStore, @NonNull FrameLayout mineLiveBody,
      @NonNull ImageView mineLiveIcon, @NonNull LinearLayout mineLiveInner,
      @NonNull ShapeableImageView mineLiveLogo, @NonNull TextView mineLiveName,
      @NonNull LinearLayout mineLiveRoom, @NonNull TextView mineLiveSearchStore,
      @NonNull TextView mineLiveStore, @NonNull TextView mineLiveTitle, @NonNull TextView mineLiveUid,
      @NonNull LinearLayout mineLiveUnbound, @NonNull RelativeLayout mineMember,
      @NonNull TextView mineMemberText, @NonNull TextView mineNickname,
      @NonNull LinearLayout mineOrderAll, @NonNull LinearLayout mineOrderDelivering,
      @NonNull TextView mineOrderDeliveringBadge, @NonNull LinearLayout mineOrderLayout,
      @NonNull LinearLayout mineOrderPreparing, @NonNull TextView mineOrderPreparingBadge,
      @NonNull TextView mineOrderTitle, @NonNull LinearLayout mineOrderToPickup,
      @NonNull TextView mineOrderToPickupBadge, @NonNull LinearLayout mineOrderToSend,
      @NonNull TextView mineOrderToSendBadge, @NonNull LinearLayout mineProductSupplement,
      @NonNull SwipeRefreshLayout mineRefreshLayout, @NonNull ImageButton mineReservation,
      @NonNull TextView mineRole, @NonNull ImageButton mineScan, @NonNull NestedScrollView mineScroll,
      @NonNull LinearLayout mineSections, @NonNull ImageButton mineSettings,
      @NonNull LinearLayout mineStoreManage, @NonNull LinearLayout mineStoreServiceLayout,
      @NonNull TextView mineStoreServiceTitle, @NonNull LinearLayout mineSupervisorManage,
      @NonNull ImageButton mineSwitchLiveRoom, @NonNull ImageView mineTopArc,
      @NonNull View mineTopBackground, @NonNull LinearLayout mineUserProfile,
      @NonNull TextView mineVersion, @NonNull LinearLayout mineVersionLayout,
      @NonNull TextView mineVersionUpdateHint, @NonNull TextView mineWatchHistoryEmpty,
      @NonNull LinearLayout mineWatchHistoryLayout, @NonNull RecyclerView mineWatchHistoryList,
      @NonNull LinearLayout mineWatchHistoryMore, @NonNull TextView mineWatchHistoryTitle,
      @NonNull AppCompatButton mineWechat, @NonNull LinearLayout mineWelfareMall,
      @NonNull RelativeLayout rlMineAdView) {
    // Stored only for getRoot; the identical reference also arrives later as mineRefreshLayout.
    this.rootView = rootView;
    this.mineAllDevices = mineAllDevices;
    this.mineAppId = mineAppId;
    this.mineAppIdCopy = mineAppIdCopy;
    this.mineAvatar = mineAvatar;
    this.mineBossManage = mineBossManage;
    this.mineBranchManage = mineBranchManage;
    this.mineCodeDuration = mineCodeDuration;
    this.mineCodePickup = mineCodePickup;
    this.mineCodeWelfare = mineCodeWelfare;
    this.mineCollect = mineCollect;
    this.mineComplaintHotline = mineComplaintHotline;
    this.mineComplaintHotlineLayout = mineComplaintHotlineLayout;
    this.mineContent = mineContent;
    this.mineCoupon = mineCoupon;
    this.mineCouponValue = mineCouponValue;
    this.mineCustomerService = mineCustomerService;
    this.mineDeviceLayout = mineDeviceLayout;
    this.mineDeviceList = mineDeviceList;
    this.mineDeviceTitle = mineDeviceTitle;
    this.mineEditProfile = mineEditProfile;
    this.mineHeaderActions = mineHeaderActions;
    this.mineHeaderLayout = mineHeaderLayout;
    this.mineHeaderProfile = mineHeaderProfile;
    this.mineIntegral = mineIntegral;
    this.mineIntegralValue = mineIntegralValue;
    this.mineLiveAddress = mineLiveAddress;
    this.mineLiveBindStore = mineLiveBindStore;
    this.mineLiveBody = mineLiveBody;
    this.mineLiveIcon = mineLiveIcon;
    this.mineLiveInner = mineLiveInner;
    this.mineLiveLogo = mineLiveLogo;
    this.mineLiveName = mineLiveName;
    this.mineLiveRoom = mineLiveRoom;
    this.mineLiveSearchStore = mineLiveSearchStore;
    this.mineLiveStore = mineLiveStore;
    this.mineLiveTitle = mineLiveTitle;
    this.mineLiveUid = mineLiveUid;
    this.mineLiveUnbound = mineLiveUnbound;
    this.mineMember = mineMember;
    this.mineMemberText = mineMemberText;
    this.mineNickname = mineNickname;
    this.mineOrderAll = mineOrderAll;
    this.mineOrderDelivering = mineOrderDelivering;
    this.mineOrderDeliveringBadge = mineOrderDeliveringBadge;
    this.mineOrderLayout = mineOrderLayout;
    this.mineOrderPreparing = mineOrderPreparing;
    this.mineOrderPreparingBadge = mineOrderPreparingBadge;
    this.mineOrderTitle = mineOrderTitle;
    this.mineOrderToPickup = mineOrderToPickup;
    this.mineOrderToPickupBadge = mineOrderToPickupBadge;
    this.mineOrderToSend = mineOrderToSend;
    this.mineOrderToSendBadge = mineOrderToSendBadge;
    this.mineProductSupplement = mineProductSupplement;
    // Receives rootView_ from bind, making this field an alias of rootView.
    this.mineRefreshLayout = mineRefreshLayout;
    this.mineReservation = mineReservation;
    this.mineRole = mineRole;
    this.mineScan = mineScan;
    this.mineScroll = mineScroll;
    this.mineSections = mineSections;
    this.mineSettings = mineSettings;
    this.mineStoreManage = mineStoreManage;
    this.mineStoreServiceLayout = mineStoreServiceLayout;
    this.mineStoreServiceTitle = mineStoreServiceTitle;
    this.mineSupervisorManage = mineSupervisorManage;
    this.mineSwitchLiveRoom = mineSwitchLiveRoom;
    this.mineTopArc = mineTopArc;
    this.mineTopBackground = mineTopBackground;
    this.mineUserProfile = mineUserProfile;
    this.mineVersion = mineVersion;
    this.mineVersionLayout = mineVersionLayout;
    this.mineVersionUpdateHint = mineVersionUpdateHint;
    this.mineWatchHistoryEmpty = mineWatchHistoryEmpty;
    this.mineWatchHistoryLayout = mineWatchHistoryLayout;
    this.mineWatchHistoryList = mineWatchHistoryList;
    this.mineWatchHistoryMore = mineWatchHistoryMore;
    this.mineWatchHistoryTitle = mineWatchHistoryTitle;
    this.mineWechat = mineWechat;
    this.mineWelfareMall = mineWelfareMall;
    // Last assignment; after construction no field can be reassigned, so the binding cannot be
    // repointed at other views.
    this.rlMineAdView = rlMineAdView;
  }

  /**
   * Narrows ViewBinding's View return type to SwipeRefreshLayout through a covariant override, so
   * callers can use refresh methods on the root without a cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater has no parent to generate LayoutParams from. The
   * root's own layout_ attributes from the XML are therefore not applied until the caller adds the
   * view somewhere.
   */
  @NonNull
  public static FragmentUserMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the caller must supply a non-null parent, since the code calls
   * addView on it. With attachToParent false, parent may be null or non-null, and a non-null
   * parent only supplies LayoutParams.
   */
  @NonNull
  public static FragmentUserMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always asks the inflater not to attach, so inflate returns the new root itself and not the
    // parent. Attaching is then done by hand below. A non-null parent still lets the inflater
    // build LayoutParams matching that parent's type.
    View root = inflater.inflate(R.layout.fragment_user_mine, parent, false);
    // Attaching happens before bind runs, so the views are already in the parent when lookups
    // start. If bind then throws, the root stays added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads funnel here, so the lookup and the missing-view handling exist in one
    // place only.
    return bind(root);
  }

  /**
   * Works on any view tree inflated from this layout, for example one a fragment already created.
   * The result is either a fully populated binding or an exception; it is never null and never
   * partly filled.
   */
  @NonNull
  public static FragmentUserMineBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The labeled block lets each failed lookup jump straight past the return to the throw below.
    // The variable id always holds the id of the last lookup tried, which on a break is the
    // missing one.
    missingId: {
      // Lookups follow alphabetical order of the id names, so only the first missing id in that
      // order is reported. For example, if both mine_app_id and mine_coupon were absent, the
      // exception would name mine_app_id, and mine_coupon would surface only after the first is
      // restored.
      id = R.id.mine_all_devices;
      // The androidx helper walks the root's children and searches beneath each, so it never
      // returns the root itself. That is why the root is obtained by a cast rather than by an id
      // lookup.
      LinearLayout mineAllDevices = ViewBindings.findChildViewById(rootView, id);
      if (mineAllDevices == null) {
        break missingId;
      }

      id = R.id.mine_app_id;
      TextView mineAppId = ViewBindings.findChildViewById(rootView, id);
      if (mineAppId == null) {
        break missingId;
      }

      id = R.id.mine_app_id_copy;
      ImageButton mineAppIdCopy = ViewBindings.findChildViewById(rootView, id);
      if (mineAppIdCopy == null) {
        break missingId;
      }

      id = R.id.mine_avatar;
      ShapeableImageView mineAvatar = ViewBindings.findChildViewById(rootView, id);
      if (mineAvatar == null) {
        break missingId;
      }

      id = R.id.mine_boss_manage;
      LinearLayout mineBossManage = ViewBindings.findChildViewById(rootView, id);
      if (mineBossManage == null) {
        break missingId;
      }

      id = R.id.mine_branch_manage;
      LinearLayout mineBranchManage = ViewBindings.findChildViewById(rootView, id);
      if (mineBranchManage == null) {
        break missingId;
      }

      id = R.id.mine_code_duration;
      LinearLayout mineCodeDuration = ViewBindings.findChildViewById(rootView, id);
      if (mineCodeDuration == null) {
        break missingId;
      }

      id = R.id.mine_code_pickup;
      LinearLayout mineCodePickup = ViewBindings.findChildViewById(rootView, id);
      if (mineCodePickup == null) {
        break missingId;
      }

      id = R.id.mine_code_welfare;
      LinearLayout mineCodeWelfare = ViewBindings.findChildViewById(rootView, id);
      if (mineCodeWelfare == null) {
        break missingId;
      }

      id = R.id.mine_collect;
      ImageButton mineCollect = ViewBindings.findChildViewById(rootView, id);
      if (mineCollect == null) {
        break missingId;
      }

      // mine_complaint_hotline and mine_complaint_hotline_layout are separate ids checked one
      // after the other, so either can be the reported missing one.
      id = R.id.mine_complaint_hotline;
      TextView mineComplaintHotline = ViewBindings.findChildViewById(rootView, id);
      if (mineComplaintHotline == null) {
        break missingId;
      }

      id = R.id.mine_complaint_hotline_layout;
      LinearLayout mineComplaintHotlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineComplaintHotlineLayout == null) {
        break missingId;
      }

      // Assigning to a ConstraintLayout local forces a type check, so a different view class under
      // mine_content fails here with ClassCastException.
      id = R.id.mine_content;
      ConstraintLayout mineContent = ViewBindings.findChildViewById(rootView, id);
      if (mineContent == null) {
        break missingId;
      }

      id = R.id.mine_coupon;
      LinearLayout mineCoupon = ViewBindings.findChildViewById(rootView, id);
      if (mineCoupon == null) {
        break missingId;
      }

      id = R.id.mine_coupon_value;
      TextView mineCouponValue = ViewBindings.findChildViewById(rootView, id);
      if (mineCouponValue == null) {
        break missingId;
      }

      id = R.id.mine_customer_service;
      LinearLayout mineCustomerService = ViewBindings.findChildViewById(rootView, id);
      if (mineCustomerService == null) {
        break missingId;
      }

      id = R.id.mine_device_layout;
      LinearLayout mineDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineDeviceLayout == null) {
        break missingId;
      }

      id = R.id.mine_device_list;
      RecyclerView mineDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (mineDeviceList == null) {
        break missingId;
      }

      id = R.id.mine_device_title;
      TextView mineDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineDeviceTitle == null) {
        break missingId;
      }

      id = R.id.mine_edit_profile;
      ImageView mineEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (mineEditProfile == null) {
        break missingId;
      }

      id = R.id.mine_header_actions;
      LinearLayout mineHeaderActions = ViewBindings.findChildViewById(rootView, id);
      if (mineHeaderActions == null) {
        break missingId;
      }

      id = R.id.mine_header_layout;
      LinearLayout mineHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineHeaderLayout == null) {
        break missingId;
      }

      id = R.id.mine_header_profile;
      LinearLayout mineHeaderProfile = ViewBindings.findChildViewById(rootView, id);
      if (mineHeaderProfile == null) {
        break missingId;
      }

      id = R.id.mine_integral;
      LinearLayout mineIntegral = ViewBindings.findChildViewById(rootView, id);
      if (mineIntegral == null) {
        break missingId;
      }

      id = R.id.mine_integral_value;
      TextView mineIntegralValue = ViewBindings.findChildViewById(rootView, id);
      if (mineIntegralValue == null) {
        break missingId;
      }

      id = R.id.mine_live_address;
      TextView mineLiveAddress = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveAddress == null) {
        break missingId;
      }

      id = R.id.mine_live_bind_store;
      TextView mineLiveBindStore = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveBindStore == null) {
        break missingId;
      }

      id = R.id.mine_live_body;
      // FrameLayout is the only frame container in the binding; as with every other step, the
      // local's type decides which view classes are accepted.
      FrameLayout mineLiveBody = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveBody == null) {
        break missingId;
      }

      id = R.id.mine_live_icon;
      ImageView mineLiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveIcon == null) {
        break missingId;
      }

      id = R.id.mine_live_inner;
      LinearLayout mineLiveInner = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveInner == null) {
        break missingId;
      }

      id = R.id.mine_live_logo;
      ShapeableImageView mineLiveLogo = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveLogo == null) {
        break missingId;
      }

      id = R.id.mine_live_name;
      TextView mineLiveName = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveName == null) {
        break missingId;
      }

      id = R.id.mine_live_room;
      LinearLayout mineLiveRoom = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveRoom == null) {
        break missingId;
      }

      id = R.id.mine_live_search_store;
      TextView mineLiveSearchStore = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveSearchStore == null) {
        break missingId;
      }

      id = R.id.mine_live_store;
      TextView mineLiveStore = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveStore == null) {
        break missingId;
      }

      id = R.id.mine_live_title;
      TextView mineLiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveTitle == null) {
        break missingId;
      }

      id = R.id.mine_live_uid;
      TextView mineLiveUid = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveUid == null) {
        break missingId;
      }

      id = R.id.mine_live_unbound;
      LinearLayout mineLiveUnbound = ViewBindings.findChildViewById(rootView, id);
      if (mineLiveUnbound == null) {
        break missingId;
      }

      id = R.id.mine_member;
      // One of two RelativeLayout lookups, together with rl_mine_ad_view at the very end.
      RelativeLayout mineMember = ViewBindings.findChildViewById(rootView, id);
      if (mineMember == null) {
        break missingId;
      }

      id = R.id.mine_member_text;
      TextView mineMemberText = ViewBindings.findChildViewById(rootView, id);
      if (mineMemberText == null) {
        break missingId;
      }

      id = R.id.mine_nickname;
      TextView mineNickname = ViewBindings.findChildViewById(rootView, id);
      if (mineNickname == null) {
        break missingId;
      }

      id = R.id.mine_order_all;
      LinearLayout mineOrderAll = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderAll == null) {
        break missingId;
      }

      id = R.id.mine_order_delivering;
      LinearLayout mineOrderDelivering = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderDelivering == null) {
        break missingId;
      }

      id = R.id.mine_order_delivering_badge;
      TextView mineOrderDeliveringBadge = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderDeliveringBadge == null) {
        break missingId;
      }

      id = R.id.mine_order_layout;
      LinearLayout mineOrderLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderLayout == null) {
        break missingId;
      }

      id = R.id.mine_order_preparing;
      LinearLayout mineOrderPreparing = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderPreparing == null) {
        break missingId;
      }

      id = R.id.mine_order_preparing_badge;
      TextView mineOrderPreparingBadge = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderPreparingBadge == null) {
        break missingId;
      }

      id = R.id.mine_order_title;
      TextView mineOrderTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderTitle == null) {
        break missingId;
      }

      id = R.id.mine_order_to_pickup;
      LinearLayout mineOrderToPickup = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderToPickup == null) {
        break missingId;
      }

      id = R.id.mine_order_to_pickup_badge;
      TextView mineOrderToPickupBadge = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderToPickupBadge == null) {
        break missingId;
      }

      id = R.id.mine_order_to_send;
      LinearLayout mineOrderToSend = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderToSend == null) {
        break missingId;
      }

      id = R.id.mine_order_to_send_badge;
      TextView mineOrderToSendBadge = ViewBindings.findChildViewById(rootView, id);
      if (mineOrderToSendBadge == null) {
        break missingId;
      }

      id = R.id.mine_product_supplement;
      LinearLayout mineProductSupplement = ViewBindings.findChildViewById(rootView, id);
      if (mineProductSupplement == null) {
        break missingId;
      }

      // The cast sits where mine_refresh_layout would fall alphabetically, after every earlier
      // lookup has passed. A root that is not a SwipeRefreshLayout throws ClassCastException here
      // rather than the missing-id NullPointerException, so callers see a different exception type
      // for that failure.
      SwipeRefreshLayout rootView_ = (SwipeRefreshLayout) rootView;
      // Lookups resume after the root cast and still search below the same root, not below
      // rootView_.
      id = R.id.mine_reservation;
      ImageButton mineReservation = ViewBindings.findChildViewById(rootView, id);
      if (mineReservation == null) {
        break missingId;
      }

      id = R.id.mine_role;
      TextView mineRole = ViewBindings.findChildViewById(rootView, id);
      if (mineRole == null) {
        break missingId;
      }

      id = R.id.mine_scan;
      ImageButton mineScan = ViewBindings.findChildViewById(rootView, id);
      if (mineScan == null) {
        break missingId;
      }

      id = R.id.mine_scroll;
      // The scroll container must be a NestedScrollView or a subclass; a plain ScrollView under
      // this id fails the type check here.
      NestedScrollView mineScroll = ViewBindings.findChildViewById(rootView, id);
      if (mineScroll == null) {
        break missingId;
      }

      id = R.id.mine_sections;
      LinearLayout mineSections = ViewBindings.findChildViewById(rootView, id);
      if (mineSections == null) {
        break missingId;
      }

      id = R.id.mine_settings;
      ImageButton mineSettings = ViewBindings.findChildViewById(rootView, id);
      if (mineSettings == null) {
        break missingId;
      }

      id = R.id.mine_store_manage;
      LinearLayout mineStoreManage = ViewBindings.findChildViewById(rootView, id);
      if (mineStoreManage == null) {
        break missingId;
      }

      id = R.id.mine_store_service_layout;
      LinearLayout mineStoreServiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineStoreServiceLayout == null) {
        break missingId;
      }

      id = R.id.mine_store_service_title;
      TextView mineStoreServiceTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineStoreServiceTitle == null) {
        break missingId;
      }

      id = R.id.mine_supervisor_manage;
      LinearLayout mineSupervisorManage = ViewBindings.findChildViewById(rootView, id);
      if (mineSupervisorManage == null) {
        break missingId;
      }

      id = R.id.mine_switch_live_room;
      ImageButton mineSwitchLiveRoom = ViewBindings.findChildViewById(rootView, id);
      if (mineSwitchLiveRoom == null) {
        break missingId;
      }

      id = R.id.mine_top_arc;
      ImageView mineTopArc = ViewBindings.findChildViewById(rootView, id);
      if (mineTopArc == null) {
        break missingId;
      }

      id = R.id.mine_top_background;
      // Because the local is typed View, this step can fail only when the id is absent, never on
      // the view's class.
      View mineTopBackground = ViewBindings.findChildViewById(rootView, id);
      if (mineTopBackground == null) {
        break missingId;
      }

      id = R.id.mine_user_profile;
      LinearLayout mineUserProfile = ViewBindings.findChildViewById(rootView, id);
      if (mineUserProfile == null) {
        break missingId;
      }

      id = R.id.mine_version;
      TextView mineVersion = ViewBindings.findChildViewById(rootView, id);
      if (mineVersion == null) {
        break missingId;
      }

      id = R.id.mine_version_layout;
      LinearLayout mineVersionLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineVersionLayout == null) {
        break missingId;
      }

      id = R.id.mine_version_update_hint;
      TextView mineVersionUpdateHint = ViewBindings.findChildViewById(rootView, id);
      if (mineVersionUpdateHint == null) {
        break missingId;
      }

      id = R.id.mine_watch_history_empty;
      TextView mineWatchHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mineWatchHistoryEmpty == null) {
        break missingId;
      }

      id = R.id.mine_watch_history_layout;
      LinearLayout mineWatchHistoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (mineWatchHistoryLayout == null) {
        break missingId;
      }

      id = R.id.mine_watch_history_list;
      // The second RecyclerView lookup. Its presence alone is checked here; nothing in this class
      // configures it.
      RecyclerView mineWatchHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (mineWatchHistoryList == null) {
        break missingId;
      }

      id = R.id.mine_watch_history_more;
      LinearLayout mineWatchHistoryMore = ViewBindings.findChildViewById(rootView, id);
      if (mineWatchHistoryMore == null) {
        break missingId;
      }

      id = R.id.mine_watch_history_title;
      TextView mineWatchHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (mineWatchHistoryTitle == null) {
        break missingId;
      }

      id = R.id.mine_wechat;
      // The found view must be an AppCompatButton or a subclass of it, otherwise the assignment
      // throws ClassCastException instead of taking the missing-id path.
      AppCompatButton mineWechat = ViewBindings.findChildViewById(rootView, id);
      if (mineWechat == null) {
        break missingId;
      }

      id = R.id.mine_welfare_mall;
      LinearLayout mineWelfareMall = ViewBindings.findChildViewById(rootView, id);
      if (mineWelfareMall == null) {
        break missingId;
      }

      // Final lookup; reaching the return means every required id resolved to a view of the
      // expected type.
      id = R.id.rl_mine_ad_view;
      RelativeLayout rlMineAdView = ViewBindings.findChildViewById(rootView, id);
      if (rlMineAdView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The root is cast again for the
      // rootView slot, and rootView_ fills the mineRefreshLayout slot, so both slots get the same
      // object.
      return new FragmentUserMineBinding((SwipeRefreshLayout) rootView, mineAllDevices, mineAppId,
          mineAppIdCopy, mineAvatar, mineBossManage, mineBranchManage, mineCodeDuration,
          mineCodePickup, mineCodeWelfare, mineCollect, mineComplaintHotline,
          mineComplaintHotlineLayout, mineContent, mineCoupon, mineCouponValue,
          mineCustomerService, mineDeviceLayout, mineDeviceList, mineDeviceTitle, mineEditProfile,
          mineHeaderActions, mineHeaderLayout, mineHeaderProfile, mineIntegral, mineIntegralValue,
          mineLiveAddress, mineLiveBindStore, mineLiveBody, mineLiveIcon, mineLiveInner,
          mineLiveLogo, mineLiveName, mineLiveRoom, mineLiveSearchStore, mineLiveStore,
          mineLiveTitle, mineLiveUid, mineLiveUnbound, mineMember, mineMemberText, mineNickname,
          mineOrderAll, mineOrderDelivering, mineOrderDeliveringBadge, mineOrderLayout,
          mineOrderPreparing, mineOrderPreparingBadge, mineOrderTitle, mineOrderToPickup,
          mineOrderToPickupBadge, mineOrderToSend, mineOrderToSendBadge, mineProductSupplement,
          rootView_, mineReservation, mineRole, mineScan, mineScroll, mineSections, mineSettings,
          mineStoreManage, mineStoreServiceLayout, mineStoreServiceTitle, mineSupervisorManage,
          mineSwitchLiveRoom, mineTopArc, mineTopBackground, mineUserProfile, mineVersion,
          mineVersionLayout, mineVersionUpdateHint, mineWatchHistoryEmpty, mineWatchHistoryLayout,
          mineWatchHistoryList, mineWatchHistoryMore, mineWatchHistoryTitle, mineWechat,
          mineWelfareMall, rlMineAdView);
    }
    // Reached only through a break, with id still set to the lookup that failed. getResourceName
    // returns a package:type/entry string, so a missing mine_coupon yields a name ending in
    // id/mine_coupon.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind's @NonNull return promise: callers never receive a binding with
    // null fields. The message carries the full resource name rather than the raw integer, so the
    // missing view can be identified in logs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
