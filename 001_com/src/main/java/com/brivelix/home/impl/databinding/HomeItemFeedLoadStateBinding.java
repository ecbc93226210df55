/*
 * Binds the home_item_feed_load_state layout: a FrameLayout root with a progress bar, a retry
 * button and a text view. inflate passes the new root to bind. bind resolves the three children in
 * order and either returns the binding or throws, naming the first id it could not find.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;

public final class HomeItemFeedLoadStateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar homeFeedLoadProgress;

  @NonNull
  public final Button homeFeedLoadRetry;

  @NonNull
  public final TextView homeFeedLoadText;

  private HomeItemFeedLoadStateBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar homeFeedLoadProgress, @NonNull Button homeFeedLoadRetry,
      @NonNull TextView homeFeedLoadText) {
    this.rootView = rootView;
    this.homeFeedLoadProgress = homeFeedLoadProgress;
    this.homeFeedLoadRetry = homeFeedLoadRetry;
    this.homeFeedLoadText = homeFeedLoadText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemFeedLoadStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemFeedLoadStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; with attach false, inflate returns the new root,
    // which is attached below only when asked.
    View root = inflater.inflate(R.layout.home_item_feed_load_state, parent, false);
    // attachToParent true with a null parent fails inside addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemFeedLoadStateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A missing view breaks out with id left at the failed lookup, skipping the return.
    missingId: {
      id = R.id.home_feed_load_progress;
      ProgressBar homeFeedLoadProgress = ViewBindings.findChildViewById(rootView, id);
      if (homeFeedLoadProgress == null) {
        break missingId;
      }

      id = R.id.home_feed_load_retry;
      Button homeFeedLoadRetry = ViewBindings.findChildViewById(rootView, id);
      if (homeFeedLoadRetry == null) {
        break missingId;
      }

      id = R.id.home_feed_load_text;
      TextView homeFeedLoadText = ViewBindings.findChildViewById(rootView, id);
      if (homeFeedLoadText == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new HomeItemFeedLoadStateBinding((FrameLayout) rootView, homeFeedLoadProgress,
          homeFeedLoadRetry, homeFeedLoadText);
    }
    // For example, if home_feed_load_text is absent, the progress and retry lookups have already
    // succeeded, and id names the text view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
