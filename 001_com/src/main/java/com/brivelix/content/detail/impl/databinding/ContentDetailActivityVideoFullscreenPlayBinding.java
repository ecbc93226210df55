/*
 * Binds the fullscreen video play layout to typed view references, so callers reach each child
 * without repeated lookups. Control enters through either inflate overload, which inflates
 * R.layout.content_detail_activity_video_fullscreen_play and hands the root to bind. bind can also
 * be called directly on a view inflated elsewhere. bind looks up every required child by id and
 * throws at the first one absent, naming it. Otherwise it passes all references to the private
 * constructor, and the object then only holds final fields, so it never looks views up again.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;

/**
 * Implements ViewBinding so generic code can take the root through getRoot. Every public field is
 * final and non-null, since an instance exists only after bind has found each view.
 */
public final class ContentDetailActivityVideoFullscreenPlayBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. It is the same object as
   * contentDetailFullscreenRoot, because bind casts the root instead of looking up a child for
   * that field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton contentDetailFullscreenBack;

  @NonNull
  public final LinearLayout contentDetailFullscreenBottomPanel;

  @NonNull
  public final LinearLayout contentDetailFullscreenComment;

  @NonNull
  public final TextView contentDetailFullscreenCommentCount;

  @NonNull
  public final ImageView contentDetailFullscreenCommentIcon;

  @NonNull
  public final LinearLayout contentDetailFullscreenFavorite;

  @NonNull
  public final TextView contentDetailFullscreenFavoriteCount;

  @NonNull
  public final ImageView contentDetailFullscreenFavoriteIcon;

  @NonNull
  public final LinearLayout contentDetailFullscreenInteractionBar;

  @NonNull
  public final LinearLayout contentDetailFullscreenLike;

  @NonNull
  public final TextView contentDetailFullscreenLikeCount;

  @NonNull
  public final ImageView contentDetailFullscreenLikeIcon;

  /**
   * This class sets neither an adapter nor a layout manager on the list; any such setup happens in
   * the caller or in the layout itself.
   */
  @NonNull
  public final RecyclerView contentDetailFullscreenLiveComments;

  @NonNull
  public final ProgressBar contentDetailFullscreenLoading;

  @NonNull
  public final LinearLayout contentDetailFullscreenOverlay;

  @NonNull
  public final ImageButton contentDetailFullscreenPlayAction;

  @NonNull
  public final LinearLayout contentDetailFullscreenPlayPanel;

  @NonNull
  public final TextView contentDetailFullscreenPlayPanelTime;

  @NonNull
  public final SeekBar contentDetailFullscreenProgress;

  @NonNull
  public final FrameLayout contentDetailFullscreenQuickCommentPanel;

  /**
   * Not found by id like the others: bind assigns the root view itself, so this field and rootView
   * always refer to one FrameLayout.
   */
  @NonNull
  public final FrameLayout contentDetailFullscreenRoot;

  @NonNull
  public final SurfaceView contentDetailFullscreenSurface;

  @NonNull
  public final TextView contentDetailFullscreenTime;

  @NonNull
  public final TextView contentDetailFullscreenTitle;

  @NonNull
  public final LinearLayout contentDetailFullscreenTopBar;

  /**
   * Typed as plain View, so the lookup accepts whatever view class the layout declares for this
   * id. Only View methods are available on it without a cast.
   */
  @NonNull
  public final View contentDetailFullscreenTouchLayer;

  /**
   * Private so that only bind can build an instance, which keeps the non-null annotations true:
   * bind reaches this call only after every lookup returned a view.
   */
  private ContentDetailActivityVideoFullscreenPlayBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton contentDetailFullscreenBack,
      @NonNull LinearLayout contentDetailFullscreenBottomPanel,
      @NonNull LinearLayout contentDetailFullscreenComment,
      @NonNull TextView contentDetailFullscreenCommentCount,
      @NonNull ImageView contentDetailFullscreenCommentIcon,
      @NonNull LinearLayout contentDetailFullscreenFavorite,
      @NonNull TextView contentDetailFullscreenFavoriteCount,
      @NonNull ImageView contentDetailFullscreenFavoriteIcon,
      @NonNull LinearLayout contentDetailFullscreenInteractionBar,
      @NonNull LinearLayout contentDetailFullscreenLike,
      @NonNull TextView contentDetailFullscreenLikeCount,
      @NonNull ImageView contentDetailFullscreenLikeIcon,
      @NonNull RecyclerView contentDetailFullscreenLiveComments,
      @NonNull ProgressBar contentDetailFullscreenLoading,
      @NonNull LinearLayout contentDetailFullscreenOverlay,
      @NonNull ImageButton contentDetailFullscreenPlayAction,
      @NonNull LinearLayout contentDetailFullscreenPlayPanel,
      @NonNull TextView contentDetailFullscreenPlayPanelTime,
      @NonNull SeekBar contentDetailFullscreenProgress,
      @NonNull FrameLayout contentDetailFullscreenQuickCommentPanel,
      @NonNull FrameLayout contentDetailFullscreenRoot,
      @NonNull SurfaceView contentDetailFullscreenSurface,
      @NonNull TextView contentDetailFullscreenTime, @NonNull TextView contentDetailFullscreenTitle,
      @NonNull LinearLayout contentDetailFullscreenTopBar,
      @NonNull View contentDetailFullscreenTouchLayer) {
    // Plain reference assignments: the binding and the view hierarchy share the same view objects,
    // so changes made through a field show on screen directly.
    this.rootView = rootView;
    this.contentDetailFullscreenBack = contentDetailFullscreenBack;
    this.contentDetailFullscreenBottomPanel = contentDetailFullscreenBottomPanel;
    this.contentDetailFullscreenComment = contentDetailFullscreenComment;
    this.contentDetailFullscreenCommentCount = contentDetailFullscreenCommentCount;
    this.contentDetailFullscreenCommentIcon = contentDetailFullscreenCommentIcon;
    this.contentDetailFullscreenFavorite = contentDetailFullscreenFavorite;
    this.contentDetailFullscreenFavoriteCount = contentDetailFullscreenFavoriteCount;
    this.contentDetailFullscreenFavoriteIcon = contentDetailFullscreenFavoriteIcon;
    this.contentDetailFullscreenInteractionBar = contentDetailFullscreenInteractionBar;
    this.contentDetailFullscreenLike = contentDetailFullscreenLike;
    this.contentDetailFullscreenLikeCount = contentDetailFullscreenLikeCount;
    this.contentDetailFullscreenLikeIcon = contentDetailFullscreenLikeIcon;
    this.contentDetailFullscreenLiveComments = contentDetailFullscreenLiveComments;
    this.contentDetailFullscreenLoading = contentDetailFullscreenLoading;
    this.contentDetailFullscreenOverlay = contentDetailFullscreenOverlay;
    this.contentDetailFullscreenPlayAction = contentDetailFullscreenPlayAction;
    this.contentDetailFullscreenPlayPanel = contentDetailFullscreenPlayPanel;
    this.contentDetailFullscreenPlayPanelTime = contentDetailFullscreenPlayPanelTime;
    this.contentDetailFullscreenProgress = contentDetailFullscreenProgress;
    this.contentDetailFullscreenQuickCommentPanel = contentDetailFullscreenQuickCommentPanel;
    this.contentDetailFullscreenRoot = contentDetailFullscreenRoot;
    this.contentDetailFullscreenSurface = contentDetailFullscreenSurface;
    this.contentDetailFullscreenTime = contentDetailFullscreenTime;
    this.contentDetailFullscreenTitle = contentDetailFullscreenTitle;
    this.contentDetailFullscreenTopBar = contentDetailFullscreenTopBar;
    this.contentDetailFullscreenTouchLayer = contentDetailFullscreenTouchLayer;
  }

  /**
   * The covariant FrameLayout return type saves callers a cast when they need the root as a
   * ViewGroup.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the reference set at construction, so repeated calls give the same view.
    return rootView;
  }

  /**
   * Convenience overload for callers with no parent at hand.
   */
  @NonNull
  public static ContentDetailActivityVideoFullscreenPlayBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's XML layout params are not resolved against any container and
    // the view is returned detached.
    return inflate(inflater, null, false);
  }

  /**
   * The caller chooses whether the new root joins parent. Either way, parent is used for the
   * root's layout params whenever it is non-null.
   */
  @NonNull
  public static ContentDetailActivityVideoFullscreenPlayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attachToParent is true. The inflater still uses
    // parent to build the root's layout params but returns the layout root itself instead of
    // parent. Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.content_detail_activity_video_fullscreen_play, parent, false);
    // Precondition: parent must be non-null when attachToParent is true. Otherwise addView is
    // called on null and throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws while root is already a child of parent.
    return bind(root);
  }

  @NonNull
  public static ContentDetailActivityVideoFullscreenPlayBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error below can name it.
    int id;
    // The labeled block lets each failed lookup leave with a plain break. id always holds the id
    // that just failed, because it is assigned right before each findChildViewById.
    missingId: {
      id = R.id.content_detail_fullscreen_back;
      // findChildViewById searches the descendants of rootView, not rootView itself. Its generic
      // result is cast to the declared type, so a view of the wrong class under this id fails with
      // ClassCastException here instead of tripping the null check.
      ImageButton contentDetailFullscreenBack = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenBack == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are absent only the first in the
      // sequence is reported. With both bottom_panel and title missing, for example, the error
      // names bottom_panel.
      id = R.id.content_detail_fullscreen_bottom_panel;
      LinearLayout contentDetailFullscreenBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenBottomPanel == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_comment;
      LinearLayout contentDetailFullscreenComment = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenComment == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_comment_count;
      TextView contentDetailFullscreenCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenCommentCount == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_comment_icon;
      ImageView contentDetailFullscreenCommentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenCommentIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_favorite;
      LinearLayout contentDetailFullscreenFavorite = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenFavorite == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_favorite_count;
      TextView contentDetailFullscreenFavoriteCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenFavoriteCount == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_favorite_icon;
      ImageView contentDetailFullscreenFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_interaction_bar;
      LinearLayout contentDetailFullscreenInteractionBar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenInteractionBar == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_like;
      LinearLayout contentDetailFullscreenLike = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenLike == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_like_count;
      TextView contentDetailFullscreenLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenLikeCount == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_like_icon;
      ImageView contentDetailFullscreenLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenLikeIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_live_comments;
      RecyclerView contentDetailFullscreenLiveComments = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenLiveComments == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_loading;
      ProgressBar contentDetailFullscreenLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenLoading == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_overlay;
      LinearLayout contentDetailFullscreenOverlay = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenOverlay == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_play_action;
      ImageButton contentDetailFullscreenPlayAction = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenPlayAction == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_play_panel;
      LinearLayout contentDetailFullscreenPlayPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenPlayPanel == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_play_panel_time;
      TextView contentDetailFullscreenPlayPanelTime = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenPlayPanelTime == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_progress;
      SeekBar contentDetailFullscreenProgress = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenProgress == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_quick_comment_panel;
      FrameLayout contentDetailFullscreenQuickCommentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenQuickCommentPanel == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the inflated root is not a FrameLayout. Because it
      // sits between lookups, that failure only surfaces once every earlier child has been found.
      FrameLayout contentDetailFullscreenRoot = (FrameLayout) rootView;

      id = R.id.content_detail_fullscreen_surface;
      SurfaceView contentDetailFullscreenSurface = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenSurface == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_time;
      TextView contentDetailFullscreenTime = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenTime == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_title;
      TextView contentDetailFullscreenTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenTitle == null) {
        break missingId;
      }

      id = R.id.content_detail_fullscreen_top_bar;
      LinearLayout contentDetailFullscreenTopBar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenTopBar == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means every id resolved.
      id = R.id.content_detail_fullscreen_touch_layer;
      View contentDetailFullscreenTouchLayer = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailFullscreenTouchLayer == null) {
        break missingId;
      }

      // Passes rootView as both the private root and contentDetailFullscreenRoot. Arguments must
      // stay in the constructor's exact order, since same-typed views, such as the many
      // LinearLayouts, could be swapped without a compile error.
      return new ContentDetailActivityVideoFullscreenPlayBinding((FrameLayout) rootView,
          contentDetailFullscreenBack, contentDetailFullscreenBottomPanel,
          contentDetailFullscreenComment, contentDetailFullscreenCommentCount,
          contentDetailFullscreenCommentIcon, contentDetailFullscreenFavorite,
          contentDetailFullscreenFavoriteCount, contentDetailFullscreenFavoriteIcon,
          contentDetailFullscreenInteractionBar, contentDetailFullscreenLike,
          contentDetailFullscreenLikeCount, contentDetailFullscreenLikeIcon,
          contentDetailFullscreenLiveComments, contentDetailFullscreenLoading,
          contentDetailFullscreenOverlay, contentDetailFullscreenPlayAction,
          contentDetailFullscreenPlayPanel, contentDetailFullscreenPlayPanelTime,
          contentDetailFullscreenProgress, contentDetailFullscreenQuickCommentPanel,
          contentDetailFullscreenRoot, contentDetailFullscreenSurface, contentDetailFullscreenTime,
          contentDetailFullscreenTitle, contentDetailFullscreenTopBar,
          contentDetailFullscreenTouchLayer);
    }
    // Reached only through a break. getResourceName turns the integer id into a package:type/entry
    // string. If bind stopped at comment_count, for example, the message ends with the app package
    // followed by :id/content_detail_fullscreen_comment_count.
    String missingId = rootView.getResources().getResourceName(id);
    // Signalled as a NullPointerException carrying the resource name, and it propagates unchanged
    // out of both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
