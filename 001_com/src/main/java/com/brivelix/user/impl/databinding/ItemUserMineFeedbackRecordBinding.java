/*
 * Exposes the views of the item_user_mine_feedback_record layout as final fields: a
 * ConstraintLayout holding an actions LinearLayout and content, detail, evaluate, status and time
 * text views. inflate creates the tree from the resource and passes it to bind. bind resolves the
 * six children in sequence and either builds the binding with all of them or throws before any
 * instance exists. Callers read the fields directly and use getRoot for the top-level view.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ItemUserMineFeedbackRecordBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout userFeedbackRecordActions;

  @NonNull
  public final TextView userFeedbackRecordContent;

  @NonNull
  public final TextView userFeedbackRecordDetail;

  @NonNull
  public final TextView userFeedbackRecordEvaluate;

  @NonNull
  public final TextView userFeedbackRecordStatus;

  @NonNull
  public final TextView userFeedbackRecordTime;

  /**
   * Only bind calls this, after every lookup succeeded, which is why all parameters can be
   * NonNull.
   */
  private ItemUserMineFeedbackRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout userFeedbackRecordActions,
      @NonNull TextView userFeedbackRecordContent, @NonNull TextView userFeedbackRecordDetail,
      @NonNull TextView userFeedbackRecordEvaluate, @NonNull TextView userFeedbackRecordStatus,
      @NonNull TextView userFeedbackRecordTime) {
    this.rootView = rootView;
    this.userFeedbackRecordActions = userFeedbackRecordActions;
    this.userFeedbackRecordContent = userFeedbackRecordContent;
    this.userFeedbackRecordDetail = userFeedbackRecordDetail;
    this.userFeedbackRecordEvaluate = userFeedbackRecordEvaluate;
    this.userFeedbackRecordStatus = userFeedbackRecordStatus;
    this.userFeedbackRecordTime = userFeedbackRecordTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMineFeedbackRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false): no parent, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserMineFeedbackRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so attaching, when requested, happens only through
    // addView below.
    View root = inflater.inflate(R.layout.item_user_mine_feedback_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is actions, content, detail, evaluate, status, time. The first null stops the
   * search, so a layout missing both detail and time reports detail, and the remaining lookups do
   * not run.
   */
  @NonNull
  public static ItemUserMineFeedbackRecordBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.user_feedback_record_actions;
      LinearLayout userFeedbackRecordActions = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackRecordActions == null) {
        break missingId;
      }

      id = R.id.user_feedback_record_content;
      TextView userFeedbackRecordContent = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackRecordContent == null) {
        break missingId;
      }

      id = R.id.user_feedback_record_detail;
      TextView userFeedbackRecordDetail = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackRecordDetail == null) {
        break missingId;
      }

      id = R.id.user_feedback_record_evaluate;
      TextView userFeedbackRecordEvaluate = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackRecordEvaluate == null) {
        break missingId;
      }

      id = R.id.user_feedback_record_status;
      TextView userFeedbackRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackRecordStatus == null) {
        break missingId;
      }

      id = R.id.user_feedback_record_time;
      TextView userFeedbackRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackRecordTime == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all six children were found.
      return new ItemUserMineFeedbackRecordBinding((ConstraintLayout) rootView,
          userFeedbackRecordActions, userFeedbackRecordContent, userFeedbackRecordDetail,
          userFeedbackRecordEvaluate, userFeedbackRecordStatus, userFeedbackRecordTime);
    }
    // id still holds the failed lookup's ID, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
