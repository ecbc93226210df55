/*
 * Binds the three text views of the font-setting item layout to typed fields, so callers do not
 * need to look the views up by id. A caller either inflates the layout through one of the two
 * inflate methods, which both end in bind, or passes an already inflated root straight to bind.
 * bind resolves every required child before the private constructor runs, so a returned instance
 * never holds a null view field.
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

public final class UserMineItemFontSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userFontCheck;

  @NonNull
  public final TextView userFontLabel;

  @NonNull
  public final TextView userFontPreview;

  private UserMineItemFontSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView userFontCheck, @NonNull TextView userFontLabel,
      @NonNull TextView userFontPreview) {
    this.rootView = rootView;
    this.userFontCheck = userFontCheck;
    this.userFontLabel = userFontLabel;
    this.userFontPreview = userFontPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This is the same object that bind received and cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static UserMineItemFontSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserMineItemFontSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's layout parameters, but attaching
    // is always left false and done by addView below. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.user_mine_item_font_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserMineItemFontSettingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.user_font_check;
      // findChildViewById searches the root's children and their descendants, so the id may sit at
      // any depth below the root.
      TextView userFontCheck = ViewBindings.findChildViewById(rootView, id);
      if (userFontCheck == null) {
        break missingId;
      }

      id = R.id.user_font_label;
      TextView userFontLabel = ViewBindings.findChildViewById(rootView, id);
      if (userFontLabel == null) {
        break missingId;
      }

      id = R.id.user_font_preview;
      TextView userFontPreview = ViewBindings.findChildViewById(rootView, id);
      if (userFontPreview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root element is not a LinearLayout.
      return new UserMineItemFontSettingBinding((LinearLayout) rootView, userFontCheck, userFontLabel,
          userFontPreview);
    }
    // id still holds the last id tried. If user_font_label is missing, the message names that id
    // and user_font_preview is never looked up. getResourceName turns the int into its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
