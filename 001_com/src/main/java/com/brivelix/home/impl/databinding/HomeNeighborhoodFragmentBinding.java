/*
 * Binds the home neighborhood fragment layout to typed view references, so callers reach its
 * banner, checklist, live card, refresh layout and other views without doing their own lookups.
 * Both inflate overloads create the layout and hand its root to bind. bind finds every required
 * view by id and then either builds an instance through the private constructor or throws, naming
 * the first missing id. An instance only holds references taken once at bind time and keeps no
 * other state; the views stay in the hierarchy under the root.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout;
import com.youth.banner.Banner;

public final class HomeNeighborhoodFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot; bind casts the view it receives to
   * FrameLayout only after all lookups succeed, so a root of another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView assistant;

  @NonNull
  public final Banner banner;

  @NonNull
  public final LinearLayout calendar;

  @NonNull
  public final LinearLayout checklist;

  @NonNull
  public final TextView checklistItem1;

  @NonNull
  public final TextView checklistItem2;

  @NonNull
  public final TextView checklistItem3;

  @NonNull
  public final ProgressBar checklistProgress;

  @NonNull
  public final TextView checklistRemaining;

  @NonNull
  public final TextView checklistStatus;

  @NonNull
  public final TextView checklistTitle;

  @NonNull
  public final LinearLayout conversion;

  @NonNull
  public final TextView date;

  /**
   * The binding attaches no adapter to this RecyclerView, so it shows items only after the caller
   * sets one.
   */
  @NonNull
  public final RecyclerView kingKongs;

  @NonNull
  public final TextView liveAction;

  @NonNull
  public final LinearLayout liveBadge;

  @NonNull
  public final LinearLayout liveCard;

  @NonNull
  public final FrameLayout liveCardShadow;

  @NonNull
  public final ImageView liveCover;

  @NonNull
  public final FrameLayout liveCoverContainer;

  @NonNull
  public final TextView livePendingBadge;

  @NonNull
  public final TextView liveSubtitle;

  @NonNull
  public final TextView liveTitle;

  /**
   * The binding only stores this reference; any refresh or load callbacks are wired by the code
   * that uses the binding.
   */
  @NonNull
  public final KitRefreshLoadLayout refresh;

  @NonNull
  public final TextView retry;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way to get an instance, and each public field therefore holds a
   * non-null view found under the same root; the arguments are stored as given, with no further
   * checks.
   */
  private HomeNeighborhoodFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextView assistant,
      @NonNull Banner banner, @NonNull LinearLayout calendar, @NonNull LinearLayout checklist,
      @NonNull TextView checklistItem1, @NonNull TextView checklistItem2,
      @NonNull TextView checklistItem3, @NonNull ProgressBar checklistProgress,
      @NonNull TextView checklistRemaining, @NonNull TextView checklistStatus,
      @NonNull TextView checklistTitle, @NonNull LinearLayout conversion, @NonNull TextView date,
      @NonNull RecyclerView kingKongs, @NonNull TextView liveAction,
      @NonNull LinearLayout liveBadge, @NonNull LinearLayout liveCard,
      @NonNull FrameLayout liveCardShadow, @NonNull ImageView liveCover,
      @NonNull FrameLayout liveCoverContainer, @NonNull TextView livePendingBadge,
      @NonNull TextView liveSubtitle, @NonNull TextView liveTitle, @NonNull KitRefreshLoadLayout refresh,
      @NonNull TextView retry, @NonNull NestedScrollView scroll, @NonNull TextView title) {
    this.rootView = rootView;
    this.assistant = assistant;
    this.banner = banner;
    this.calendar = calendar;
    this.checklist = checklist;
    this.checklistItem1 = checklistItem1;
    this.checklistItem2 = checklistItem2;
    this.checklistItem3 = checklistItem3;
    this.checklistProgress = checklistProgress;
    this.checklistRemaining = checklistRemaining;
    this.checklistStatus = checklistStatus;
    this.checklistTitle = checklistTitle;
    this.conversion = conversion;
    this.date = date;
    this.kingKongs = kingKongs;
    this.liveAction = liveAction;
    this.liveBadge = liveBadge;
    this.liveCard = liveCard;
    this.liveCardShadow = liveCardShadow;
    this.liveCover = liveCover;
    this.liveCoverContainer = liveCoverContainer;
    this.livePendingBadge = livePendingBadge;
    this.liveSubtitle = liveSubtitle;
    this.liveTitle = liveTitle;
    this.refresh = refresh;
    this.retry = retry;
    this.scroll = scroll;
    this.title = title;
  }

  /**
   * Returns the same view bind received, which is what a caller places in its own hierarchy.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attachment, so the root stays detached and the caller must add
   * getRoot() to a container; with no parent, LayoutInflater does not turn the root's layout_
   * attributes into layout params.
   */
  @NonNull
  public static HomeNeighborhoodFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeNeighborhoodFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false even when attaching, because LayoutInflater would otherwise return
    // the parent instead of the new layout root, which bind needs; passing parent still lets the
    // inflater build layout params that match it.
    View root = inflater.inflate(R.layout.home_neighborhood_fragment, parent, false);
    // Attaching needs a non-null parent, since addView is called on it directly; a null parent
    // with attachToParent true raises NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Looks up all twenty-seven required views under rootView in field order; the first lookup that
   * finds nothing stops the search, so later ids are never searched.
   */
  @NonNull
  public static HomeNeighborhoodFragmentBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets one break from any lookup jump straight to the throw, and only the
    // path where every lookup succeeds reaches the return inside it; for example, if both banner
    // and date are absent, id holds R.id.banner when the block exits, so the message names banner.
    missingId: {
      id = R.id.assistant;
      // findChildViewById searches rootView's descendants and returns null when none has the id;
      // its result type is inferred from the variable, so a view with the right id but the wrong
      // class fails here with ClassCastException instead of the missing-view exception.
      TextView assistant = ViewBindings.findChildViewById(rootView, id);
      if (assistant == null) {
        break missingId;
      }

      id = R.id.banner;
      Banner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.calendar;
      LinearLayout calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.checklist;
      LinearLayout checklist = ViewBindings.findChildViewById(rootView, id);
      if (checklist == null) {
        break missingId;
      }

      id = R.id.checklist_item_1;
      TextView checklistItem1 = ViewBindings.findChildViewById(rootView, id);
      if (checklistItem1 == null) {
        break missingId;
      }

      id = R.id.checklist_item_2;
      TextView checklistItem2 = ViewBindings.findChildViewById(rootView, id);
      if (checklistItem2 == null) {
        break missingId;
      }

      id = R.id.checklist_item_3;
      TextView checklistItem3 = ViewBindings.findChildViewById(rootView, id);
      if (checklistItem3 == null) {
        break missingId;
      }

      id = R.id.checklist_progress;
      ProgressBar checklistProgress = ViewBindings.findChildViewById(rootView, id);
      if (checklistProgress == null) {
        break missingId;
      }

      id = R.id.checklist_remaining;
      TextView checklistRemaining = ViewBindings.findChildViewById(rootView, id);
      if (checklistRemaining == null) {
        break missingId;
      }

      id = R.id.checklist_status;
      TextView checklistStatus = ViewBindings.findChildViewById(rootView, id);
      if (checklistStatus == null) {
        break missingId;
      }

      id = R.id.checklist_title;
      TextView checklistTitle = ViewBindings.findChildViewById(rootView, id);
      if (checklistTitle == null) {
        break missingId;
      }

      id = R.id.conversion;
      LinearLayout conversion = ViewBindings.findChildViewById(rootView, id);
      if (conversion == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.king_kongs;
      RecyclerView kingKongs = ViewBindings.findChildViewById(rootView, id);
      if (kingKongs == null) {
        break missingId;
      }

      id = R.id.live_action;
      TextView liveAction = ViewBindings.findChildViewById(rootView, id);
      if (liveAction == null) {
        break missingId;
      }

      id = R.id.live_badge;
      LinearLayout liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.live_card;
      LinearLayout liveCard = ViewBindings.findChildViewById(rootView, id);
      if (liveCard == null) {
        break missingId;
      }

      id = R.id.live_card_shadow;
      FrameLayout liveCardShadow = ViewBindings.findChildViewById(rootView, id);
      if (liveCardShadow == null) {
        break missingId;
      }

      id = R.id.live_cover;
      ImageView liveCover = ViewBindings.findChildViewById(rootView, id);
      if (liveCover == null) {
        break missingId;
      }

      id = R.id.live_cover_container;
      FrameLayout liveCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveCoverContainer == null) {
        break missingId;
      }

      id = R.id.live_pending_badge;
      TextView livePendingBadge = ViewBindings.findChildViewById(rootView, id);
      if (livePendingBadge == null) {
        break missingId;
      }

      id = R.id.live_subtitle;
      TextView liveSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (liveSubtitle == null) {
        break missingId;
      }

      id = R.id.live_title;
      TextView liveTitle = ViewBindings.findChildViewById(rootView, id);
      if (liveTitle == null) {
        break missingId;
      }

      id = R.id.refresh;
      KitRefreshLoadLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.retry;
      TextView retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the FrameLayout cast of rootView happens
      // here, after all searches.
      return new HomeNeighborhoodFragmentBinding((FrameLayout) rootView, assistant, banner,
          calendar, checklist, checklistItem1, checklistItem2, checklistItem3, checklistProgress,
          checklistRemaining, checklistStatus, checklistTitle, conversion, date, kingKongs,
          liveAction, liveBadge, liveCard, liveCardShadow, liveCover, liveCoverContainer,
          livePendingBadge, liveSubtitle, liveTitle, refresh, retry, scroll, title);
    }
    // getResourceName turns the numeric id into its full package:id/entry name so the message can
    // be read, and it throws Resources.NotFoundException if the id is unknown to those resources.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no try block; a layout that lacks only
    // the retry view ends here with a message ending in id/retry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
