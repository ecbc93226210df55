/*
 * Binds the loading dialog layout, whose root FrameLayout and one ImageView indicator are the only
 * views exposed. Callers inflate through either inflate overload or call bind on an existing root,
 * and bind returns a binding with both fields set or throws.
 */
package com.brivelix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.R;

public final class CommonDialogLoadingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout commonLoadingDialogRoot;

    @NonNull
    public final ImageView commonLoadingIndicator;

    private CommonDialogLoadingBinding(
            @NonNull FrameLayout rootView,
            @NonNull FrameLayout commonLoadingDialogRoot,
            @NonNull ImageView commonLoadingIndicator
    ) {
        this.rootView = rootView;
        this.commonLoadingDialogRoot = commonLoadingDialogRoot;
        this.commonLoadingIndicator = commonLoadingIndicator;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonDialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonDialogLoadingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates without attaching so bind sees the bare root; a parent is only added to when
        // attachToParent is true, which needs that parent to be non-null.
        View root = inflater.inflate(R.layout.common_dialog_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonDialogLoadingBinding bind(@NonNull View rootView) {
        // The cast runs before the lookup, so a root of the wrong type fails with
        // ClassCastException even if the indicator exists; the same object becomes both rootView
        // and commonLoadingDialogRoot.
        FrameLayout commonLoadingDialogRoot = (FrameLayout) rootView;

        int id = R.id.common_loading_indicator;
        ImageView commonLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
        // With just one required child no labeled block is needed, and the missing ID's resource
        // name is built and thrown right here.
        if (commonLoadingIndicator == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new CommonDialogLoadingBinding((FrameLayout) rootView, commonLoadingDialogRoot,
                commonLoadingIndicator);
    }
}
