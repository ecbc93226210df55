/*
 * Binds the weighing screen layout: a LinearLayout root with a start-weigh button, a measure
 * frame, three included cards wrapped in their own bindings, voice and waiting images, a voice
 * container, a toolbar and three status text views. inflate builds the tree unattached, optionally
 * adds it to a parent, then calls bind. bind resolves twelve ids in a fixed order, creating each
 * card's nested binding immediately after finding its view. It returns a binding only if every
 * view exists; otherwise it throws an exception naming the first missing id.
 */
package com.brivelix.iot.scale.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.iot.scale.impl.R;

public final class IotScaleActMeasureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnStartWeigh;

  /**
   * A plain FrameLayout, unlike the three card fields below, which are bindings for included
   * layouts.
   */
  @NonNull
  public final FrameLayout cardMeasure;

  /**
   * The history, other-settings and recent cards each use a different binding type, so their inner
   * widgets are reached through these fields.
   */
  @NonNull
  public final IotScaleLayoutMeasureHistoryCardBinding cardMeasureHistory;

  @NonNull
  public final IotScaleLayoutMeasureOtherCardBinding cardOtherSettings;

  @NonNull
  public final IotScaleLayoutMeasureRecentCardBinding cardRecentMeasure;

  @NonNull
  public final ImageView ivVoice;

  @NonNull
  public final ImageView ivWaitHero;

  @NonNull
  public final LinearLayout layoutVoice;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvStatusSubtitle;

  @NonNull
  public final TextView tvStatusTitle;

  @NonNull
  public final TextView tvVoiceState;

  private IotScaleActMeasureBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnStartWeigh, @NonNull FrameLayout cardMeasure,
      @NonNull IotScaleLayoutMeasureHistoryCardBinding cardMeasureHistory,
      @NonNull IotScaleLayoutMeasureOtherCardBinding cardOtherSettings,
      @NonNull IotScaleLayoutMeasureRecentCardBinding cardRecentMeasure, @NonNull ImageView ivVoice,
      @NonNull ImageView ivWaitHero, @NonNull LinearLayout layoutVoice, @NonNull Toolbar toolbar,
      @NonNull TextView tvStatusSubtitle, @NonNull TextView tvStatusTitle,
      @NonNull TextView tvVoiceState) {
    this.rootView = rootView;
    this.btnStartWeigh = btnStartWeigh;
    this.cardMeasure = cardMeasure;
    this.cardMeasureHistory = cardMeasureHistory;
    this.cardOtherSettings = cardOtherSettings;
    this.cardRecentMeasure = cardRecentMeasure;
    this.ivVoice = ivVoice;
    this.ivWaitHero = ivWaitHero;
    this.layoutVoice = layoutVoice;
    this.toolbar = toolbar;
    this.tvStatusSubtitle = tvStatusSubtitle;
    this.tvStatusTitle = tvStatusTitle;
    this.tvVoiceState = tvVoiceState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The one-argument form passes a null parent and false, so the root gets no parent-derived
   * layout params and stays unattached.
   */
  @NonNull
  public static IotScaleActMeasureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IotScaleActMeasureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view as the layout root rather than parent, which the
    // LinearLayout cast in bind depends on; attachToParent true requires a non-null parent or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.iot_scale_act_measure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IotScaleActMeasureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so a break reports the failing view. For example, with iv_voice
    // absent, the button, frame and three cards resolve, their nested bindings are built and then
    // discarded, and the message names iv_voice via getResourceName.
    missingId: {
      id = R.id.btn_start_weigh;
      TextView btnStartWeigh = ViewBindings.findChildViewById(rootView, id);
      if (btnStartWeigh == null) {
        break missingId;
      }

      id = R.id.card_measure;
      FrameLayout cardMeasure = ViewBindings.findChildViewById(rootView, id);
      if (cardMeasure == null) {
        break missingId;
      }

      id = R.id.card_measure_history;
      View cardMeasureHistory = ViewBindings.findChildViewById(rootView, id);
      if (cardMeasureHistory == null) {
        break missingId;
      }
      // Each card's nested bind runs before the next id is looked up, so its own required views
      // are checked at this point in the sequence. An exception from inside that call propagates
      // directly rather than through the missing-id message below.
      IotScaleLayoutMeasureHistoryCardBinding binding_cardMeasureHistory = IotScaleLayoutMeasureHistoryCardBinding.bind(cardMeasureHistory);

      id = R.id.card_other_settings;
      View cardOtherSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardOtherSettings == null) {
        break missingId;
      }
      IotScaleLayoutMeasureOtherCardBinding binding_cardOtherSettings = IotScaleLayoutMeasureOtherCardBinding.bind(cardOtherSettings);

      id = R.id.card_recent_measure;
      View cardRecentMeasure = ViewBindings.findChildViewById(rootView, id);
      if (cardRecentMeasure == null) {
        break missingId;
      }
      IotScaleLayoutMeasureRecentCardBinding binding_cardRecentMeasure = IotScaleLayoutMeasureRecentCardBinding.bind(cardRecentMeasure);

      id = R.id.iv_voice;
      ImageView ivVoice = ViewBindings.findChildViewById(rootView, id);
      if (ivVoice == null) {
        break missingId;
      }

      id = R.id.iv_wait_hero;
      ImageView ivWaitHero = ViewBindings.findChildViewById(rootView, id);
      if (ivWaitHero == null) {
        break missingId;
      }

      id = R.id.layout_voice;
      LinearLayout layoutVoice = ViewBindings.findChildViewById(rootView, id);
      if (layoutVoice == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_status_subtitle;
      TextView tvStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_status_title;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      id = R.id.tv_voice_state;
      TextView tvVoiceState = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceState == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast runs only once all twelve lookups and the three
      // nested binds have completed.
      return new IotScaleActMeasureBinding((LinearLayout) rootView, btnStartWeigh, cardMeasure,
          binding_cardMeasureHistory, binding_cardOtherSettings, binding_cardRecentMeasure, ivVoice,
          ivWaitHero, layoutVoice, toolbar, tvStatusSubtitle, tvStatusTitle, tvVoiceState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
