/*
 * Binds the dialog_user_mine_store_search layout, exposing a text input, a clear button, a
 * RecyclerView list and a status text. Both inflate overloads build the view tree and pass it to
 * bind. bind fetches all four children and fails on the first missing one; only then does it call
 * the private constructor. The binding sets no listeners, adapter or layout manager, so the caller
 * attaches them to these fields after binding.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class DialogUserMineStoreSearchBinding implements ViewBinding {
  /**
   * Set from the view passed to bind after a cast to LinearLayout; a root of any other type makes
   * bind throw ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton userStoreSearchClear;

  @NonNull
  public final EditText userStoreSearchInput;

  /**
   * Exposed bare: nothing here gives it an adapter or layout manager, so the caller has to supply
   * both before it can show items.
   */
  @NonNull
  public final RecyclerView userStoreSearchList;

  @NonNull
  public final TextView userStoreSearchStatus;

  /**
   * Private; bind is the only caller, and it passes only references it has already checked for
   * null.
   */
  private DialogUserMineStoreSearchBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton userStoreSearchClear, @NonNull EditText userStoreSearchInput,
      @NonNull RecyclerView userStoreSearchList, @NonNull TextView userStoreSearchStatus) {
    this.rootView = rootView;
    this.userStoreSearchClear = userStoreSearchClear;
    this.userStoreSearchInput = userStoreSearchInput;
    this.userStoreSearchList = userStoreSearchList;
    this.userStoreSearchStatus = userStoreSearchStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserMineStoreSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no container layout parameters and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserMineStoreSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters to the inflated root, while the actual attach waits for
    // the addView below.
    View root = inflater.inflate(R.layout.dialog_user_mine_store_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserMineStoreSearchBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Order is clear, input, list, status; a layout lacking both the list and the status reports
    // user_store_search_list.
    missingId: {
      id = R.id.user_store_search_clear;
      ImageButton userStoreSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (userStoreSearchClear == null) {
        break missingId;
      }

      id = R.id.user_store_search_input;
      EditText userStoreSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (userStoreSearchInput == null) {
        break missingId;
      }

      id = R.id.user_store_search_list;
      RecyclerView userStoreSearchList = ViewBindings.findChildViewById(rootView, id);
      if (userStoreSearchList == null) {
        break missingId;
      }

      id = R.id.user_store_search_status;
      TextView userStoreSearchStatus = ViewBindings.findChildViewById(rootView, id);
      if (userStoreSearchStatus == null) {
        break missingId;
      }

      return new DialogUserMineStoreSearchBinding((LinearLayout) rootView, userStoreSearchClear,
          userStoreSearchInput, userStoreSearchList, userStoreSearchStatus);
    }
    // id still holds the failed lookup at this point, because each step assigns id before it
    // searches.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
