/*
 * Binds the order-status section: a title, an all-orders entry, and four status entries, each a
 * LinearLayout paired with a badge text view. The same layout is used alone through inflate or
 * bind, and also as an included section bound from UserNeighborhoodMineBinding. bind resolves ten
 * children by id, aliases the layout field to the root, and throws on the first missing child. The
 * private constructor therefore only ever receives non-null views.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class UserNeighborhoodOrdersBinding implements ViewBinding {
  /**
   * The root LinearLayout; mineOrderLayout refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mineOrderAll;

  @NonNull
  public final LinearLayout mineOrderDelivering;

  /**
   * Each badge is a separate TextView from its status entry, so the entry and its badge must each
   * carry their own id in the layout.
   */
  @NonNull
  public final TextView mineOrderDeliveringBadge;

  /**
   * Assigned from the root cast in bind, not found by id, so it is always identical to rootView.
   */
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

  private UserNeighborhoodOrdersBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mineOrderAll, @NonNull LinearLayout mineOrderDelivering,
      @NonNull TextView mineOrderDeliveringBadge, @NonNull LinearLayout mineOrderLayout,
      @NonNull LinearLayout mineOrderPreparing, @NonNull TextView mineOrderPreparingBadge,
      @NonNull TextView mineOrderTitle, @NonNull LinearLayout mineOrderToPickup,
      @NonNull TextView mineOrderToPickupBadge, @NonNull LinearLayout mineOrderToSend,
      @NonNull TextView mineOrderToSendBadge) {
    this.rootView = rootView;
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
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserNeighborhoodOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, with no parent for layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserNeighborhoodOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching so that bind runs on the same view in both modes.
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.user_neighborhood_orders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserNeighborhoodOrdersBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups follow field-name order. With both mine_order_all and mine_order_title missing,
      // the exception names mine_order_all.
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

      // Placed between lookups but does not touch id, and cannot fail except through
      // ClassCastException. findChildViewById never returns the root, so a cast is used here.
      LinearLayout mineOrderLayout = (LinearLayout) rootView;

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
      // Each badge is checked right after its entry. A layout that has mine_order_to_pickup but
      // not its badge fails here, before any to-send view is read.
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

      // This cast runs only after every child was found. Both rootView and mineOrderLayout receive
      // the root.
      return new UserNeighborhoodOrdersBinding((LinearLayout) rootView, mineOrderAll,
          mineOrderDelivering, mineOrderDeliveringBadge, mineOrderLayout, mineOrderPreparing,
          mineOrderPreparingBadge, mineOrderTitle, mineOrderToPickup, mineOrderToPickupBadge,
          mineOrderToSend, mineOrderToSendBadge);
    }
    // If mine_order_preparing_badge is the first missing child, id still holds that value here and
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
