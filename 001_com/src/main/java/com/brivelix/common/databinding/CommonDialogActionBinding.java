/*
 * Holds typed references to the action dialog's views, namely the title, the content text, the
 * positive and negative buttons and their containers, so callers skip repeated lookups. A binding
 * is built either by one of the inflate overloads, which always end in bind, or by handing an
 * already-inflated root to bind directly. bind resolves each child by resource ID and either
 * returns a binding with every field set or throws an exception naming the first ID it could not
 * find.
 */
package com.brivelix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.R;

/**
 * Instances come only from bind, because the constructor is private; every field is final and set
 * once there.
 */
public final class CommonDialogActionBinding implements ViewBinding {
    /**
     * This is the same object as commonActionDialogRoot, since bind passes the cast root view into
     * both constructor parameters.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout commonActionDialogActions;

    @NonNull
    public final TextView commonActionDialogContent;

    @NonNull
    public final LinearLayout commonActionDialogContentGroup;

    @NonNull
    public final Button commonActionDialogNegative;

    @NonNull
    public final Button commonActionDialogPositive;

    @NonNull
    public final LinearLayout commonActionDialogRoot;

    @NonNull
    public final TextView commonActionDialogTitle;

    private CommonDialogActionBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout commonActionDialogActions,
            @NonNull TextView commonActionDialogContent,
            @NonNull LinearLayout commonActionDialogContentGroup,
            @NonNull Button commonActionDialogNegative,
            @NonNull Button commonActionDialogPositive,
            @NonNull LinearLayout commonActionDialogRoot,
            @NonNull TextView commonActionDialogTitle
    ) {
        this.rootView = rootView;
        this.commonActionDialogActions = commonActionDialogActions;
        this.commonActionDialogContent = commonActionDialogContent;
        this.commonActionDialogContentGroup = commonActionDialogContentGroup;
        this.commonActionDialogNegative = commonActionDialogNegative;
        this.commonActionDialogPositive = commonActionDialogPositive;
        this.commonActionDialogRoot = commonActionDialogRoot;
        this.commonActionDialogTitle = commonActionDialogTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonDialogActionBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflated root gets no layout params from a container, and the
        // false flag matches having nothing to attach to.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonDialogActionBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflation itself never attaches, but a non-null parent is still passed so the root's
        // layout params are built for that parent; attaching is done below, and attachToParent
        // true with a null parent fails at addView with a NullPointerException.
        View root = inflater.inflate(R.layout.common_dialog_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonDialogActionBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before searching, so when a break leaves this block, id
        // still names the view that was absent; lookups run in a fixed order and only the first
        // missing one is reported.
        missingId: {
            id = R.id.common_action_dialog_actions;
            LinearLayout commonActionDialogActions = ViewBindings.findChildViewById(rootView, id);
            if (commonActionDialogActions == null) {
                break missingId;
            }

            id = R.id.common_action_dialog_content;
            TextView commonActionDialogContent = ViewBindings.findChildViewById(rootView, id);
            if (commonActionDialogContent == null) {
                break missingId;
            }

            id = R.id.common_action_dialog_content_group;
            LinearLayout commonActionDialogContentGroup = ViewBindings.findChildViewById(rootView, id);
            if (commonActionDialogContentGroup == null) {
                break missingId;
            }

            id = R.id.common_action_dialog_negative;
            Button commonActionDialogNegative = ViewBindings.findChildViewById(rootView, id);
            if (commonActionDialogNegative == null) {
                break missingId;
            }

            id = R.id.common_action_dialog_positive;
            Button commonActionDialogPositive = ViewBindings.findChildViewById(rootView, id);
            if (commonActionDialogPositive == null) {
                break missingId;
            }

            // The root is obtained by casting rather than by lookup, because findChildViewById
            // searches only the views below rootView; a root of another type throws
            // ClassCastException here.
            LinearLayout commonActionDialogRoot = (LinearLayout) rootView;

            id = R.id.common_action_dialog_title;
            TextView commonActionDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (commonActionDialogTitle == null) {
                break missingId;
            }

            return new CommonDialogActionBinding((LinearLayout) rootView, commonActionDialogActions,
                    commonActionDialogContent, commonActionDialogContentGroup,
                    commonActionDialogNegative, commonActionDialogPositive, commonActionDialogRoot,
                    commonActionDialogTitle);
        }
        // Reached only through a break, so id holds the missing view's ID, which is turned into
        // its package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
