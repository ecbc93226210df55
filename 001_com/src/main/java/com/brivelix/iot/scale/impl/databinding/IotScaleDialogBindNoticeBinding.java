/*
 * Maps the bind-notice dialog layout onto public final fields: a FrameLayout root, a LinearLayout
 * sheet container, a title TextView and a confirm TextView. Both inflate overloads delegate to
 * bind, which builds the instance only when btn_confirm, sheet_container and tv_title are all
 * found, and otherwise throws a NullPointerException naming the first one missing.
 */
package com.brivelix.iot.scale.impl.databinding;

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

import com.brivelix.iot.scale.impl.R;

import org.jetbrains.annotations.Contract;

public final class IotScaleDialogBindNoticeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final LinearLayout sheetContainer;

  @NonNull
  public final TextView tvTitle;

  private IotScaleDialogBindNoticeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnConfirm, @NonNull LinearLayout sheetContainer,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.sheetContainer = sheetContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleDialogBindNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  @Contract("_, _, _ -> new")
  public static IotScaleDialogBindNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attachment happens by hand below, so a true
    // attachToParent requires a non-null parent.
    @NonNull View root = inflater.inflate(R.layout.iot_scale_dialog_bind_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleDialogBindNoticeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup; if sheet_container is absent, the break leaves id at
    // sheet_container and the message names it.
    missingId: {
      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.sheet_container;
      LinearLayout sheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (sheetContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new IotScaleDialogBindNoticeBinding((FrameLayout) rootView, btnConfirm,
          sheetContainer, tvTitle);
    }
    // Reached only through a break, so id always holds the first missing view here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
