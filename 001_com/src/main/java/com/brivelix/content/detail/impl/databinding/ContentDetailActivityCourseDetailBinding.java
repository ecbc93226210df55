/*
 * Holds ready-made references to the views of the course detail layout, so callers can use them
 * without repeated id lookups. A caller either inflates the layout through one of the two inflate
 * methods or hands an existing view tree to bind. Both routes end in bind, which looks up each
 * view by id in a fixed order. At the first id it cannot find, bind throws a NullPointerException
 * naming that id. The private constructor runs only after every lookup succeeds, so each public
 * field of a returned instance is non-null and points into the one tree that getRoot returns. The
 * instance keeps no other state, and listeners, adapters and view contents are left to the caller.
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.ui.view.CommonStatusBarSpacerView;
import com.brivelix.content.detail.impl.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Every field is final and set once by the constructor, and only bind calls the constructor, so no
 * instance can exist with one of its views missing.
 */
public final class ContentDetailActivityCourseDetailBinding implements ViewBinding {
  /**
   * Top of the view tree and the value getRoot returns. It is the same object as
   * contentDetailCourseRoot, because bind casts the one rootView to LinearLayout and passes it for
   * both.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under content_detail_course_back. Like every view here, it is only referenced; click
   * handling must be attached by the caller after bind returns.
   */
  @NonNull
  public final ImageButton contentDetailCourseBack;

  /**
   * A LinearLayout container. The binding never changes its visibility, so showing or hiding it is
   * left entirely to the code that owns the binding.
   */
  @NonNull
  public final LinearLayout contentDetailCourseCatalogEmpty;

  /**
   * The fields from here through contentDetailCourseCommentTotal all use ids containing comment.
   * bind checks them in this same order, so among them the earliest absent one is the one
   * reported.
   */
  @NonNull
  public final TextView contentDetailCourseComment;

  @NonNull
  public final TextView contentDetailCourseCommentCount;

  @NonNull
  public final LinearLayout contentDetailCourseCommentEmpty;

  @NonNull
  public final ImageView contentDetailCourseCommentIcon;

  @NonNull
  public final LinearLayout contentDetailCourseCommentLayout;

  /**
   * A RecyclerView lays out no rows until it has both a layout manager and an adapter, and this
   * binding sets neither.
   */
  @NonNull
  public final RecyclerView contentDetailCourseCommentList;

  /**
   * The comment loading indicator is separate from contentDetailCourseLoading further down, so
   * each one's visibility has to be managed on its own.
   */
  @NonNull
  public final ProgressBar contentDetailCourseCommentLoading;

  @NonNull
  public final TextView contentDetailCourseCommentTotal;

  @NonNull
  public final LinearLayout contentDetailCourseContent;

  /**
   * Declared as AppCompatImageView rather than ImageView, so the element under
   * content_detail_course_cover must be that class or a subclass, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final AppCompatImageView contentDetailCourseCover;

  /**
   * This text view and contentDetailCourseDurationTime are plain TextViews; any time formatting is
   * done by the caller before setting their text.
   */
  @NonNull
  public final TextView contentDetailCourseCurrentTime;

  @NonNull
  public final TextView contentDetailCourseDurationTime;

  /**
   * A second RecyclerView, independent of the comment and recommend lists; each of the three needs
   * its own adapter and layout manager.
   */
  @NonNull
  public final RecyclerView contentDetailCourseEpisodeList;

  @NonNull
  public final TextView contentDetailCourseError;

  @NonNull
  public final LinearLayout contentDetailCourseFavorite;

  @NonNull
  public final TextView contentDetailCourseFavoriteCount;

  @NonNull
  public final ImageView contentDetailCourseFavoriteIcon;

  /**
   * An ImageButton, like contentDetailCourseBack and contentDetailCoursePlayCenter, so the layout
   * element under each of these ids must be an ImageButton or a subclass of it.
   */
  @NonNull
  public final ImageButton contentDetailCourseFullscreen;

  /**
   * Typed as the androidx ConstraintLayout, so a framework layout class placed under this id in
   * the XML would fail the typed assignment in bind.
   */
  @NonNull
  public final ConstraintLayout contentDetailCourseInteractionBar;

  /**
   * Declared as plain View, so any element type under this id satisfies the typed assignment; this
   * lookup can fail only by the view being absent.
   */
  @NonNull
  public final View contentDetailCourseInteractionDivider;

  @NonNull
  public final LinearLayout contentDetailCourseIntroductionLayout;

  /**
   * A ScrollView accepts a single direct child, so extra introduction content has to go inside
   * that child rather than beside it.
   */
  @NonNull
  public final ScrollView contentDetailCourseIntroductionScroll;

  @NonNull
  public final LinearLayout contentDetailCourseLike;

  @NonNull
  public final TextView contentDetailCourseLikeCount;

  @NonNull
  public final ImageView contentDetailCourseLikeIcon;

  @NonNull
  public final ProgressBar contentDetailCourseLoading;

  @NonNull
  public final TextView contentDetailCourseMeta;

  @NonNull
  public final ImageButton contentDetailCoursePlayCenter;

  /**
   * A FrameLayout that is only referenced here. Nothing in this class places
   * contentDetailCourseSurface or the other player views into it; their nesting comes from the
   * layout file.
   */
  @NonNull
  public final FrameLayout contentDetailCoursePlayerContainer;

  @NonNull
  public final LinearLayout contentDetailCoursePlayerPanel;

  /**
   * A SeekBar's maximum is 100 unless the layout or caller sets another, so a position must be
   * scaled into that range; at 100, for example, 30 s of a 120 s item is progress 25.
   */
  @NonNull
  public final SeekBar contentDetailCourseProgress;

  @NonNull
  public final RecyclerView contentDetailCourseRecommendList;

  @NonNull
  public final LinearLayout contentDetailCourseRecommendOverlay;

  @NonNull
  public final TextView contentDetailCourseRecommendTitle;

  @NonNull
  public final LinearLayout contentDetailCourseRoot;

  /**
   * Typed as CommonStatusBarSpacerView, so the element under
   * content_detail_course_status_bar_spacer must be of that class or a subclass.
   */
  @NonNull
  public final CommonStatusBarSpacerView contentDetailCourseStatusBarSpacer;

  @NonNull
  public final TextView contentDetailCourseSummary;

  /**
   * Holding this reference does not mean a drawing surface exists. A SurfaceView's surface is
   * created and destroyed separately and reported through its SurfaceHolder callbacks, so
   * rendering must wait for surfaceCreated.
   */
  @NonNull
  public final SurfaceView contentDetailCourseSurface;

  /**
   * A Material Components TabLayout. Nothing in this class connects tab selection to
   * contentDetailCourseTabContent, so any switching between tab panes is the caller's job.
   */
  @NonNull
  public final TabLayout contentDetailCourseTab;

  @NonNull
  public final FrameLayout contentDetailCourseTabContent;

  @NonNull
  public final TextView contentDetailCourseTitle;

  @NonNull
  public final LinearLayout contentDetailCourseToolbar;

  @NonNull
  public final TextView contentDetailCourseToolbarTitle;

  /**
   * Declared as plain View like the divider, so only View methods are available on it without a
   * cast.
   */
  @NonNull
  public final View contentDetailCourseVideoMask;

  /**
   * Private, so only bind builds instances, and only after every lookup returned non-null. Many
   * parameters share a type, so the argument order in bind must match this list exactly; a swapped
   * pair of TextViews would still compile.
   */
  private ContentDetailActivityCourseDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton contentDetailCourseBack,
      @NonNull LinearLayout contentDetailCourseCatalogEmpty,
      @NonNull TextView contentDetailCourseComment,
      @NonNull TextView contentDetailCourseCommentCount,
      @NonNull LinearLayout contentDetailCourseCommentEmpty,
      @NonNull ImageView contentDetailCourseCommentIcon,
      @NonNull LinearLayout contentDetailCourseCommentLayout,
      @NonNull RecyclerView contentDetailCourseCommentList,
      @NonNull ProgressBar contentDetailCourseCommentLoading,
      @NonNull TextView contentDetailCourseCommentTotal,
      @NonNull LinearLayout contentDetailCourseContent,
      @NonNull AppCompatImageView contentDetailCourseCover,
      @NonNull TextView contentDetailCourseCurrentTime,
      @NonNull TextView contentDetailCourseDurationTime,
      @NonNull RecyclerView contentDetailCourseEpisodeList, @NonNull TextView contentDetailCourseError,
      @NonNull LinearLayout contentDetailCourseFavorite,
      @NonNull TextView contentDetailCourseFavoriteCount,
      @NonNull ImageView contentDetailCourseFavoriteIcon,
      @NonNull ImageButton contentDetailCourseFullscreen,
      @NonNull ConstraintLayout contentDetailCourseInteractionBar,
      @NonNull View contentDetailCourseInteractionDivider,
      @NonNull LinearLayout contentDetailCourseIntroductionLayout,
      @NonNull ScrollView contentDetailCourseIntroductionScroll,
      @NonNull LinearLayout contentDetailCourseLike, @NonNull TextView contentDetailCourseLikeCount,
      @NonNull ImageView contentDetailCourseLikeIcon,
      @NonNull ProgressBar contentDetailCourseLoading, @NonNull TextView contentDetailCourseMeta,
      @NonNull ImageButton contentDetailCoursePlayCenter,
      @NonNull FrameLayout contentDetailCoursePlayerContainer,
      @NonNull LinearLayout contentDetailCoursePlayerPanel,
      @NonNull SeekBar contentDetailCourseProgress,
      @NonNull RecyclerView contentDetailCourseRecommendList,
      @NonNull LinearLayout contentDetailCourseRecommendOverlay,
      @NonNull TextView contentDetailCourseRecommendTitle,
      @NonNull LinearLayout contentDetailCourseRoot,
      @NonNull CommonStatusBarSpacerView contentDetailCourseStatusBarSpacer,
      @NonNull TextView contentDetailCourseSummary,
      @NonNull SurfaceView contentDetailCourseSurface, @NonNull TabLayout contentDetailCourseTab,
      @NonNull FrameLayout contentDetailCourseTabContent,
      @NonNull TextView contentDetailCourseTitle,
      @NonNull LinearLayout contentDetailCourseToolbar,
      @NonNull TextView contentDetailCourseToolbarTitle,
      @NonNull View contentDetailCourseVideoMask) {
    this.rootView = rootView;
    this.contentDetailCourseBack = contentDetailCourseBack;
    this.contentDetailCourseCatalogEmpty = contentDetailCourseCatalogEmpty;
    this.contentDetailCourseComment = contentDetailCourseComment;
    this.contentDetailCourseCommentCount = contentDetailCourseCommentCount;
    this.contentDetailCourseCommentEmpty = contentDetailCourseCommentEmpty;
    this.contentDetailCourseCommentIcon = contentDetailCourseCommentIcon;
    this.contentDetailCourseCommentLayout = contentDetailCourseCommentLayout;
    this.contentDetailCourseCommentList = contentDetailCourseCommentList;
    this.contentDetailCourseCommentLoading = contentDetailCourseCommentLoading;
    this.contentDetailCourseCommentTotal = contentDetailCourseCommentTotal;
    this.contentDetailCourseContent = contentDetailCourseContent;
    this.contentDetailCourseCover = contentDetailCourseCover;
    this.contentDetailCourseCurrentTime = contentDetailCourseCurrentTime;
    this.contentDetailCourseDurationTime = contentDetailCourseDurationTime;
    this.contentDetailCourseEpisodeList = contentDetailCourseEpisodeList;
    this.contentDetailCourseError = contentDetailCourseError;
    this.contentDetailCourseFavorite = contentDetailCourseFavorite;
    this.contentDetailCourseFavoriteCount = contentDetailCourseFavoriteCount;
    this.contentDetailCourseFavoriteIcon = contentDetailCourseFavoriteIcon;
    this.contentDetailCourseFullscreen = contentDetailCourseFullscreen;
    this.contentDetailCourseInteractionBar = contentDetailCourseInteractionBar;
    this.contentDetailCourseInteractionDivider = contentDetailCourseInteractionDivider;
    this.contentDetailCourseIntroductionLayout = contentDetailCourseIntroductionLayout;
    this.contentDetailCourseIntroductionScroll = contentDetailCourseIntroductionScroll;
    this.contentDetailCourseLike = contentDetailCourseLike;
    this.contentDetailCourseLikeCount = contentDetailCourseLikeCount;
    this.contentDetailCourseLikeIcon = contentDetailCourseLikeIcon;
    this.contentDetailCourseLoading = contentDetailCourseLoading;
    this.contentDetailCourseMeta = contentDetailCourseMeta;
    this.contentDetailCoursePlayCenter = contentDetailCoursePlayCenter;
    this.contentDetailCoursePlayerContainer = contentDetailCoursePlayerContainer;
    this.contentDetailCoursePlayerPanel = contentDetailCoursePlayerPanel;
    this.contentDetailCourseProgress = contentDetailCourseProgress;
    this.contentDetailCourseRecommendList = contentDetailCourseRecommendList;
    this.contentDetailCourseRecommendOverlay = contentDetailCourseRecommendOverlay;
    this.contentDetailCourseRecommendTitle = contentDetailCourseRecommendTitle;
    this.contentDetailCourseRoot = contentDetailCourseRoot;
    this.contentDetailCourseStatusBarSpacer = contentDetailCourseStatusBarSpacer;
    this.contentDetailCourseSummary = contentDetailCourseSummary;
    this.contentDetailCourseSurface = contentDetailCourseSurface;
    this.contentDetailCourseTab = contentDetailCourseTab;
    this.contentDetailCourseTabContent = contentDetailCourseTabContent;
    this.contentDetailCourseTitle = contentDetailCourseTitle;
    this.contentDetailCourseToolbar = contentDetailCourseToolbar;
    this.contentDetailCourseToolbarTitle = contentDetailCourseToolbarTitle;
    this.contentDetailCourseVideoMask = contentDetailCourseVideoMask;
  }

  /**
   * Returns the LinearLayout given to bind. On both inflate paths, that is the root that was just
   * inflated from content_detail_activity_course_detail.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, the root's layout_width and
   * layout_height have nothing to build LayoutParams from, so they have no effect until the view
   * is added under a parent that supplies params.
   */
  @NonNull
  public static ContentDetailActivityCourseDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only so that the root's layout_ attributes become
   * LayoutParams of parent's type. When attachToParent is true, addView is called on parent, so
   * parent must then be non-null.
   */
  @NonNull
  public static ContentDetailActivityCourseDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater returns parent instead of
    // the layout's root. bind would then search the wrong tree and cast parent to LinearLayout.
    View root = inflater.inflate(R.layout.content_detail_activity_course_detail, parent, false);
    // Attaching after inflation keeps root as the returned view, while still letting the caller
    // choose whether it joins parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so a layout that lacks a required id fails at inflation
    // time, not at first use of a field.
    return bind(root);
  }

  /**
   * Works on any tree built from this layout, including one inflated elsewhere. rootView itself
   * must be a LinearLayout because it is cast twice, and each required view must sit somewhere
   * beneath it.
   */
  @NonNull
  public static ContentDetailActivityCourseDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // break missingId skips the return and jumps to the error code after the block, so the first
    // absent view stops all remaining lookups. If both the back and comment views were missing,
    // only content_detail_course_back would be reported.
    missingId: {
      id = R.id.content_detail_course_back;
      // findChildViewById searches the views below rootView, not rootView itself, and yields null
      // when nothing matches. The typed local also checks the class, so a view of the wrong type
      // throws ClassCastException here rather than reaching the missing-view report.
      ImageButton contentDetailCourseBack = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseBack == null) {
        break missingId;
      }

      id = R.id.content_detail_course_catalog_empty;
      LinearLayout contentDetailCourseCatalogEmpty = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCatalogEmpty == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment;
      TextView contentDetailCourseComment = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseComment == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_count;
      TextView contentDetailCourseCommentCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentCount == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_empty;
      LinearLayout contentDetailCourseCommentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentEmpty == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_icon;
      ImageView contentDetailCourseCommentIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_layout;
      LinearLayout contentDetailCourseCommentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentLayout == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_list;
      RecyclerView contentDetailCourseCommentList = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentList == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_loading;
      ProgressBar contentDetailCourseCommentLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentLoading == null) {
        break missingId;
      }

      id = R.id.content_detail_course_comment_total;
      TextView contentDetailCourseCommentTotal = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCommentTotal == null) {
        break missingId;
      }

      id = R.id.content_detail_course_content;
      LinearLayout contentDetailCourseContent = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseContent == null) {
        break missingId;
      }

      id = R.id.content_detail_course_cover;
      AppCompatImageView contentDetailCourseCover = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCover == null) {
        break missingId;
      }

      id = R.id.content_detail_course_current_time;
      TextView contentDetailCourseCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseCurrentTime == null) {
        break missingId;
      }

      id = R.id.content_detail_course_duration_time;
      TextView contentDetailCourseDurationTime = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseDurationTime == null) {
        break missingId;
      }

      id = R.id.content_detail_course_episode_list;
      RecyclerView contentDetailCourseEpisodeList = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseEpisodeList == null) {
        break missingId;
      }

      // Checks run in the same order as the fields, so a layout change can be tested by removing
      // one id and confirming that the exception names it.
      id = R.id.content_detail_course_error;
      TextView contentDetailCourseError = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseError == null) {
        break missingId;
      }

      id = R.id.content_detail_course_favorite;
      LinearLayout contentDetailCourseFavorite = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseFavorite == null) {
        break missingId;
      }

      id = R.id.content_detail_course_favorite_count;
      TextView contentDetailCourseFavoriteCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseFavoriteCount == null) {
        break missingId;
      }

      id = R.id.content_detail_course_favorite_icon;
      ImageView contentDetailCourseFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_course_fullscreen;
      ImageButton contentDetailCourseFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseFullscreen == null) {
        break missingId;
      }

      // For a ConstraintLayout, a null result and a wrong class differ in outcome: absence leads
      // to the NullPointerException below, while a different layout class throws
      // ClassCastException at this assignment.
      id = R.id.content_detail_course_interaction_bar;
      ConstraintLayout contentDetailCourseInteractionBar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseInteractionBar == null) {
        break missingId;
      }

      // Only absence can fail this lookup, since every view is a View.
      id = R.id.content_detail_course_interaction_divider;
      View contentDetailCourseInteractionDivider = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseInteractionDivider == null) {
        break missingId;
      }

      id = R.id.content_detail_course_introduction_layout;
      LinearLayout contentDetailCourseIntroductionLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseIntroductionLayout == null) {
        break missingId;
      }

      id = R.id.content_detail_course_introduction_scroll;
      ScrollView contentDetailCourseIntroductionScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseIntroductionScroll == null) {
        break missingId;
      }

      id = R.id.content_detail_course_like;
      LinearLayout contentDetailCourseLike = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseLike == null) {
        break missingId;
      }

      id = R.id.content_detail_course_like_count;
      TextView contentDetailCourseLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseLikeCount == null) {
        break missingId;
      }

      id = R.id.content_detail_course_like_icon;
      ImageView contentDetailCourseLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseLikeIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_course_loading;
      ProgressBar contentDetailCourseLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseLoading == null) {
        break missingId;
      }

      id = R.id.content_detail_course_meta;
      TextView contentDetailCourseMeta = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseMeta == null) {
        break missingId;
      }

      id = R.id.content_detail_course_play_center;
      ImageButton contentDetailCoursePlayCenter = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCoursePlayCenter == null) {
        break missingId;
      }

      id = R.id.content_detail_course_player_container;
      FrameLayout contentDetailCoursePlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCoursePlayerContainer == null) {
        break missingId;
      }

      id = R.id.content_detail_course_player_panel;
      LinearLayout contentDetailCoursePlayerPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCoursePlayerPanel == null) {
        break missingId;
      }

      // Same pattern as the other widgets: null breaks to the report, and a non-SeekBar under this
      // id fails the typed assignment instead.
      id = R.id.content_detail_course_progress;
      SeekBar contentDetailCourseProgress = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseProgress == null) {
        break missingId;
      }

      id = R.id.content_detail_course_recommend_list;
      RecyclerView contentDetailCourseRecommendList = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseRecommendList == null) {
        break missingId;
      }

      id = R.id.content_detail_course_recommend_overlay;
      LinearLayout contentDetailCourseRecommendOverlay = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseRecommendOverlay == null) {
        break missingId;
      }

      id = R.id.content_detail_course_recommend_title;
      TextView contentDetailCourseRecommendTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseRecommendTitle == null) {
        break missingId;
      }

      // Filled from rootView itself, with no id lookup or null check, so this field and getRoot
      // hold one object. A root that is not a LinearLayout throws ClassCastException here, before
      // the lookups that follow; id is left unchanged because no break can happen on this line.
      LinearLayout contentDetailCourseRoot = (LinearLayout) rootView;

      // Lookups resume after the root cast, in the same order as the fields.
      id = R.id.content_detail_course_status_bar_spacer;
      CommonStatusBarSpacerView contentDetailCourseStatusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseStatusBarSpacer == null) {
        break missingId;
      }

      id = R.id.content_detail_course_summary;
      TextView contentDetailCourseSummary = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseSummary == null) {
        break missingId;
      }

      // The SurfaceView is looked up like any other child; whether its surface is ready has no
      // bearing on this lookup.
      id = R.id.content_detail_course_surface;
      SurfaceView contentDetailCourseSurface = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseSurface == null) {
        break missingId;
      }

      id = R.id.content_detail_course_tab;
      TabLayout contentDetailCourseTab = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseTab == null) {
        break missingId;
      }

      id = R.id.content_detail_course_tab_content;
      FrameLayout contentDetailCourseTabContent = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseTabContent == null) {
        break missingId;
      }

      id = R.id.content_detail_course_title;
      TextView contentDetailCourseTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseTitle == null) {
        break missingId;
      }

      id = R.id.content_detail_course_toolbar;
      LinearLayout contentDetailCourseToolbar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseToolbar == null) {
        break missingId;
      }

      id = R.id.content_detail_course_toolbar_title;
      TextView contentDetailCourseToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseToolbarTitle == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every required view was found with the
      // expected type.
      id = R.id.content_detail_course_video_mask;
      View contentDetailCourseVideoMask = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailCourseVideoMask == null) {
        break missingId;
      }

      // rootView is cast again for the rootView parameter, so getRoot and contentDetailCourseRoot
      // receive the same instance. The argument list follows the constructor's parameter order.
      return new ContentDetailActivityCourseDetailBinding((LinearLayout) rootView,
          contentDetailCourseBack, contentDetailCourseCatalogEmpty, contentDetailCourseComment,
          contentDetailCourseCommentCount, contentDetailCourseCommentEmpty,
          contentDetailCourseCommentIcon, contentDetailCourseCommentLayout,
          contentDetailCourseCommentList, contentDetailCourseCommentLoading,
          contentDetailCourseCommentTotal, contentDetailCourseContent, contentDetailCourseCover,
          contentDetailCourseCurrentTime, contentDetailCourseDurationTime,
          contentDetailCourseEpisodeList, contentDetailCourseError, contentDetailCourseFavorite,
          contentDetailCourseFavoriteCount, contentDetailCourseFavoriteIcon,
          contentDetailCourseFullscreen, contentDetailCourseInteractionBar,
          contentDetailCourseInteractionDivider, contentDetailCourseIntroductionLayout,
          contentDetailCourseIntroductionScroll, contentDetailCourseLike,
          contentDetailCourseLikeCount, contentDetailCourseLikeIcon, contentDetailCourseLoading,
          contentDetailCourseMeta, contentDetailCoursePlayCenter, contentDetailCoursePlayerContainer,
          contentDetailCoursePlayerPanel, contentDetailCourseProgress, contentDetailCourseRecommendList,
          contentDetailCourseRecommendOverlay, contentDetailCourseRecommendTitle, contentDetailCourseRoot,
          contentDetailCourseStatusBarSpacer, contentDetailCourseSummary, contentDetailCourseSurface,
          contentDetailCourseTab, contentDetailCourseTabContent, contentDetailCourseTitle,
          contentDetailCourseToolbar, contentDetailCourseToolbarTitle, contentDetailCourseVideoMask);
    }
    // Reached only through a break, with id still holding the failed lookup's id. getResourceName
    // returns a package:type/entry string, so a missing back button gives a name ending in
    // id/content_detail_course_back. This local shares the block label's name without conflict,
    // because Java keeps labels and variables apart.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined with the resource name. As an unchecked exception it
    // does not have to be caught, so an inconsistent layout surfaces as a crash at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
