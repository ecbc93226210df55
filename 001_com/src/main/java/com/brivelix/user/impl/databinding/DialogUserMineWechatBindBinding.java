/*
 * Binds the dialog_user_mine_wechat_bind layout: a title, a description, a logo ImageView, a close
 * container and an action container. inflate builds the views and passes them to bind. bind needs
 * all five children before it calls the private constructor, and it throws with the first missing
 * id otherwise. The fields are final, so a binding stays tied to the one view tree it was made
 * from.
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

public final class DialogUserMineWechatBindBinding implements ViewBinding {
  /**
   * Always the exact view passed to bind, cast to LinearLayout; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The action is a LinearLayout, not a Button, so any tap handling goes on this container rather
   * than on a button widget.
   */
  @NonNull
  public final LinearLayout userWechatBindAction;

  @NonNull
  public final FrameLayout userWechatBindClose;

  @NonNull
  public final TextView userWechatBindDesc;

  @NonNull
  public final ImageView userWechatBindLogo;

  @NonNull
  public final TextView userWechatBindTitle;

  /**
   * Called only from bind once every lookup has returned a view, so no field is ever null.
   */
  private DialogUserMineWechatBindBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout userWechatBindAction, @NonNull FrameLayout userWechatBindClose,
      @NonNull TextView userWechatBindDesc, @NonNull ImageView userWechatBindLogo,
      @NonNull TextView userWechatBindTitle) {
    this.rootView = rootView;
    this.userWechatBindAction = userWechatBindAction;
    this.userWechatBindClose = userWechatBindClose;
    this.userWechatBindDesc = userWechatBindDesc;
    this.userWechatBindLogo = userWechatBindLogo;
    this.userWechatBindTitle = userWechatBindTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserMineWechatBindBinding inflate(@NonNull LayoutInflater inflater) {
    // Skips the parent, so the root has no layout parameters from a container until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserMineWechatBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters, while attaching is left to the addView below;
    // requesting attachment without a parent throws there.
    View root = inflater.inflate(R.layout.dialog_user_mine_wechat_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserMineWechatBindBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Runs action, close, desc, logo, title in turn; a layout missing both the close container and
    // the logo reports user_wechat_bind_close, because the first break ends the search.
    missingId: {
      id = R.id.user_wechat_bind_action;
      LinearLayout userWechatBindAction = ViewBindings.findChildViewById(rootView, id);
      if (userWechatBindAction == null) {
        break missingId;
      }

      id = R.id.user_wechat_bind_close;
      FrameLayout userWechatBindClose = ViewBindings.findChildViewById(rootView, id);
      if (userWechatBindClose == null) {
        break missingId;
      }

      id = R.id.user_wechat_bind_desc;
      TextView userWechatBindDesc = ViewBindings.findChildViewById(rootView, id);
      if (userWechatBindDesc == null) {
        break missingId;
      }

      id = R.id.user_wechat_bind_logo;
      ImageView userWechatBindLogo = ViewBindings.findChildViewById(rootView, id);
      if (userWechatBindLogo == null) {
        break missingId;
      }

      id = R.id.user_wechat_bind_title;
      TextView userWechatBindTitle = ViewBindings.findChildViewById(rootView, id);
      if (userWechatBindTitle == null) {
        break missingId;
      }

      return new DialogUserMineWechatBindBinding((LinearLayout) rootView, userWechatBindAction,
          userWechatBindClose, userWechatBindDesc, userWechatBindLogo, userWechatBindTitle);
    }
    // Reached only after a break, so id holds the failed lookup, and getResourceName gives its
    // full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
