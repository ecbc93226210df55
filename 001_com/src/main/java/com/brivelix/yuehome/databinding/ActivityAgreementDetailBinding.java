/*
 * Holds typed references to the views of the activity_agreement_detail layout. Both inflate
 * overloads inflate that layout and pass the result to bind. bind looks up each required child by
 * id, then either builds the binding or throws NullPointerException naming the first id it could
 * not find. The root LinearLayout is exposed both through getRoot() and as agreementDetailRoot.
 */
package com.brivelix.yuehome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.yuehome.R;

public final class ActivityAgreementDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton agreementDetailBack;

  @NonNull
  public final TextView agreementDetailEmpty;

  @NonNull
  public final ProgressBar agreementDetailLoading;

  /**
   * The same object as rootView, taken by cast in bind rather than by lookup.
   */
  @NonNull
  public final LinearLayout agreementDetailRoot;

  @NonNull
  public final TextView agreementDetailTitle;

  @NonNull
  public final WebView agreementDetailWebView;

  private ActivityAgreementDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton agreementDetailBack, @NonNull TextView agreementDetailEmpty,
      @NonNull ProgressBar agreementDetailLoading, @NonNull LinearLayout agreementDetailRoot,
      @NonNull TextView agreementDetailTitle, @NonNull WebView agreementDetailWebView) {
    this.rootView = rootView;
    this.agreementDetailBack = agreementDetailBack;
    this.agreementDetailEmpty = agreementDetailEmpty;
    this.agreementDetailLoading = agreementDetailLoading;
    this.agreementDetailRoot = agreementDetailRoot;
    this.agreementDetailTitle = agreementDetailTitle;
    this.agreementDetailWebView = agreementDetailWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgreementDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgreementDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the layout's own root rather than the parent, so
    // bind receives the right view. The parent only supplies layout params, and attaching is done
    // by the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_agreement_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgreementDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.agreement_detail_back;
      // A view found under this id but of another type fails with ClassCastException here, not
      // with the NullPointerException below.
      ImageButton agreementDetailBack = ViewBindings.findChildViewById(rootView, id);
      if (agreementDetailBack == null) {
        break missingId;
      }

      id = R.id.agreement_detail_empty;
      TextView agreementDetailEmpty = ViewBindings.findChildViewById(rootView, id);
      if (agreementDetailEmpty == null) {
        break missingId;
      }

      id = R.id.agreement_detail_loading;
      ProgressBar agreementDetailLoading = ViewBindings.findChildViewById(rootView, id);
      if (agreementDetailLoading == null) {
        break missingId;
      }

      // The lookup helper searches only below rootView, so the root is taken by cast. A root that
      // is not a LinearLayout throws ClassCastException.
      LinearLayout agreementDetailRoot = (LinearLayout) rootView;

      id = R.id.agreement_detail_title;
      TextView agreementDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (agreementDetailTitle == null) {
        break missingId;
      }

      id = R.id.agreement_detail_web_view;
      WebView agreementDetailWebView = ViewBindings.findChildViewById(rootView, id);
      if (agreementDetailWebView == null) {
        break missingId;
      }

      return new ActivityAgreementDetailBinding((LinearLayout) rootView, agreementDetailBack,
          agreementDetailEmpty, agreementDetailLoading, agreementDetailRoot, agreementDetailTitle,
          agreementDetailWebView);
    }
    // For example, if agreement_detail_back is found but agreement_detail_empty is not, id still
    // holds agreement_detail_empty and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
