/*
 * Maps the twenty views of the activity_user_mine_settings layout onto typed fields: sixteen
 * TextViews, an ImageButton, a LinearLayout, a ConstraintLayout and one plain View. inflate builds
 * the tree, attaches it to a parent only when asked, and passes the root to bind. bind checks each
 * ID in alphabetical order of its name and builds the instance through the private constructor
 * only once every view is found. The first ID that comes back null stops binding with a
 * NullPointerException naming it, and later IDs are not looked up.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

/**
 * Holds only references assigned once in the constructor; instances share no state and keep no
 * link to the inflater or parent.
 */
public final class ActivityUserMineSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userSettingsAbout;

  @NonNull
  public final TextView userSettingsAccountLogoff;

  /**
   * Typed as plain View, so bind accepts a view of any class under this ID.
   */
  @NonNull
  public final View userSettingsAccountLogoffDivider;

  @NonNull
  public final TextView userSettingsAdManager;

  @NonNull
  public final ImageButton userSettingsBack;

  @NonNull
  public final TextView userSettingsContact;

  @NonNull
  public final TextView userSettingsEncourage;

  @NonNull
  public final TextView userSettingsFontSize;

  @NonNull
  public final TextView userSettingsH5Debug;

  @NonNull
  public final TextView userSettingsH5Host;

  @NonNull
  public final TextView userSettingsLogout;

  @NonNull
  public final TextView userSettingsOfficialWeb;

  @NonNull
  public final TextView userSettingsPermission;

  @NonNull
  public final TextView userSettingsPrivacyCollect;

  @NonNull
  public final TextView userSettingsProxy;

  @NonNull
  public final TextView userSettingsRegisterTimeLabel;

  /**
   * The row and its label and value TextViews are three separate lookups from rootView; bind does
   * not check that the TextViews sit inside this row.
   */
  @NonNull
  public final LinearLayout userSettingsRegisterTimeRow;

  @NonNull
  public final TextView userSettingsRegisterTimeValue;

  @NonNull
  public final TextView userSettingsTitle;

  /**
   * Found by its own ID like the title and back button, so bind does not require those two to be
   * inside the toolbar.
   */
  @NonNull
  public final ConstraintLayout userSettingsToolbar;

  /**
   * Reached only from bind, after all twenty lookups succeed; it stores the arguments unchanged.
   */
  private ActivityUserMineSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView userSettingsAbout, @NonNull TextView userSettingsAccountLogoff,
      @NonNull View userSettingsAccountLogoffDivider, @NonNull TextView userSettingsAdManager,
      @NonNull ImageButton userSettingsBack, @NonNull TextView userSettingsContact,
      @NonNull TextView userSettingsEncourage, @NonNull TextView userSettingsFontSize,
      @NonNull TextView userSettingsH5Debug, @NonNull TextView userSettingsH5Host,
      @NonNull TextView userSettingsLogout, @NonNull TextView userSettingsOfficialWeb,
      @NonNull TextView userSettingsPermission, @NonNull TextView userSettingsPrivacyCollect,
      @NonNull TextView userSettingsProxy, @NonNull TextView userSettingsRegisterTimeLabel,
      @NonNull LinearLayout userSettingsRegisterTimeRow,
      @NonNull TextView userSettingsRegisterTimeValue, @NonNull TextView userSettingsTitle,
      @NonNull ConstraintLayout userSettingsToolbar) {
    this.rootView = rootView;
    this.userSettingsAbout = userSettingsAbout;
    this.userSettingsAccountLogoff = userSettingsAccountLogoff;
    this.userSettingsAccountLogoffDivider = userSettingsAccountLogoffDivider;
    this.userSettingsAdManager = userSettingsAdManager;
    this.userSettingsBack = userSettingsBack;
    this.userSettingsContact = userSettingsContact;
    this.userSettingsEncourage = userSettingsEncourage;
    this.userSettingsFontSize = userSettingsFontSize;
    this.userSettingsH5Debug = userSettingsH5Debug;
    this.userSettingsH5Host = userSettingsH5Host;
    this.userSettingsLogout = userSettingsLogout;
    this.userSettingsOfficialWeb = userSettingsOfficialWeb;
    this.userSettingsPermission = userSettingsPermission;
    this.userSettingsPrivacyCollect = userSettingsPrivacyCollect;
    this.userSettingsProxy = userSettingsProxy;
    this.userSettingsRegisterTimeLabel = userSettingsRegisterTimeLabel;
    this.userSettingsRegisterTimeRow = userSettingsRegisterTimeRow;
    this.userSettingsRegisterTimeValue = userSettingsRegisterTimeValue;
    this.userSettingsTitle = userSettingsTitle;
    this.userSettingsToolbar = userSettingsToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserMineSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root stays detached and receives no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout's own root, which bind
    // needs. A non-null parent only supplies layout params, and addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_user_mine_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineSettingsBinding bind(@NonNull View rootView) {
    // Tracks the ID under test; after a break it is the one the error message reports.
    int id;
    // Left either by the return at its end or by the first break; only a break reaches the
    // exception after it.
    missingId: {
      id = R.id.user_settings_about;
      // findChildViewById searches the views under rootView; a null here, as at every later step,
      // skips all remaining lookups.
      TextView userSettingsAbout = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsAbout == null) {
        break missingId;
      }

      id = R.id.user_settings_account_logoff;
      TextView userSettingsAccountLogoff = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsAccountLogoff == null) {
        break missingId;
      }

      id = R.id.user_settings_account_logoff_divider;
      View userSettingsAccountLogoffDivider = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsAccountLogoffDivider == null) {
        break missingId;
      }

      id = R.id.user_settings_ad_manager;
      TextView userSettingsAdManager = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsAdManager == null) {
        break missingId;
      }

      id = R.id.user_settings_back;
      // The lookup is generic, so a view with this ID that is not an ImageButton fails the
      // assignment with ClassCastException instead of reaching the missing-ID path.
      ImageButton userSettingsBack = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsBack == null) {
        break missingId;
      }

      id = R.id.user_settings_contact;
      TextView userSettingsContact = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsContact == null) {
        break missingId;
      }

      id = R.id.user_settings_encourage;
      TextView userSettingsEncourage = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsEncourage == null) {
        break missingId;
      }

      id = R.id.user_settings_font_size;
      TextView userSettingsFontSize = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsFontSize == null) {
        break missingId;
      }

      // Every ID in this block is required: bind has no optional view, so removing any of them
      // from the layout makes binding throw.
      id = R.id.user_settings_h5_debug;
      TextView userSettingsH5Debug = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsH5Debug == null) {
        break missingId;
      }

      id = R.id.user_settings_h5_host;
      TextView userSettingsH5Host = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsH5Host == null) {
        break missingId;
      }

      id = R.id.user_settings_logout;
      TextView userSettingsLogout = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsLogout == null) {
        break missingId;
      }

      id = R.id.user_settings_official_web;
      TextView userSettingsOfficialWeb = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsOfficialWeb == null) {
        break missingId;
      }

      // Because checks run in name order, with the permission and proxy views both absent the
      // break happens here and the message names the permission view.
      id = R.id.user_settings_permission;
      TextView userSettingsPermission = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsPermission == null) {
        break missingId;
      }

      id = R.id.user_settings_privacy_collect;
      TextView userSettingsPrivacyCollect = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsPrivacyCollect == null) {
        break missingId;
      }

      id = R.id.user_settings_proxy;
      TextView userSettingsProxy = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsProxy == null) {
        break missingId;
      }

      id = R.id.user_settings_register_time_label;
      TextView userSettingsRegisterTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsRegisterTimeLabel == null) {
        break missingId;
      }

      id = R.id.user_settings_register_time_row;
      LinearLayout userSettingsRegisterTimeRow = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsRegisterTimeRow == null) {
        break missingId;
      }

      id = R.id.user_settings_register_time_value;
      TextView userSettingsRegisterTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsRegisterTimeValue == null) {
        break missingId;
      }

      id = R.id.user_settings_title;
      TextView userSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsTitle == null) {
        break missingId;
      }

      id = R.id.user_settings_toolbar;
      ConstraintLayout userSettingsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (userSettingsToolbar == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout; another root class throws
      // ClassCastException even after every lookup has passed.
      return new ActivityUserMineSettingsBinding((LinearLayout) rootView, userSettingsAbout,
          userSettingsAccountLogoff, userSettingsAccountLogoffDivider, userSettingsAdManager,
          userSettingsBack, userSettingsContact, userSettingsEncourage, userSettingsFontSize,
          userSettingsH5Debug, userSettingsH5Host, userSettingsLogout, userSettingsOfficialWeb,
          userSettingsPermission, userSettingsPrivacyCollect, userSettingsProxy,
          userSettingsRegisterTimeLabel, userSettingsRegisterTimeRow, userSettingsRegisterTimeValue,
          userSettingsTitle, userSettingsToolbar);
    }
    // Yields package:type/entry, for example com.brivelix.user.impl:id/user_settings_proxy when that
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported only by this exception, never by a null return, so inflate and bind
    // either yield a full binding or throw.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
