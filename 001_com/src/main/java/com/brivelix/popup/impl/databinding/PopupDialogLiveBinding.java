/*
 * Holds typed references to the views of the live popup dialog layout so callers can reach them
 * without repeated lookups. The one-argument inflate delegates to the three-argument one, which
 * inflates the layout and passes the result to bind. bind looks up each required view by ID and
 * either builds the binding or throws naming the first view it could not find. Once built, the
 * references never change.
 */
package com.brivelix.popup.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.popup.impl.R;

public final class PopupDialogLiveBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView popupLiveClose;

    @NonNull
    public final AppCompatImageView popupLiveCover;

    @NonNull
    public final LinearLayout popupLiveEnterButton;

    @NonNull
    public final AppCompatImageView popupLiveGuide;

    @NonNull
    public final AppCompatTextView popupLiveTitle;

    @NonNull
    public final ConstraintLayout popupLivingContainer;

    private PopupDialogLiveBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageView popupLiveClose, @NonNull AppCompatImageView popupLiveCover,
            @NonNull LinearLayout popupLiveEnterButton, @NonNull AppCompatImageView popupLiveGuide,
            @NonNull AppCompatTextView popupLiveTitle,
            @NonNull ConstraintLayout popupLivingContainer) {
        this.rootView = rootView;
        this.popupLiveClose = popupLiveClose;
        this.popupLiveCover = popupLiveCover;
        this.popupLiveEnterButton = popupLiveEnterButton;
        this.popupLiveGuide = popupLiveGuide;
        this.popupLiveTitle = popupLiveTitle;
        this.popupLivingContainer = popupLivingContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupDialogLiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupDialogLiveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attaching false lets the inflater apply the parent's layout
        // parameters without adding the view; adding happens below only when asked, and then
        // parent must not be null.
        View root = inflater.inflate(R.layout.popup_dialog_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupDialogLiveBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so a break out of this labeled block
        // leaves id set to the first missing view, in the order the checks run. If
        // popup_live_cover is absent, for example, id holds R.id.popup_live_cover, the remaining
        // four lookups are skipped, and the exception names that ID.
        missingId: {
            id = R.id.popup_live_close;
            AppCompatImageView popupLiveClose = ViewBindings.findChildViewById(rootView, id);
            if (popupLiveClose == null) {
                break missingId;
            }

            id = R.id.popup_live_cover;
            AppCompatImageView popupLiveCover = ViewBindings.findChildViewById(rootView, id);
            if (popupLiveCover == null) {
                break missingId;
            }

            id = R.id.popup_live_enter_button;
            LinearLayout popupLiveEnterButton = ViewBindings.findChildViewById(rootView, id);
            if (popupLiveEnterButton == null) {
                break missingId;
            }

            id = R.id.popup_live_guide;
            AppCompatImageView popupLiveGuide = ViewBindings.findChildViewById(rootView, id);
            if (popupLiveGuide == null) {
                break missingId;
            }

            id = R.id.popup_live_title;
            AppCompatTextView popupLiveTitle = ViewBindings.findChildViewById(rootView, id);
            if (popupLiveTitle == null) {
                break missingId;
            }

            id = R.id.popup_living_container;
            ConstraintLayout popupLivingContainer = ViewBindings.findChildViewById(rootView, id);
            if (popupLivingContainer == null) {
                break missingId;
            }

            // Reached only when all six lookups found their views; the root must be a LinearLayout
            // or this cast throws ClassCastException.
            return new PopupDialogLiveBinding((LinearLayout) rootView, popupLiveClose,
                    popupLiveCover, popupLiveEnterButton, popupLiveGuide, popupLiveTitle,
                    popupLivingContainer);
        }
        // Turns the numeric ID into its resource name so the message identifies the view rather
        // than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
