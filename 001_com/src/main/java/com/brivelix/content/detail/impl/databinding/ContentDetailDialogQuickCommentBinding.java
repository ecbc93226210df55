/*
 * Binds the quick comment dialog layout to typed views. inflate builds the tree from
 * R.layout.content_detail_dialog_quick_comment, and bind checks that the header, list, live switch
 * and title are all present. The private constructor stores them in final fields for callers. The
 * root LinearLayout is exposed both through getRoot and contentDetailQuickCommentRoot, which hold
 * the same object.
 */
package com.brivelix.content.detail.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.content.detail.impl.R;

public final class ContentDetailDialogQuickCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentDetailQuickCommentHeader;

  @NonNull
  public final RecyclerView contentDetailQuickCommentList;

  /**
   * The layout must declare this view as a SwitchCompat or subclass, because bind's typed
   * assignment casts the looked-up view to it and would throw ClassCastException otherwise.
   */
  @NonNull
  public final SwitchCompat contentDetailQuickCommentLiveSwitch;

  @NonNull
  public final LinearLayout contentDetailQuickCommentRoot;

  @NonNull
  public final TextView contentDetailQuickCommentTitle;

  private ContentDetailDialogQuickCommentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentDetailQuickCommentHeader,
      @NonNull RecyclerView contentDetailQuickCommentList,
      @NonNull SwitchCompat contentDetailQuickCommentLiveSwitch,
      @NonNull LinearLayout contentDetailQuickCommentRoot,
      @NonNull TextView contentDetailQuickCommentTitle) {
    this.rootView = rootView;
    this.contentDetailQuickCommentHeader = contentDetailQuickCommentHeader;
    this.contentDetailQuickCommentList = contentDetailQuickCommentList;
    this.contentDetailQuickCommentLiveSwitch = contentDetailQuickCommentLiveSwitch;
    this.contentDetailQuickCommentRoot = contentDetailQuickCommentRoot;
    this.contentDetailQuickCommentTitle = contentDetailQuickCommentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDetailDialogQuickCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent only for layout params, without attaching, then adds the root itself
   * when attachToParent is true; that case requires a non-null parent.
   */
  @NonNull
  public static ContentDetailDialogQuickCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_detail_dialog_quick_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentDetailDialogQuickCommentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each of the four lookups, so a break leaves it at the ID that failed. The
    // view reported is the first one missing in header, list, switch, title order.
    missingId: {
      id = R.id.content_detail_quick_comment_header;
      LinearLayout contentDetailQuickCommentHeader = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailQuickCommentHeader == null) {
        break missingId;
      }

      id = R.id.content_detail_quick_comment_list;
      RecyclerView contentDetailQuickCommentList = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailQuickCommentList == null) {
        break missingId;
      }

      id = R.id.content_detail_quick_comment_live_switch;
      SwitchCompat contentDetailQuickCommentLiveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailQuickCommentLiveSwitch == null) {
        break missingId;
      }

      // The root is cast rather than looked up, after the switch check. If the layout's root
      // element is not a LinearLayout this throws ClassCastException, but only when the three
      // earlier views were found.
      LinearLayout contentDetailQuickCommentRoot = (LinearLayout) rootView;

      id = R.id.content_detail_quick_comment_title;
      TextView contentDetailQuickCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentDetailQuickCommentTitle == null) {
        break missingId;
      }

      return new ContentDetailDialogQuickCommentBinding((LinearLayout) rootView,
          contentDetailQuickCommentHeader, contentDetailQuickCommentList,
          contentDetailQuickCommentLiveSwitch, contentDetailQuickCommentRoot,
          contentDetailQuickCommentTitle);
    }
    // Reached only by a break; the message carries the resource name of the missing ID, and the
    // exception type is NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
