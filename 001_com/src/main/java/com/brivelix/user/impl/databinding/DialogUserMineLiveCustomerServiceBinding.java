/*
 * Binds the dialog_user_mine_live_customer_service layout: a title, a close container, feedback
 * and apply-store texts, and phone, store-name, store-address and store-phone texts, three of
 * which come with LinearLayout rows. inflate builds the view tree and passes it to bind. bind
 * finds eleven children by id and only then calls the private constructor, which stores them in
 * final fields next to the LinearLayout root. getRoot() returns that root for the caller to place
 * on screen.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class DialogUserMineLiveCustomerServiceBinding implements ViewBinding {
  /**
   * Holds the same view that bind received, cast to LinearLayout, so a different root element in
   * the layout makes bind throw ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userLiveCustomerApplyStore;

  /**
   * A FrameLayout rather than a button, so any click handling for closing goes on this container
   * view.
   */
  @NonNull
  public final FrameLayout userLiveCustomerClose;

  @NonNull
  public final TextView userLiveCustomerFeedback;

  @NonNull
  public final TextView userLiveCustomerPhone;

  /**
   * The phone, store-address and store-phone rows are stored as LinearLayout views separate from
   * the matching text fields, so a caller can show or hide a whole row without touching its text.
   */
  @NonNull
  public final LinearLayout userLiveCustomerPhoneRow;

  @NonNull
  public final TextView userLiveCustomerStoreAddress;

  @NonNull
  public final LinearLayout userLiveCustomerStoreAddressRow;

  @NonNull
  public final TextView userLiveCustomerStoreName;

  @NonNull
  public final TextView userLiveCustomerStorePhone;

  @NonNull
  public final LinearLayout userLiveCustomerStorePhoneRow;

  @NonNull
  public final TextView userLiveCustomerTitle;

  /**
   * Only bind calls this, after it has checked all eleven references for null, so each public
   * field is non-null for the life of the object.
   */
  private DialogUserMineLiveCustomerServiceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView userLiveCustomerApplyStore,
      @NonNull FrameLayout userLiveCustomerClose,
      @NonNull TextView userLiveCustomerFeedback,
      @NonNull TextView userLiveCustomerPhone,
      @NonNull LinearLayout userLiveCustomerPhoneRow,
      @NonNull TextView userLiveCustomerStoreAddress,
      @NonNull LinearLayout userLiveCustomerStoreAddressRow,
      @NonNull TextView userLiveCustomerStoreName,
      @NonNull TextView userLiveCustomerStorePhone,
      @NonNull LinearLayout userLiveCustomerStorePhoneRow,
      @NonNull TextView userLiveCustomerTitle) {
    this.rootView = rootView;
    this.userLiveCustomerApplyStore = userLiveCustomerApplyStore;
    this.userLiveCustomerClose = userLiveCustomerClose;
    this.userLiveCustomerFeedback = userLiveCustomerFeedback;
    this.userLiveCustomerPhone = userLiveCustomerPhone;
    this.userLiveCustomerPhoneRow = userLiveCustomerPhoneRow;
    this.userLiveCustomerStoreAddress = userLiveCustomerStoreAddress;
    this.userLiveCustomerStoreAddressRow = userLiveCustomerStoreAddressRow;
    this.userLiveCustomerStoreName = userLiveCustomerStoreName;
    this.userLiveCustomerStorePhone = userLiveCustomerStorePhone;
    this.userLiveCustomerStorePhoneRow = userLiveCustomerStorePhoneRow;
    this.userLiveCustomerTitle = userLiveCustomerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserMineLiveCustomerServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives the root no parent, so it gets no container layout parameters and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserMineLiveCustomerServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false at this call; attaching happens through addView only when
    // attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_user_mine_live_customer_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserMineLiveCustomerServiceBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Lookups run in alphabetical order of the id names, not in the order the views appear on
    // screen. If both the phone text and the title were missing, only user_live_customer_phone
    // would be reported, because it is checked first and the break skips the rest.
    missingId: {
      id = R.id.user_live_customer_apply_store;
      TextView userLiveCustomerApplyStore = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerApplyStore == null) {
        break missingId;
      }

      id = R.id.user_live_customer_close;
      FrameLayout userLiveCustomerClose = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerClose == null) {
        break missingId;
      }

      id = R.id.user_live_customer_feedback;
      TextView userLiveCustomerFeedback = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerFeedback == null) {
        break missingId;
      }

      id = R.id.user_live_customer_phone;
      TextView userLiveCustomerPhone = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerPhone == null) {
        break missingId;
      }

      id = R.id.user_live_customer_phone_row;
      LinearLayout userLiveCustomerPhoneRow = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerPhoneRow == null) {
        break missingId;
      }

      id = R.id.user_live_customer_store_address;
      TextView userLiveCustomerStoreAddress = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerStoreAddress == null) {
        break missingId;
      }

      id = R.id.user_live_customer_store_address_row;
      LinearLayout userLiveCustomerStoreAddressRow = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerStoreAddressRow == null) {
        break missingId;
      }

      id = R.id.user_live_customer_store_name;
      TextView userLiveCustomerStoreName = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerStoreName == null) {
        break missingId;
      }

      id = R.id.user_live_customer_store_phone;
      TextView userLiveCustomerStorePhone = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerStorePhone == null) {
        break missingId;
      }

      id = R.id.user_live_customer_store_phone_row;
      LinearLayout userLiveCustomerStorePhoneRow = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerStorePhoneRow == null) {
        break missingId;
      }

      id = R.id.user_live_customer_title;
      TextView userLiveCustomerTitle = ViewBindings.findChildViewById(rootView, id);
      if (userLiveCustomerTitle == null) {
        break missingId;
      }

      // All eleven lookups succeeded here; the cast applies to the root only, since each child was
      // already returned typed by findChildViewById.
      return new DialogUserMineLiveCustomerServiceBinding((LinearLayout) rootView,
          userLiveCustomerApplyStore, userLiveCustomerClose, userLiveCustomerFeedback,
          userLiveCustomerPhone, userLiveCustomerPhoneRow, userLiveCustomerStoreAddress,
          userLiveCustomerStoreAddressRow, userLiveCustomerStoreName, userLiveCustomerStorePhone,
          userLiveCustomerStorePhoneRow, userLiveCustomerTitle);
    }
    // id still holds the last id tried, and getResourceName turns it into a readable resource name
    // for the message; the exception type is NullPointerException even though nothing was
    // dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
