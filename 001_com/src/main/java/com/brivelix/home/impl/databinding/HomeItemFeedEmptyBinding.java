/*
 * Binds the home_item_feed_empty layout into typed fields: a FrameLayout root holding an icon, a
 * progress bar, a retry button and a text view. Both inflate overloads end in bind. bind looks up
 * the four children in a fixed order and builds the instance only when every one is present;
 * otherwise it throws, naming the first missing id.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;

public final class HomeItemFeedEmptyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView homeFeedStateIcon;

  @NonNull
  public final ProgressBar homeFeedStateProgress;

  @NonNull
  public final Button homeFeedStateRetry;

  @NonNull
  public final TextView homeFeedStateText;

  private HomeItemFeedEmptyBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView homeFeedStateIcon, @NonNull ProgressBar homeFeedStateProgress,
      @NonNull Button homeFeedStateRetry, @NonNull TextView homeFeedStateText) {
    this.rootView = rootView;
    this.homeFeedStateIcon = homeFeedStateIcon;
    this.homeFeedStateProgress = homeFeedStateProgress;
    this.homeFeedStateRetry = homeFeedStateRetry;
    this.homeFeedStateText = homeFeedStateText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemFeedEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemFeedEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so parent only supplies layout params
    // and inflate returns the new root rather than parent. The explicit addView below then
    // attaches it, and bind always receives the layout root.
    View root = inflater.inflate(R.layout.home_item_feed_empty, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemFeedEmptyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each break leaves this block with id still holding the lookup that failed; reaching the
    // return means all four views were found.
    missingId: {
      id = R.id.home_feed_state_icon;
      ImageView homeFeedStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeFeedStateIcon == null) {
        break missingId;
      }

      id = R.id.home_feed_state_progress;
      ProgressBar homeFeedStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (homeFeedStateProgress == null) {
        break missingId;
      }

      id = R.id.home_feed_state_retry;
      Button homeFeedStateRetry = ViewBindings.findChildViewById(rootView, id);
      if (homeFeedStateRetry == null) {
        break missingId;
      }

      id = R.id.home_feed_state_text;
      TextView homeFeedStateText = ViewBindings.findChildViewById(rootView, id);
      if (homeFeedStateText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root type throws
      // ClassCastException.
      return new HomeItemFeedEmptyBinding((FrameLayout) rootView, homeFeedStateIcon,
          homeFeedStateProgress, homeFeedStateRetry, homeFeedStateText);
    }
    // Example: if the retry button is absent, id still equals R.id.home_feed_state_retry, so
    // getResourceName gives its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
