/*
 * Binds the layout R.layout.activity_user_mine_feedback_submit to typed fields: a checkbox, an
 * action text, a back button, three EditTexts, a count label and a RecyclerView. Both inflate
 * overloads end in bind, and callers can also pass an already inflated root straight to bind. bind
 * resolves every required child by id before the private constructor runs. A built instance
 * therefore holds only non-null views, and a missing view shows up as an exception rather than as
 * a null field.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class ActivityUserMineFeedbackSubmitBinding implements ViewBinding {
  /**
   * Root of the layout; because of this declared type, bind casts the passed view to LinearLayout,
   * so a root of any other class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox userFeedbackSubmitAccept;

  @NonNull
  public final TextView userFeedbackSubmitAction;

  @NonNull
  public final ImageButton userFeedbackSubmitBack;

  @NonNull
  public final EditText userFeedbackSubmitContact;

  @NonNull
  public final EditText userFeedbackSubmitContent;

  @NonNull
  public final TextView userFeedbackSubmitContentCount;

  @NonNull
  public final RecyclerView userFeedbackSubmitImages;

  @NonNull
  public final EditText userFeedbackSubmitPhone;

  /**
   * Reached only from bind after every lookup has succeeded, which is what backs the NonNull marks
   * on the public fields.
   */
  private ActivityUserMineFeedbackSubmitBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox userFeedbackSubmitAccept, @NonNull TextView userFeedbackSubmitAction,
      @NonNull ImageButton userFeedbackSubmitBack, @NonNull EditText userFeedbackSubmitContact,
      @NonNull EditText userFeedbackSubmitContent,
      @NonNull TextView userFeedbackSubmitContentCount,
      @NonNull RecyclerView userFeedbackSubmitImages, @NonNull EditText userFeedbackSubmitPhone) {
    this.rootView = rootView;
    this.userFeedbackSubmitAccept = userFeedbackSubmitAccept;
    this.userFeedbackSubmitAction = userFeedbackSubmitAction;
    this.userFeedbackSubmitBack = userFeedbackSubmitBack;
    this.userFeedbackSubmitContact = userFeedbackSubmitContact;
    this.userFeedbackSubmitContent = userFeedbackSubmitContent;
    this.userFeedbackSubmitContentCount = userFeedbackSubmitContentCount;
    this.userFeedbackSubmitImages = userFeedbackSubmitImages;
    this.userFeedbackSubmitPhone = userFeedbackSubmitPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere.
   */
  @NonNull
  public static ActivityUserMineFeedbackSubmitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserMineFeedbackSubmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root that container's layout parameters, while
    // false stops it from attaching; attaching happens below, and only on request.
    View root = inflater.inflate(R.layout.activity_user_mine_feedback_submit, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserMineFeedbackSubmitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id always holds the id last looked up, so a break leaves it at the missing view; if both
    // user_feedback_submit_content and user_feedback_submit_phone are absent, the content lookup
    // breaks first and only that name is reported.
    missingId: {
      id = R.id.user_feedback_submit_accept;
      // findChildViewById searches the views under rootView and yields null when none carries the
      // id, which sends control out of the block.
      CheckBox userFeedbackSubmitAccept = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitAccept == null) {
        break missingId;
      }

      id = R.id.user_feedback_submit_action;
      TextView userFeedbackSubmitAction = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitAction == null) {
        break missingId;
      }

      id = R.id.user_feedback_submit_back;
      ImageButton userFeedbackSubmitBack = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitBack == null) {
        break missingId;
      }

      id = R.id.user_feedback_submit_contact;
      EditText userFeedbackSubmitContact = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitContact == null) {
        break missingId;
      }

      id = R.id.user_feedback_submit_content;
      EditText userFeedbackSubmitContent = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitContent == null) {
        break missingId;
      }

      id = R.id.user_feedback_submit_content_count;
      TextView userFeedbackSubmitContentCount = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitContentCount == null) {
        break missingId;
      }

      id = R.id.user_feedback_submit_images;
      RecyclerView userFeedbackSubmitImages = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitImages == null) {
        break missingId;
      }

      id = R.id.user_feedback_submit_phone;
      EditText userFeedbackSubmitPhone = ViewBindings.findChildViewById(rootView, id);
      if (userFeedbackSubmitPhone == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view; the cast also requires the root
      // itself to be a LinearLayout.
      return new ActivityUserMineFeedbackSubmitBinding((LinearLayout) rootView,
          userFeedbackSubmitAccept, userFeedbackSubmitAction, userFeedbackSubmitBack,
          userFeedbackSubmitContact, userFeedbackSubmitContent, userFeedbackSubmitContentCount,
          userFeedbackSubmitImages, userFeedbackSubmitPhone);
    }
    // getResourceName turns the numeric id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
