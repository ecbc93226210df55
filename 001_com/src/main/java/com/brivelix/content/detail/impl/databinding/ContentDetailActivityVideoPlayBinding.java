/*
 * Binds the video playback screen's layout to typed view references. inflate turns
 * R.layout.content_detail_activity_video_play into a view tree. bind looks up each required child
 * by its R.id and checks that it is present. The private constructor then stores the results in
 * public final fields that callers read afterwards. Both inflate overloads end in bind, so a
 * binding from either has passed the same checks. A layout that lacks any required ID makes bind
 * throw rather than return a partly filled binding.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.brivelix.common.ui.view.CommonStatusBarSpacerView;
import com.brivelix.content.detail.impl.R;

public final class ContentDetailActivityVideoPlayBinding implements ViewBinding {
  /**
   * Holds the same view object as contentDetailVideoRoot, since bind passes the cast root for
   * both; it is kept private and handed out only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field here, this one is final and set once by the private constructor from a
   * lookup that bind has already checked for null, so readers need no null checks. The declared
   * type must match the view class in the layout, because bind's assignment to a typed local is
   * where a mismatch surfaces as a ClassCastException.
   */
  @NonNull
  public final ImageButton contentDetailVideoBack;

  @NonNull
  public final LinearLayout contentDetailVideoBottomPanel;

  @NonNull
  public final ImageView contentDetailVideoCollectionArrow;

  @NonNull
  public final LinearLayout contentDetailVideoCollectionEntry;

  @NonNull
  public final ImageView contentDetailVideoCollectionIcon;

  @NonNull
  public final TextView contentDetailVideoCollectionIndex;

  @NonNull
  public final TextView contentDetailVideoCollectionTitle;

  @NonNull
  public final LinearLayout contentDetailVideoComment;

  @NonNull
  public final TextView contentDetailVideoCommentCount;

  @NonNull
  public final ImageView contentDetailVideoCommentIcon;

  @NonNull
  public final TextView contentDetailVideoCurrentTime;

  @NonNull
  public final TextView contentDetailVideoDurationTime;

  @NonNull
  public final TextView contentDetailVideoError;

  @NonNull
  public final LinearLayout contentDetailVideoFavorite;

  @NonNull
  public final TextView contentDetailVideoFavoriteCount;

  @NonNull
  public final ImageView contentDetailVideoFavoriteIcon;

  @NonNull
  public final ImageButton contentDetailVideoFullscreen;

  @NonNull
  public final LinearLayout contentDetailVideoInteractionBar;

  @NonNull
  public final LinearLayout contentDetailVideoLike;

  @NonNull
  public final TextView contentDetailVideoLikeCount;

  @NonNull
  public final ImageView contentDetailVideoLikeIcon;

  @NonNull
  public final RecyclerView contentDetailVideoLiveComments;

  @NonNull
  public final ProgressBar contentDetailVideoLoading;

  @NonNull
  public final TextView contentDetailVideoMeta;

  @NonNull
  public final ViewPager2 contentDetailVideoPager;

  @NonNull
  public final ImageButton contentDetailVideoPlayAction;

  @NonNull
  public final LinearLayout contentDetailVideoPlayPanel;

  @NonNull
  public final TextView contentDetailVideoPlayPanelTime;

  @NonNull
  public final SeekBar contentDetailVideoProgress;

  @NonNull
  public final LinearLayout contentDetailVideoProgressRow;

  @NonNull
  public final TextView contentDetailVideoQuality;

  /**
   * Not found by ID: bind fills it with the root view itself, so it is the same object getRoot
   * returns. Once the earlier lookups succeed, bind fails with ClassCastException if the layout's
   * root element is not a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout contentDetailVideoRoot;

  /**
   * Typed as CommonStatusBarSpacerView from the common UI package. The lookup in bind casts to
   * this type, so the view under content_detail_video_status_bar_spacer must be that class or a
   * subclass.
   */
  @NonNull
  public final CommonStatusBarSpacerView contentDetailVideoStatusBarSpacer;

  @NonNull
  public final TextView contentDetailVideoTitle;

  @NonNull
  public final LinearLayout contentDetailVideoTopBar;

  /**
   * Private, so bind is the only way to build an instance, and every instance holds non-null
   * views. Many parameters share a type, so swapping two TextView or LinearLayout arguments here
   * or at the call in bind still compiles but binds the wrong views.
   */
  private ContentDetailActivityVideoPlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton contentDetailVideoBack,
      @NonNull LinearLayout contentDetailVideoBottomPanel,
      @NonNull ImageView contentDetailVideoCollectionArrow,
      @NonNull LinearLayout contentDetailVideoCollectionEntry,
      @NonNull ImageView contentDetailVideoCollectionIcon,
      @NonNull TextView contentDetailVideoCollectionIndex,
      @NonNull TextView contentDetailVideoCollectionTitle,
      @NonNull LinearLayout contentDetailVideoComment,
      @NonNull TextView contentDetailVideoCommentCount,
      @NonNull ImageView contentDetailVideoCommentIcon,
      @NonNull TextView contentDetailVideoCurrentTime,
      @NonNull TextView contentDetailVideoDurationTime,
      @NonNull TextView contentDetailVideoError,
      @NonNull LinearLayout contentDetailVideoFavorite,
      @NonNull TextView contentDetailVideoFavoriteCount,
      @NonNull ImageView contentDetailVideoFavoriteIcon,
      @NonNull ImageButton contentDetailVideoFullscreen,
      @NonNull LinearLayout contentDetailVideoInteractionBar,
      @NonNull LinearLayout contentDetailVideoLike, @NonNull TextView contentDetailVideoLikeCount,
      @NonNull ImageView contentDetailVideoLikeIcon,
      @NonNull RecyclerView contentDetailVideoLiveComments,
      @NonNull ProgressBar contentDetailVideoLoading, @NonNull TextView contentDetailVideoMeta,
      @NonNull ViewPager2 contentDetailVideoPager,
      @NonNull ImageButton contentDetailVideoPlayAction,
      @NonNull LinearLayout contentDetailVideoPlayPanel,
      @NonNull TextView contentDetailVideoPlayPanelTime,
      @NonNull SeekBar contentDetailVideoProgress,
      @NonNull LinearLayout contentDetailVideoProgressRow,
      @NonNull TextView contentDetailVideoQuality, @NonNull ConstraintLayout contentDetailVideoRoot,
      @NonNull CommonStatusBarSpacerView contentDetailVideoStatusBarSpacer,
      @NonNull TextView contentDetailVideoTitle,
      @NonNull LinearLayout contentDetailVideoTopBar) {
    this.rootView = rootView;
    this.contentDetailVideoBack = contentDetailVideoBack;
    this.contentDetailVideoBottomPanel = contentDetailVideoBottomPanel;
    this.contentDetailVideoCollectionArrow = contentDetailVideoCollectionArrow;
    this.contentDetailVideoCollectionEntry = contentDetailVideoCollectionEntry;
    this.contentDetailVideoCollectionIcon = contentDetailVideoCollectionIcon;
    this.contentDetailVideoCollectionIndex = contentDetailVideoCollectionIndex;
    this.contentDetailVideoCollectionTitle = contentDetailVideoCollectionTitle;
    this.contentDetailVideoComment = contentDetailVideoComment;
    this.contentDetailVideoCommentCount = contentDetailVideoCommentCount;
    this.contentDetailVideoCommentIcon = contentDetailVideoCommentIcon;
    this.contentDetailVideoCurrentTime = contentDetailVideoCurrentTime;
    this.contentDetailVideoDurationTime = contentDetailVideoDurationTime;
    this.contentDetailVideoError = contentDetailVideoError;
    this.contentDetailVideoFavorite = contentDetailVideoFavorite;
    this.contentDetailVideoFavoriteCount = contentDetailVideoFavoriteCount;
    this.contentDetailVideoFavoriteIcon = contentDetailVideoFavoriteIcon;
    this.contentDetailVideoFullscreen = contentDetailVideoFullscreen;
    this.contentDetailVideoInteractionBar = contentDetailVideoInteractionBar;
    this.contentDetailVideoLike = contentDetailVideoLike;
    this.contentDetailVideoLikeCount = contentDetailVideoLikeCount;
    this.contentDetailVideoLikeIcon = contentDetailVideoLikeIcon;
    this.contentDetailVideoLiveComments = contentDetailVideoLiveComments;
    this.contentDetailVideoLoading = contentDetailVideoLoading;
    this.contentDetailVideoMeta = contentDetailVideoMeta;
    this.contentDetailVideoPager = contentDetailVideoPager;
    this.contentDetailVideoPlayAction = contentDetailVideoPlayAction;
    this.contentDetailVideoPlayPanel = contentDetailVideoPlayPanel;
    this.contentDetailVideoPlayPanelTime = contentDetailVideoPlayPanelTime;
    this.contentDetailVideoProgress = contentDetailVideoProgress;
    this.contentDetailVideoProgressRow = contentDetailVideoProgressRow;
    this.contentDetailVideoQuality = contentDetailVideoQuality;
    this.contentDetailVideoRoot = contentDetailVideoRoot;
    this.contentDetailVideoStatusBarSpacer = contentDetailVideoStatusBarSpacer;
    this.contentDetailVideoTitle = contentDetailVideoTitle;
    this.contentDetailVideoTopBar = contentDetailVideoTopBar;
  }

  /**
   * Returns the inflated top-level view, typed as ConstraintLayout so callers can place it in a
   * container without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root element's layout params are not
   * resolved against any container; the caller decides where the returned root goes.
   */
  @NonNull
  public static ContentDetailActivityVideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only so it can build layout params for the root, always with
   * attachToRoot false, then adds the view itself when attachToParent is true. parent must be
   * non-null in that case, since addView is called on it directly.
   */
  @NonNull
  public static ContentDetailActivityVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_detail_activity_video_play, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws, the new view has already been
      // added to parent and remains there.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required view under rootView in a fixed order and returns a binding only if all
   * are present. Otherwise it throws NullPointerException naming the first ID, in this order, that
   * had no match.
   */
  @NonNull
  public static ContentDetailActivityVideoPlayBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when a lookup fails it still holds the ID that was just
    // tried, which the code after the block turns into the error message.
    int id;
    // The labeled block's only normal exit is the return at its end. Each failed lookup breaks
    // out, skipping the remaining lookups and falling through to the throw.
    missingId: {
      // Example: if this button is found but content_detail_video_bottom_panel is absent, the
      // second check breaks with id set to that panel's ID. The error then names the panel even if
      // later views are missing too.
      id = R.id.content_detail_video_back;
      ImageButton contentDetailVideoBack = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoBack == null) {
        break missingId;
      }

      id = R.id.content_detail_video_bottom_panel;
      LinearLayout contentDetailVideoBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoBottomPanel == null) {
        break missingId;
      }

      id = R.id.content_detail_video_collection_arrow;
      ImageView contentDetailVideoCollectionArrow = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCollectionArrow == null) {
        break missingId;
      }

      id = R.id.content_detail_video_collection_entry;
      LinearLayout contentDetailVideoCollectionEntry = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCollectionEntry == null) {
        break missingId;
      }

      id = R.id.content_detail_video_collection_icon;
      ImageView contentDetailVideoCollectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCollectionIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_video_collection_index;
      TextView contentDetailVideoCollectionIndex = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCollectionIndex == null) {
        break missingId;
      }

      id = R.id.content_detail_video_collection_title;
      TextView contentDetailVideoCollectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCollectionTitle == null) {
        break missingId;
      }

      id = R.id.content_detail_video_comment;
      LinearLayout contentDetailVideoComment = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoComment == null) {
        break missingId;
      }

      id = R.id.content_detail_video_comment_count;
      TextView contentDetailVideoCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCommentCount == null) {
        break missingId;
      }

      id = R.id.content_detail_video_comment_icon;
      ImageView contentDetailVideoCommentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCommentIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_video_current_time;
      TextView contentDetailVideoCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoCurrentTime == null) {
        break missingId;
      }

      id = R.id.content_detail_video_duration_time;
      TextView contentDetailVideoDurationTime = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoDurationTime == null) {
        break missingId;
      }

      id = R.id.content_detail_video_error;
      TextView contentDetailVideoError = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoError == null) {
        break missingId;
      }

      id = R.id.content_detail_video_favorite;
      LinearLayout contentDetailVideoFavorite = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoFavorite == null) {
        break missingId;
      }

      id = R.id.content_detail_video_favorite_count;
      TextView contentDetailVideoFavoriteCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoFavoriteCount == null) {
        break missingId;
      }

      id = R.id.content_detail_video_favorite_icon;
      ImageView contentDetailVideoFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_video_fullscreen;
      ImageButton contentDetailVideoFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoFullscreen == null) {
        break missingId;
      }

      id = R.id.content_detail_video_interaction_bar;
      LinearLayout contentDetailVideoInteractionBar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoInteractionBar == null) {
        break missingId;
      }

      id = R.id.content_detail_video_like;
      LinearLayout contentDetailVideoLike = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoLike == null) {
        break missingId;
      }

      id = R.id.content_detail_video_like_count;
      TextView contentDetailVideoLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoLikeCount == null) {
        break missingId;
      }

      id = R.id.content_detail_video_like_icon;
      ImageView contentDetailVideoLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoLikeIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_video_live_comments;
      RecyclerView contentDetailVideoLiveComments = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoLiveComments == null) {
        break missingId;
      }

      id = R.id.content_detail_video_loading;
      ProgressBar contentDetailVideoLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoLoading == null) {
        break missingId;
      }

      id = R.id.content_detail_video_meta;
      TextView contentDetailVideoMeta = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoMeta == null) {
        break missingId;
      }

      id = R.id.content_detail_video_pager;
      ViewPager2 contentDetailVideoPager = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoPager == null) {
        break missingId;
      }

      id = R.id.content_detail_video_play_action;
      ImageButton contentDetailVideoPlayAction = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoPlayAction == null) {
        break missingId;
      }

      id = R.id.content_detail_video_play_panel;
      LinearLayout contentDetailVideoPlayPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoPlayPanel == null) {
        break missingId;
      }

      id = R.id.content_detail_video_play_panel_time;
      TextView contentDetailVideoPlayPanelTime = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoPlayPanelTime == null) {
        break missingId;
      }

      id = R.id.content_detail_video_progress;
      SeekBar contentDetailVideoProgress = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoProgress == null) {
        break missingId;
      }

      id = R.id.content_detail_video_progress_row;
      LinearLayout contentDetailVideoProgressRow = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoProgressRow == null) {
        break missingId;
      }

      id = R.id.content_detail_video_quality;
      TextView contentDetailVideoQuality = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoQuality == null) {
        break missingId;
      }

      // The root needs no lookup and no null check because it is the view passed in, cast to
      // ConstraintLayout. The cast runs only after the quality lookup succeeds, so a layout with a
      // different root type and an earlier missing view reports the missing view first.
      ConstraintLayout contentDetailVideoRoot = (ConstraintLayout) rootView;

      // The root step above left id at the quality view's ID; each lookup below sets id again, so
      // a failure here reports its own ID.
      id = R.id.content_detail_video_status_bar_spacer;
      CommonStatusBarSpacerView contentDetailVideoStatusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoStatusBarSpacer == null) {
        break missingId;
      }

      id = R.id.content_detail_video_title;
      TextView contentDetailVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoTitle == null) {
        break missingId;
      }

      id = R.id.content_detail_video_top_bar;
      LinearLayout contentDetailVideoTopBar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailVideoTopBar == null) {
        break missingId;
      }

      // Reached only after all 34 ID lookups returned a view. The root is cast again for the
      // private rootView field, and the argument order must follow the constructor's parameter
      // order exactly.
      return new ContentDetailActivityVideoPlayBinding((ConstraintLayout) rootView,
          contentDetailVideoBack, contentDetailVideoBottomPanel, contentDetailVideoCollectionArrow,
          contentDetailVideoCollectionEntry, contentDetailVideoCollectionIcon,
          contentDetailVideoCollectionIndex, contentDetailVideoCollectionTitle,
          contentDetailVideoComment, contentDetailVideoCommentCount, contentDetailVideoCommentIcon,
          contentDetailVideoCurrentTime, contentDetailVideoDurationTime, contentDetailVideoError,
          contentDetailVideoFavorite, contentDetailVideoFavoriteCount,
          contentDetailVideoFavoriteIcon, contentDetailVideoFullscreen,
          contentDetailVideoInteractionBar, contentDetailVideoLike, contentDetailVideoLikeCount,
          contentDetailVideoLikeIcon, contentDetailVideoLiveComments, contentDetailVideoLoading,
          contentDetailVideoMeta, contentDetailVideoPager, contentDetailVideoPlayAction,
          contentDetailVideoPlayPanel, contentDetailVideoPlayPanelTime,
          contentDetailVideoProgress, contentDetailVideoProgressRow, contentDetailVideoQuality,
          contentDetailVideoRoot, contentDetailVideoStatusBarSpacer, contentDetailVideoTitle,
          contentDetailVideoTopBar);
    }
    // Runs only after a break out of the block. getResourceName turns the numeric ID into its full
    // package:type/entry resource name, so the message identifies which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as NullPointerException, so callers that want to catch a mismatched
    // layout must catch that type; no binding is returned in this case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
