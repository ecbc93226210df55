/*
 * Gathers the fourteen child views of the item_user_mine_product_supplement layout, a
 * ConstraintLayout, into typed final fields: buy button, count layout with percent, custom
 * progress bar and remaining text, countdown, image RecyclerView, keyword, market price, name,
 * off-shelf mask, price with its layout, and a sold-out image. inflate inflates the resource,
 * optionally adds it to a parent and hands it to bind. bind looks up all fourteen IDs in sequence
 * and builds the binding only when every one resolves.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;
import com.brivelix.user.impl.ui.view.UserMineProductProgressBar;

public final class ItemUserMineProductSupplementBinding implements ViewBinding {
  /**
   * The ConstraintLayout root returned by getRoot. bind casts its argument to this type only after
   * all lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView userProductBuyNow;

  @NonNull
  public final LinearLayout userProductCountLayout;

  @NonNull
  public final TextView userProductCountPercent;

  /**
   * A custom view class. bind's assignment casts the found view to it, so a different class under
   * this ID throws ClassCastException.
   */
  @NonNull
  public final UserMineProductProgressBar userProductCountProgress;

  @NonNull
  public final TextView userProductCountRemain;

  @NonNull
  public final TextView userProductCountdown;

  @NonNull
  public final RecyclerView userProductImageList;

  @NonNull
  public final TextView userProductKeyword;

  @NonNull
  public final TextView userProductMarketPrice;

  @NonNull
  public final TextView userProductName;

  /**
   * Declared as plain View, so any view class under this ID passes bind.
   */
  @NonNull
  public final View userProductOffShelfMask;

  @NonNull
  public final TextView userProductPrice;

  @NonNull
  public final LinearLayout userProductPriceLayout;

  @NonNull
  public final ImageView userProductSoldOut;

  /**
   * Private. bind is the only caller and passes fourteen non-null views in field order.
   */
  private ItemUserMineProductSupplementBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView userProductBuyNow, @NonNull LinearLayout userProductCountLayout,
      @NonNull TextView userProductCountPercent,
      @NonNull UserMineProductProgressBar userProductCountProgress,
      @NonNull TextView userProductCountRemain, @NonNull TextView userProductCountdown,
      @NonNull RecyclerView userProductImageList, @NonNull TextView userProductKeyword,
      @NonNull TextView userProductMarketPrice, @NonNull TextView userProductName,
      @NonNull View userProductOffShelfMask, @NonNull TextView userProductPrice,
      @NonNull LinearLayout userProductPriceLayout, @NonNull ImageView userProductSoldOut) {
    this.rootView = rootView;
    this.userProductBuyNow = userProductBuyNow;
    this.userProductCountLayout = userProductCountLayout;
    this.userProductCountPercent = userProductCountPercent;
    this.userProductCountProgress = userProductCountProgress;
    this.userProductCountRemain = userProductCountRemain;
    this.userProductCountdown = userProductCountdown;
    this.userProductImageList = userProductImageList;
    this.userProductKeyword = userProductKeyword;
    this.userProductMarketPrice = userProductMarketPrice;
    this.userProductName = userProductName;
    this.userProductOffShelfMask = userProductOffShelfMask;
    this.userProductPrice = userProductPrice;
    this.userProductPriceLayout = userProductPriceLayout;
    this.userProductSoldOut = userProductSoldOut;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineProductSupplementBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the view is detached and has no LayoutParams derived
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineProductSupplementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so only the explicit addView below attaches the row, and does so
    // once.
    View root = inflater.inflate(R.layout.item_user_mine_product_supplement, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, from user_product_buy_now to user_product_sold_out. The first null
   * ends the search, so with both count_remain and sold_out missing, the message names
   * count_remain and the later views are never queried.
   */
  @NonNull
  public static ItemUserMineProductSupplementBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.user_product_buy_now;
      TextView userProductBuyNow = ViewBindings.findChildViewById(rootView, id);
      if (userProductBuyNow == null) {
        break missingId;
      }

      id = R.id.user_product_count_layout;
      LinearLayout userProductCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (userProductCountLayout == null) {
        break missingId;
      }

      id = R.id.user_product_count_percent;
      TextView userProductCountPercent = ViewBindings.findChildViewById(rootView, id);
      if (userProductCountPercent == null) {
        break missingId;
      }

      id = R.id.user_product_count_progress;
      UserMineProductProgressBar userProductCountProgress = ViewBindings.findChildViewById(rootView, id);
      if (userProductCountProgress == null) {
        break missingId;
      }

      id = R.id.user_product_count_remain;
      TextView userProductCountRemain = ViewBindings.findChildViewById(rootView, id);
      if (userProductCountRemain == null) {
        break missingId;
      }

      id = R.id.user_product_countdown;
      TextView userProductCountdown = ViewBindings.findChildViewById(rootView, id);
      if (userProductCountdown == null) {
        break missingId;
      }

      // The RecyclerView is only located here; this class sets no adapter or layout manager on it.
      id = R.id.user_product_image_list;
      RecyclerView userProductImageList = ViewBindings.findChildViewById(rootView, id);
      if (userProductImageList == null) {
        break missingId;
      }

      id = R.id.user_product_keyword;
      TextView userProductKeyword = ViewBindings.findChildViewById(rootView, id);
      if (userProductKeyword == null) {
        break missingId;
      }

      id = R.id.user_product_market_price;
      TextView userProductMarketPrice = ViewBindings.findChildViewById(rootView, id);
      if (userProductMarketPrice == null) {
        break missingId;
      }

      id = R.id.user_product_name;
      TextView userProductName = ViewBindings.findChildViewById(rootView, id);
      if (userProductName == null) {
        break missingId;
      }

      id = R.id.user_product_off_shelf_mask;
      View userProductOffShelfMask = ViewBindings.findChildViewById(rootView, id);
      if (userProductOffShelfMask == null) {
        break missingId;
      }

      id = R.id.user_product_price;
      TextView userProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (userProductPrice == null) {
        break missingId;
      }

      id = R.id.user_product_price_layout;
      LinearLayout userProductPriceLayout = ViewBindings.findChildViewById(rootView, id);
      if (userProductPriceLayout == null) {
        break missingId;
      }

      id = R.id.user_product_sold_out;
      ImageView userProductSoldOut = ViewBindings.findChildViewById(rootView, id);
      if (userProductSoldOut == null) {
        break missingId;
      }

      // All fourteen lookups succeeded; the cast to ConstraintLayout is the last point that can
      // fail.
      return new ItemUserMineProductSupplementBinding((ConstraintLayout) rootView,
          userProductBuyNow, userProductCountLayout, userProductCountPercent,
          userProductCountProgress, userProductCountRemain, userProductCountdown,
          userProductImageList, userProductKeyword, userProductMarketPrice, userProductName,
          userProductOffShelfMask, userProductPrice, userProductPriceLayout, userProductSoldOut);
    }
    // id holds the last assigned ID, which is the one whose lookup returned null; for example,
    // R.id.user_product_countdown if that was the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
