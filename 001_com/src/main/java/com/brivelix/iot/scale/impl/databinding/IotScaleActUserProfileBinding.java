/*
 * Maps the user-profile screen layout onto fifteen public final fields. They cover a
 * ScaleBirthYearWheelView, a ScaleHeightRulerView and its value text, a save TextView, a Toolbar,
 * and a matching set of views for each of the male and female choices: a container, an avatar, a
 * check image, a label and a ring view. Both inflate overloads end in bind, which checks all
 * fifteen ids in a fixed order before calling the private constructor, and throws a
 * NullPointerException naming the first id that is missing.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;
import com.brivelix.iot.scale.impl.ui.widget.ScaleBirthYearWheelView;
import com.brivelix.iot.scale.impl.ui.widget.ScaleHeightRulerView;

import org.jetbrains.annotations.Contract;

public final class IotScaleActUserProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScaleBirthYearWheelView birthYearWheel;

  /**
   * A LinearLayout rather than a Button, so click handling attaches to this container.
   */
  @NonNull
  public final LinearLayout btnFemale;

  @NonNull
  public final LinearLayout btnMale;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final ScaleHeightRulerView heightRuler;

  @NonNull
  public final ImageView ivFemaleAvatar;

  @NonNull
  public final ImageView ivFemaleCheck;

  @NonNull
  public final ImageView ivMaleAvatar;

  @NonNull
  public final ImageView ivMaleCheck;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvFemaleLabel;

  @NonNull
  public final TextView tvHeightValue;

  @NonNull
  public final TextView tvMaleLabel;

  /**
   * Declared as plain View, so bind accepts a view of any class under view_female_ring.
   */
  @NonNull
  public final View viewFemaleRing;

  /**
   * Declared as plain View like viewFemaleRing, so any view class under view_male_ring is
   * accepted.
   */
  @NonNull
  public final View viewMaleRing;

  private IotScaleActUserProfileBinding(@NonNull LinearLayout rootView,
      @NonNull ScaleBirthYearWheelView birthYearWheel, @NonNull LinearLayout btnFemale,
      @NonNull LinearLayout btnMale, @NonNull TextView btnSave,
      @NonNull ScaleHeightRulerView heightRuler, @NonNull ImageView ivFemaleAvatar,
      @NonNull ImageView ivFemaleCheck, @NonNull ImageView ivMaleAvatar,
      @NonNull ImageView ivMaleCheck, @NonNull Toolbar toolbar, @NonNull TextView tvFemaleLabel,
      @NonNull TextView tvHeightValue, @NonNull TextView tvMaleLabel,
      @NonNull View viewFemaleRing, @NonNull View viewMaleRing) {
    // Only bind reaches this private constructor, and only after every lookup succeeds, so none of
    // these fields is null.
    this.rootView = rootView;
    this.birthYearWheel = birthYearWheel;
    this.btnFemale = btnFemale;
    this.btnMale = btnMale;
    this.btnSave = btnSave;
    this.heightRuler = heightRuler;
    this.ivFemaleAvatar = ivFemaleAvatar;
    this.ivFemaleCheck = ivFemaleCheck;
    this.ivMaleAvatar = ivMaleAvatar;
    this.ivMaleCheck = ivMaleCheck;
    this.toolbar = toolbar;
    this.tvFemaleLabel = tvFemaleLabel;
    this.tvHeightValue = tvHeightValue;
    this.tvMaleLabel = tvMaleLabel;
    this.viewFemaleRing = viewFemaleRing;
    this.viewMaleRing = viewMaleRing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @Contract("_, _, _ -> new")
  public static IotScaleActUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached by hand below, so a true attachToParent requires a non-null parent.
    @NonNull View root = inflater.inflate(R.layout.iot_scale_act_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Contract("_ -> new")
  public static IotScaleActUserProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow the alphabetical order of the ids, from birth_year_wheel to view_male_ring.
    // If, say, btn_save and height_ruler are both missing, the break happens at btn_save and only
    // btn_save appears in the message.
    missingId: {
      id = R.id.birth_year_wheel;
      // findChildViewById is generic, so each result is cast by the assignment. A view of another
      // class under the id throws ClassCastException instead of taking the missing-id path.
      ScaleBirthYearWheelView birthYearWheel = ViewBindings.findChildViewById(rootView, id);
      if (birthYearWheel == null) {
        break missingId;
      }

      id = R.id.btn_female;
      LinearLayout btnFemale = ViewBindings.findChildViewById(rootView, id);
      if (btnFemale == null) {
        break missingId;
      }

      id = R.id.btn_male;
      LinearLayout btnMale = ViewBindings.findChildViewById(rootView, id);
      if (btnMale == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.height_ruler;
      ScaleHeightRulerView heightRuler = ViewBindings.findChildViewById(rootView, id);
      if (heightRuler == null) {
        break missingId;
      }

      id = R.id.iv_female_avatar;
      ImageView ivFemaleAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivFemaleAvatar == null) {
        break missingId;
      }

      id = R.id.iv_female_check;
      ImageView ivFemaleCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivFemaleCheck == null) {
        break missingId;
      }

      id = R.id.iv_male_avatar;
      ImageView ivMaleAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivMaleAvatar == null) {
        break missingId;
      }

      id = R.id.iv_male_check;
      ImageView ivMaleCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivMaleCheck == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_female_label;
      TextView tvFemaleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFemaleLabel == null) {
        break missingId;
      }

      id = R.id.tv_height_value;
      TextView tvHeightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHeightValue == null) {
        break missingId;
      }

      id = R.id.tv_male_label;
      TextView tvMaleLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMaleLabel == null) {
        break missingId;
      }

      id = R.id.view_female_ring;
      View viewFemaleRing = ViewBindings.findChildViewById(rootView, id);
      if (viewFemaleRing == null) {
        break missingId;
      }

      id = R.id.view_male_ring;
      View viewMaleRing = ViewBindings.findChildViewById(rootView, id);
      if (viewMaleRing == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new IotScaleActUserProfileBinding((LinearLayout) rootView, birthYearWheel, btnFemale,
          btnMale, btnSave, heightRuler, ivFemaleAvatar, ivFemaleCheck, ivMaleAvatar, ivMaleCheck,
          toolbar, tvFemaleLabel, tvHeightValue, tvMaleLabel, viewFemaleRing, viewMaleRing);
    }
    // Reached only by a break, with id holding the first missing view, whose full resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
