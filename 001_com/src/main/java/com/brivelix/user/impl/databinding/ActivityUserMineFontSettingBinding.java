/*
 * Binds R.layout.activity_user_mine_font_setting: a back button, a save text and four rows, each
 * row wrapped in a UserMineItemFontSettingBinding built from its included view. inflate funnels
 * into bind, and bind finds every child before it calls the constructor, so an instance never
 * carries a missing view. Lookups run in a fixed order. The first one that fails ends binding with
 * an exception naming that id.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineFontSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton userFontBack;

  /**
   * One of four rows that share the same item binding type; each wraps a different included view,
   * so a row's widgets are reached through this object rather than by an id on the root.
   */
  @NonNull
  public final UserMineItemFontSettingBinding userFontExtraLarge;

  @NonNull
  public final UserMineItemFontSettingBinding userFontLarge;

  @NonNull
  public final UserMineItemFontSettingBinding userFontNormal;

  @NonNull
  public final TextView userFontSave;

  @NonNull
  public final UserMineItemFontSettingBinding userFontSmall;

  private ActivityUserMineFontSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton userFontBack, @NonNull UserMineItemFontSettingBinding userFontExtraLarge,
      @NonNull UserMineItemFontSettingBinding userFontLarge,
      @NonNull UserMineItemFontSettingBinding userFontNormal, @NonNull TextView userFontSave,
      @NonNull UserMineItemFontSettingBinding userFontSmall) {
    this.rootView = rootView;
    this.userFontBack = userFontBack;
    this.userFontExtraLarge = userFontExtraLarge;
    this.userFontLarge = userFontLarge;
    this.userFontNormal = userFontNormal;
    this.userFontSave = userFontSave;
    this.userFontSmall = userFontSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineFontSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a null parent this matches the one-argument form; with a parent, the root takes that
   * parent's layout parameters and is attached only when attachToParent is true.
   */
  @NonNull
  public static ActivityUserMineFontSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_user_mine_font_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineFontSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id tracks the lookup in progress, so the exception below can name whichever view was not
    // found first.
    missingId: {
      id = R.id.user_font_back;
      ImageButton userFontBack = ViewBindings.findChildViewById(rootView, id);
      if (userFontBack == null) {
        break missingId;
      }

      id = R.id.user_font_extra_large;
      // Found as a plain View because it is the root of an included layout, which is then handed
      // to the item binding's bind instead of being stored directly.
      View userFontExtraLarge = ViewBindings.findChildViewById(rootView, id);
      if (userFontExtraLarge == null) {
        break missingId;
      }
      // Any exception thrown by this nested bind leaves the method at once, before the remaining
      // ids are checked.
      UserMineItemFontSettingBinding binding_userFontExtraLarge = UserMineItemFontSettingBinding.bind(userFontExtraLarge);

      id = R.id.user_font_large;
      View userFontLarge = ViewBindings.findChildViewById(rootView, id);
      if (userFontLarge == null) {
        break missingId;
      }
      UserMineItemFontSettingBinding binding_userFontLarge = UserMineItemFontSettingBinding.bind(userFontLarge);

      id = R.id.user_font_normal;
      View userFontNormal = ViewBindings.findChildViewById(rootView, id);
      if (userFontNormal == null) {
        break missingId;
      }
      UserMineItemFontSettingBinding binding_userFontNormal = UserMineItemFontSettingBinding.bind(userFontNormal);

      id = R.id.user_font_save;
      TextView userFontSave = ViewBindings.findChildViewById(rootView, id);
      if (userFontSave == null) {
        break missingId;
      }

      id = R.id.user_font_small;
      View userFontSmall = ViewBindings.findChildViewById(rootView, id);
      if (userFontSmall == null) {
        break missingId;
      }
      UserMineItemFontSettingBinding binding_userFontSmall = UserMineItemFontSettingBinding.bind(userFontSmall);

      // The four row bindings are passed in, not the raw views, and the root cast requires a
      // LinearLayout.
      return new ActivityUserMineFontSettingBinding((LinearLayout) rootView, userFontBack,
          binding_userFontExtraLarge, binding_userFontLarge, binding_userFontNormal, userFontSave,
          binding_userFontSmall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
