/*
 * Holds typed references to the views of the life_activity_search layout, found once by ID.
 * inflate creates the layout and hands its root to bind. bind looks up each required view in a
 * fixed order, then either builds the binding through the private constructor or throws an error
 * naming the first missing ID. Callers then read the public fields and getRoot instead of calling
 * findViewById themselves.
 */
package com.brivelix.life.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
 * View Binding for {@link R.layout#life_activity_search}.
 */
public final class LifeActivitySearchBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts it to LinearLayout, so the layout's root element must
   * be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every view field is final and non-null, since bind constructs the binding only after all
   * lookups succeed.
   */
  @NonNull
  public final LinearLayout lifeSearchBar;

  @NonNull
  public final EditText lifeSearchInput;

  @NonNull
  public final ImageView lifeSearchClear;

  @NonNull
  public final TextView lifeSearchCancel;

  @NonNull
  public final LinearLayout lifeSearchKeywordContainer;

  @NonNull
  public final LinearLayout lifeSearchHistorySection;

  @NonNull
  public final ImageView lifeSearchDeleteHistory;

  @NonNull
  public final RecyclerView lifeSearchHistoryList;

  @NonNull
  public final LinearLayout lifeSearchRecommendSection;

  @NonNull
  public final RecyclerView lifeSearchRecommendList;

  @NonNull
  public final SwipeRefreshLayout lifeSearchRefreshLayout;

  @NonNull
  public final RecyclerView lifeSearchResultList;

  @NonNull
  public final LinearLayout lifeSearchStateContainer;

  @NonNull
  public final TextView lifeSearchStateText;

  @NonNull
  public final TextView lifeSearchStateRetry;

  /**
   * Only bind calls this, and only after every lookup succeeded, so no argument is null.
   */
  private LifeActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lifeSearchBar, @NonNull EditText lifeSearchInput, @NonNull ImageView lifeSearchClear, @NonNull TextView lifeSearchCancel, @NonNull LinearLayout lifeSearchKeywordContainer, @NonNull LinearLayout lifeSearchHistorySection, @NonNull ImageView lifeSearchDeleteHistory, @NonNull RecyclerView lifeSearchHistoryList, @NonNull LinearLayout lifeSearchRecommendSection, @NonNull RecyclerView lifeSearchRecommendList, @NonNull SwipeRefreshLayout lifeSearchRefreshLayout, @NonNull RecyclerView lifeSearchResultList, @NonNull LinearLayout lifeSearchStateContainer, @NonNull TextView lifeSearchStateText, @NonNull TextView lifeSearchStateRetry) {
    this.rootView = rootView;
    this.lifeSearchBar = lifeSearchBar;
    this.lifeSearchInput = lifeSearchInput;
    this.lifeSearchClear = lifeSearchClear;
    this.lifeSearchCancel = lifeSearchCancel;
    this.lifeSearchKeywordContainer = lifeSearchKeywordContainer;
    this.lifeSearchHistorySection = lifeSearchHistorySection;
    this.lifeSearchDeleteHistory = lifeSearchDeleteHistory;
    this.lifeSearchHistoryList = lifeSearchHistoryList;
    this.lifeSearchRecommendSection = lifeSearchRecommendSection;
    this.lifeSearchRecommendList = lifeSearchRecommendList;
    this.lifeSearchRefreshLayout = lifeSearchRefreshLayout;
    this.lifeSearchResultList = lifeSearchResultList;
    this.lifeSearchStateContainer = lifeSearchStateContainer;
    this.lifeSearchStateText = lifeSearchStateText;
    this.lifeSearchStateRetry = lifeSearchStateRetry;
  }

  /**
   * Returns the same view that was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater ignores the root element's layout params.
   */
  @NonNull
  public static LifeActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LifeActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent, and bind receives that root. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.life_activity_search, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LifeActivitySearchBinding bind(@NonNull View rootView) {
    // id holds the ID of the most recent lookup, so after a break it names the view that was not
    // found.
    int id;
    // Labelled block: any failed lookup breaks out to the error code after it, and reaching the
    // block's end returns the binding.
    missingId: {
      // Lookups run in field order, so when several views are missing only the first in this
      // sequence is reported.
      id = R.id.life_search_bar;
      // findChildViewById searches the views below rootView for the ID, and a null result stops
      // the lookups.
      LinearLayout lifeSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchBar == null) {
        break missingId;
      }

      id = R.id.life_search_input;
      EditText lifeSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchInput == null) {
        break missingId;
      }

      id = R.id.life_search_clear;
      ImageView lifeSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchClear == null) {
        break missingId;
      }

      id = R.id.life_search_cancel;
      TextView lifeSearchCancel = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchCancel == null) {
        break missingId;
      }

      id = R.id.life_search_keyword_container;
      LinearLayout lifeSearchKeywordContainer = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchKeywordContainer == null) {
        break missingId;
      }

      id = R.id.life_search_history_section;
      LinearLayout lifeSearchHistorySection = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchHistorySection == null) {
        break missingId;
      }

      id = R.id.life_search_delete_history;
      ImageView lifeSearchDeleteHistory = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchDeleteHistory == null) {
        break missingId;
      }

      id = R.id.life_search_history_list;
      RecyclerView lifeSearchHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchHistoryList == null) {
        break missingId;
      }

      id = R.id.life_search_recommend_section;
      LinearLayout lifeSearchRecommendSection = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchRecommendSection == null) {
        break missingId;
      }

      id = R.id.life_search_recommend_list;
      RecyclerView lifeSearchRecommendList = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchRecommendList == null) {
        break missingId;
      }

      id = R.id.life_search_refresh_layout;
      SwipeRefreshLayout lifeSearchRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchRefreshLayout == null) {
        break missingId;
      }

      id = R.id.life_search_result_list;
      RecyclerView lifeSearchResultList = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchResultList == null) {
        break missingId;
      }

      id = R.id.life_search_state_container;
      LinearLayout lifeSearchStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchStateContainer == null) {
        break missingId;
      }

      id = R.id.life_search_state_text;
      TextView lifeSearchStateText = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchStateText == null) {
        break missingId;
      }

      id = R.id.life_search_state_retry;
      TextView lifeSearchStateRetry = ViewBindings.findChildViewById(rootView, id);
      if (lifeSearchStateRetry == null) {
        break missingId;
      }

      // The cast throws if the layout's root is not a LinearLayout.
      return new LifeActivitySearchBinding((LinearLayout) rootView, lifeSearchBar, lifeSearchInput, lifeSearchClear, lifeSearchCancel, lifeSearchKeywordContainer, lifeSearchHistorySection, lifeSearchDeleteHistory, lifeSearchHistoryList, lifeSearchRecommendSection, lifeSearchRecommendList, lifeSearchRefreshLayout, lifeSearchResultList, lifeSearchStateContainer, lifeSearchStateText, lifeSearchStateRetry);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name for the message.
    // It throws if the ID is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException carrying that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
