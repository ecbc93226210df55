/*
 * Binds the dialog_user_mine_order_code layout, giving typed access to a card container, a close
 * container, a title, a description and a QR-code ImageView. inflate creates the view tree and
 * passes it to bind. bind must find all five children before the private constructor runs; if any
 * is missing it throws an exception naming that id.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class DialogUserMineOrderCodeBinding implements ViewBinding {
  /**
   * The root must be a LinearLayout because bind casts it; getRoot returns it with that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout userOrderCodeCard;

  @NonNull
  public final FrameLayout userOrderCodeClose;

  @NonNull
  public final TextView userOrderCodeDesc;

  /**
   * The binding only exposes this ImageView; no image is set here, so filling it is left to the
   * caller.
   */
  @NonNull
  public final ImageView userOrderCodeQrcode;

  @NonNull
  public final TextView userOrderCodeTitle;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   */
  private DialogUserMineOrderCodeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout userOrderCodeCard, @NonNull FrameLayout userOrderCodeClose,
      @NonNull TextView userOrderCodeDesc, @NonNull ImageView userOrderCodeQrcode,
      @NonNull TextView userOrderCodeTitle) {
    this.rootView = rootView;
    this.userOrderCodeCard = userOrderCodeCard;
    this.userOrderCodeClose = userOrderCodeClose;
    this.userOrderCodeDesc = userOrderCodeDesc;
    this.userOrderCodeQrcode = userOrderCodeQrcode;
    this.userOrderCodeTitle = userOrderCodeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserMineOrderCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserMineOrderCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root, but attaching is deferred to the addView
    // below so it happens only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_user_mine_order_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserMineOrderCodeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Checks run card, close, desc, qrcode, title; with the QR view and the title both absent, the
    // error names only user_order_code_qrcode, because the break leaves the block at the first
    // failure.
    missingId: {
      id = R.id.user_order_code_card;
      LinearLayout userOrderCodeCard = ViewBindings.findChildViewById(rootView, id);
      if (userOrderCodeCard == null) {
        break missingId;
      }

      id = R.id.user_order_code_close;
      FrameLayout userOrderCodeClose = ViewBindings.findChildViewById(rootView, id);
      if (userOrderCodeClose == null) {
        break missingId;
      }

      id = R.id.user_order_code_desc;
      TextView userOrderCodeDesc = ViewBindings.findChildViewById(rootView, id);
      if (userOrderCodeDesc == null) {
        break missingId;
      }

      id = R.id.user_order_code_qrcode;
      ImageView userOrderCodeQrcode = ViewBindings.findChildViewById(rootView, id);
      if (userOrderCodeQrcode == null) {
        break missingId;
      }

      id = R.id.user_order_code_title;
      TextView userOrderCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (userOrderCodeTitle == null) {
        break missingId;
      }

      return new DialogUserMineOrderCodeBinding((LinearLayout) rootView, userOrderCodeCard,
          userOrderCodeClose, userOrderCodeDesc, userOrderCodeQrcode, userOrderCodeTitle);
    }
    // Runs only after a break, with id left at the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
