/*
 * Gives typed, ready-made references to every view of the article detail layout, so callers don't
 * need repeated findViewById calls. The inflate overloads build the layout from its resource and
 * pass the resulting root to bind. bind looks up each required child by id, in a fixed order. If
 * all lookups succeed, bind returns a binding whose final fields are all non-null; otherwise it
 * throws, naming the first id it could not find. The layout root must be a LinearLayout, and
 * instances can only be created through bind, since the constructor is private.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.ui.view.CommonStatusBarSpacerView;
import com.brivelix.content.detail.impl.R;
import com.tencent.smtt.sdk.WebView;

/**
 * Implementing ViewBinding lets generic code that only knows that interface reach the inflated
 * hierarchy through getRoot.
 */
public final class ContentDetailActivityArticleDetailBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to LinearLayout; getRoot hands it out unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton contentDetailArticleBack;

  @NonNull
  public final TextView contentDetailArticleCollection;

  /**
   * A ConstraintLayout Group is a helper that holds no children of its own; changing its
   * visibility changes the visibility of the views it references.
   */
  @NonNull
  public final Group contentDetailArticleCollectionGroup;

  @NonNull
  public final TextView contentDetailArticleComment;

  @NonNull
  public final TextView contentDetailArticleError;

  /**
   * Unlike the collection Group, this is a real container, so hiding it hides its child views
   * through the normal view tree.
   */
  @NonNull
  public final LinearLayout contentDetailArticleErrorGroup;

  @NonNull
  public final LinearLayout contentDetailArticleFavorite;

  @NonNull
  public final TextView contentDetailArticleFavoriteCount;

  @NonNull
  public final ImageView contentDetailArticleFavoriteIcon;

  @NonNull
  public final LinearLayout contentDetailArticleInteractionBar;

  @NonNull
  public final LinearLayout contentDetailArticleLike;

  @NonNull
  public final TextView contentDetailArticleLikeCount;

  @NonNull
  public final ImageView contentDetailArticleLikeIcon;

  @NonNull
  public final ProgressBar contentDetailArticleLoading;

  @NonNull
  public final TextView contentDetailArticleNext;

  @NonNull
  public final TextView contentDetailArticlePrevious;

  @NonNull
  public final Button contentDetailArticleRetry;

  /**
   * Refers to the same instance as rootView, because bind casts the root for this field instead of
   * searching for it by id.
   */
  @NonNull
  public final LinearLayout contentDetailArticleRoot;

  @NonNull
  public final CommonStatusBarSpacerView contentDetailArticleStatusBarSpacer;

  @NonNull
  public final LinearLayout contentDetailArticleToolbar;

  @NonNull
  public final TextView contentDetailArticleToolbarTitle;

  /**
   * This WebView type comes from the com.tencent.smtt.sdk package, not android.webkit, so code
   * written against the platform WebView cannot take this field directly.
   */
  @NonNull
  public final WebView contentDetailArticleWebView;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so none of the stored
   * references can be null.
   */
  private ContentDetailActivityArticleDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton contentDetailArticleBack,
      @NonNull TextView contentDetailArticleCollection,
      @NonNull Group contentDetailArticleCollectionGroup,
      @NonNull TextView contentDetailArticleComment, @NonNull TextView contentDetailArticleError,
      @NonNull LinearLayout contentDetailArticleErrorGroup,
      @NonNull LinearLayout contentDetailArticleFavorite,
      @NonNull TextView contentDetailArticleFavoriteCount,
      @NonNull ImageView contentDetailArticleFavoriteIcon,
      @NonNull LinearLayout contentDetailArticleInteractionBar,
      @NonNull LinearLayout contentDetailArticleLike,
      @NonNull TextView contentDetailArticleLikeCount,
      @NonNull ImageView contentDetailArticleLikeIcon,
      @NonNull ProgressBar contentDetailArticleLoading, @NonNull TextView contentDetailArticleNext,
      @NonNull TextView contentDetailArticlePrevious, @NonNull Button contentDetailArticleRetry,
      @NonNull LinearLayout contentDetailArticleRoot,
      @NonNull CommonStatusBarSpacerView contentDetailArticleStatusBarSpacer,
      @NonNull LinearLayout contentDetailArticleToolbar,
      @NonNull TextView contentDetailArticleToolbarTitle,
      @NonNull WebView contentDetailArticleWebView) {
    this.rootView = rootView;
    this.contentDetailArticleBack = contentDetailArticleBack;
    this.contentDetailArticleCollection = contentDetailArticleCollection;
    this.contentDetailArticleCollectionGroup = contentDetailArticleCollectionGroup;
    this.contentDetailArticleComment = contentDetailArticleComment;
    this.contentDetailArticleError = contentDetailArticleError;
    this.contentDetailArticleErrorGroup = contentDetailArticleErrorGroup;
    this.contentDetailArticleFavorite = contentDetailArticleFavorite;
    this.contentDetailArticleFavoriteCount = contentDetailArticleFavoriteCount;
    this.contentDetailArticleFavoriteIcon = contentDetailArticleFavoriteIcon;
    this.contentDetailArticleInteractionBar = contentDetailArticleInteractionBar;
    this.contentDetailArticleLike = contentDetailArticleLike;
    this.contentDetailArticleLikeCount = contentDetailArticleLikeCount;
    this.contentDetailArticleLikeIcon = contentDetailArticleLikeIcon;
    this.contentDetailArticleLoading = contentDetailArticleLoading;
    this.contentDetailArticleNext = contentDetailArticleNext;
    this.contentDetailArticlePrevious = contentDetailArticlePrevious;
    this.contentDetailArticleRetry = contentDetailArticleRetry;
    this.contentDetailArticleRoot = contentDetailArticleRoot;
    this.contentDetailArticleStatusBarSpacer = contentDetailArticleStatusBarSpacer;
    this.contentDetailArticleToolbar = contentDetailArticleToolbar;
    this.contentDetailArticleToolbarTitle = contentDetailArticleToolbarTitle;
    this.contentDetailArticleWebView = contentDetailArticleWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Callers typically pass this to setContentView; it is the LinearLayout at the top of the
    // inflated layout.
    return rootView;
  }

  @NonNull
  public static ContentDetailActivityArticleDetailBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent and no attaching, layout parameters declared on the root in XML are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentDetailActivityArticleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is always called with attach set to false. LayoutInflater returns the parent rather
    // than the new root when it attaches, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.content_detail_activity_article_detail, parent, false);
    // Attaching by hand after inflation keeps the returned view as the layout root, while still
    // applying parent-derived layout parameters from the inflate call.
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated layout can still fail in bind if the resource lacks one of the required
    // ids.
    return bind(root);
  }

  @NonNull
  public static ContentDetailActivityArticleDetailBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labeled block while id still holds the id that
    // failed. Only the fully successful path returns from inside it, so falling out of the block
    // always means a required view is missing.
    missingId: {
      // Lookup order decides which id the exception reports. For example, if both favorite_count
      // and toolbar are absent, the message names favorite_count, because it is checked first.
      id = R.id.content_detail_article_back;
      // ViewBindings.findChildViewById searches the children of rootView and their subtrees, not
      // rootView itself, and the result is assigned to the declared type without a runtime type
      // check here.
      ImageButton contentDetailArticleBack = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleBack == null) {
        break missingId;
      }

      id = R.id.content_detail_article_collection;
      TextView contentDetailArticleCollection = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleCollection == null) {
        break missingId;
      }

      id = R.id.content_detail_article_collection_group;
      Group contentDetailArticleCollectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleCollectionGroup == null) {
        break missingId;
      }

      id = R.id.content_detail_article_comment;
      TextView contentDetailArticleComment = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleComment == null) {
        break missingId;
      }

      id = R.id.content_detail_article_error;
      TextView contentDetailArticleError = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleError == null) {
        break missingId;
      }

      id = R.id.content_detail_article_error_group;
      LinearLayout contentDetailArticleErrorGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleErrorGroup == null) {
        break missingId;
      }

      id = R.id.content_detail_article_favorite;
      LinearLayout contentDetailArticleFavorite = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleFavorite == null) {
        break missingId;
      }

      id = R.id.content_detail_article_favorite_count;
      TextView contentDetailArticleFavoriteCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleFavoriteCount == null) {
        break missingId;
      }

      id = R.id.content_detail_article_favorite_icon;
      ImageView contentDetailArticleFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleFavoriteIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_article_interaction_bar;
      // A view that exists with the right id but the wrong class would surface as a
      // ClassCastException at this assignment, not as the missing-view exception.
      LinearLayout contentDetailArticleInteractionBar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleInteractionBar == null) {
        break missingId;
      }

      id = R.id.content_detail_article_like;
      LinearLayout contentDetailArticleLike = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleLike == null) {
        break missingId;
      }

      id = R.id.content_detail_article_like_count;
      TextView contentDetailArticleLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleLikeCount == null) {
        break missingId;
      }

      id = R.id.content_detail_article_like_icon;
      ImageView contentDetailArticleLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleLikeIcon == null) {
        break missingId;
      }

      id = R.id.content_detail_article_loading;
      ProgressBar contentDetailArticleLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleLoading == null) {
        break missingId;
      }

      id = R.id.content_detail_article_next;
      TextView contentDetailArticleNext = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleNext == null) {
        break missingId;
      }

      id = R.id.content_detail_article_previous;
      TextView contentDetailArticlePrevious = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticlePrevious == null) {
        break missingId;
      }

      id = R.id.content_detail_article_retry;
      Button contentDetailArticleRetry = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleRetry == null) {
        break missingId;
      }

      // The root is taken from the argument rather than looked up by id, because findChildViewById
      // never matches the view it starts from.
      LinearLayout contentDetailArticleRoot = (LinearLayout) rootView;

      // The spacer is a project view type from the common UI module, so the layout must declare
      // exactly that class for the assignment to succeed.
      id = R.id.content_detail_article_status_bar_spacer;
      CommonStatusBarSpacerView contentDetailArticleStatusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleStatusBarSpacer == null) {
        break missingId;
      }

      id = R.id.content_detail_article_toolbar;
      LinearLayout contentDetailArticleToolbar = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleToolbar == null) {
        break missingId;
      }

      id = R.id.content_detail_article_toolbar_title;
      TextView contentDetailArticleToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleToolbarTitle == null) {
        break missingId;
      }

      id = R.id.content_detail_article_web_view;
      // The last lookup. Passing it means all twenty-one child references are non-null.
      WebView contentDetailArticleWebView = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailArticleWebView == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as contentDetailArticleRoot,
      // so both fields point to the same LinearLayout.
      return new ContentDetailActivityArticleDetailBinding((LinearLayout) rootView,
          contentDetailArticleBack, contentDetailArticleCollection,
          contentDetailArticleCollectionGroup, contentDetailArticleComment,
          contentDetailArticleError, contentDetailArticleErrorGroup, contentDetailArticleFavorite,
          contentDetailArticleFavoriteCount, contentDetailArticleFavoriteIcon,
          contentDetailArticleInteractionBar, contentDetailArticleLike,
          contentDetailArticleLikeCount, contentDetailArticleLikeIcon,
          contentDetailArticleLoading, contentDetailArticleNext, contentDetailArticlePrevious,
          contentDetailArticleRetry, contentDetailArticleRoot, contentDetailArticleStatusBarSpacer,
          contentDetailArticleToolbar, contentDetailArticleToolbarTitle,
          contentDetailArticleWebView);
    }
    // getResourceName yields the fully qualified package:type/entry form, for example
    // package:id/content_detail_article_retry, which makes the message identify the exact missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, makes a layout that doesn't match this binding
    // fail at bind time rather than at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
