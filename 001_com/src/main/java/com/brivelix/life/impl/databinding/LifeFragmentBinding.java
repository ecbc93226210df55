/*
 * Holds typed references to the views of the life_fragment layout, so callers need not look each
 * one up by ID. Both inflate overloads end in bind, and a view inflated elsewhere can be handed to
 * bind directly. bind looks up six child views in a fixed order and stops at the first one it
 * cannot find, reporting that view's resource name in the exception. The root is kept private and
 * returned by getRoot, while the child views are public final fields set once by the constructor.
 */
package com.brivelix.life.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.brivelix.life.impl.R;

/**
 * View Binding for {@link R.layout#life_fragment}.
 */
public final class LifeFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lifeSearch;

  @NonNull
  public final RecyclerView lifeChannelList;

  @NonNull
  public final FrameLayout lifeContentContainer;

  @NonNull
  public final SwipeRefreshLayout lifeRefreshLayout;

  @NonNull
  public final RecyclerView lifeList;

  @NonNull
  public final RecyclerView lifeStickyTabList;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * non-null.
   */
  private LifeFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView lifeSearch, @NonNull RecyclerView lifeChannelList, @NonNull FrameLayout lifeContentContainer, @NonNull SwipeRefreshLayout lifeRefreshLayout, @NonNull RecyclerView lifeList, @NonNull RecyclerView lifeStickyTabList) {
    this.rootView = rootView;
    this.lifeSearch = lifeSearch;
    this.lifeChannelList = lifeChannelList;
    this.lifeContentContainer = lifeContentContainer;
    this.lifeRefreshLayout = lifeRefreshLayout;
    this.lifeList = lifeList;
    this.lifeStickyTabList = lifeStickyTabList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LifeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes get no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching happens below with addView, while
    // parent still supplies the LayoutParams. A true attachToParent with a null parent makes
    // parent.addView throw.
    View root = inflater.inflate(R.layout.life_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the ID that was
    // missing. For example, if life_search is found but life_channel_list is absent, id is
    // R.id.life_channel_list when the block exits.
    missingId: {
      id = R.id.life_search;
      TextView lifeSearch = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearch == null) {
        break missingId;
      }

      id = R.id.life_channel_list;
      RecyclerView lifeChannelList = ViewBindings.findChildViewById(rootView, id);
      if (lifeChannelList == null) {
        break missingId;
      }

      id = R.id.life_content_container;
      FrameLayout lifeContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (lifeContentContainer == null) {
        break missingId;
      }

      id = R.id.life_refresh_layout;
      SwipeRefreshLayout lifeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (lifeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.life_list;
      RecyclerView lifeList = ViewBindings.findChildViewById(rootView, id);
      if (lifeList == null) {
        break missingId;
      }

      id = R.id.life_sticky_tab_list;
      RecyclerView lifeStickyTabList = ViewBindings.findChildViewById(rootView, id);
      if (lifeStickyTabList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LifeFragmentBinding((LinearLayout) rootView, lifeSearch, lifeChannelList, lifeContentContainer, lifeRefreshLayout, lifeList, lifeStickyTabList);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
