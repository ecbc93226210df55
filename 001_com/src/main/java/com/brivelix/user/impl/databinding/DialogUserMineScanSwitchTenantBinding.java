/*
 * Binds the dialog_user_mine_scan_switch_tenant layout: a title and content text plus cancel and
 * confirm buttons under a LinearLayout root. The public inflate overloads create the views and
 * pass them to bind. bind checks all four children and then calls the private constructor. A
 * missing child makes bind throw before any binding object exists.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class DialogUserMineScanSwitchTenantBinding implements ViewBinding {
  /**
   * bind fills this with its argument cast to LinearLayout, so the layout's top element must be
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button userScanSwitchCancel;

  @NonNull
  public final Button userScanSwitchConfirm;

  @NonNull
  public final TextView userScanSwitchContent;

  @NonNull
  public final TextView userScanSwitchTitle;

  /**
   * Reachable only from bind, after every argument has passed its null check.
   */
  private DialogUserMineScanSwitchTenantBinding(@NonNull LinearLayout rootView,
      @NonNull Button userScanSwitchCancel, @NonNull Button userScanSwitchConfirm,
      @NonNull TextView userScanSwitchContent, @NonNull TextView userScanSwitchTitle) {
    this.rootView = rootView;
    this.userScanSwitchCancel = userScanSwitchCancel;
    this.userScanSwitchConfirm = userScanSwitchConfirm;
    this.userScanSwitchContent = userScanSwitchContent;
    this.userScanSwitchTitle = userScanSwitchTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserMineScanSwitchTenantBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither given container layout parameters nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserMineScanSwitchTenantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout parameters only; the addView below attaches the root,
    // and attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.dialog_user_mine_scan_switch_tenant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserMineScanSwitchTenantBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // The cancel button is looked up before confirm, so a layout missing both reports
    // user_scan_switch_cancel.
    missingId: {
      id = R.id.user_scan_switch_cancel;
      Button userScanSwitchCancel = ViewBindings.findChildViewById(rootView, id);
      if (userScanSwitchCancel == null) {
        break missingId;
      }

      id = R.id.user_scan_switch_confirm;
      Button userScanSwitchConfirm = ViewBindings.findChildViewById(rootView, id);
      if (userScanSwitchConfirm == null) {
        break missingId;
      }

      id = R.id.user_scan_switch_content;
      TextView userScanSwitchContent = ViewBindings.findChildViewById(rootView, id);
      if (userScanSwitchContent == null) {
        break missingId;
      }

      id = R.id.user_scan_switch_title;
      TextView userScanSwitchTitle = ViewBindings.findChildViewById(rootView, id);
      if (userScanSwitchTitle == null) {
        break missingId;
      }

      return new DialogUserMineScanSwitchTenantBinding((LinearLayout) rootView,
          userScanSwitchCancel, userScanSwitchConfirm, userScanSwitchContent, userScanSwitchTitle);
    }
    // id is the lookup that broke out of the block, turned into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
