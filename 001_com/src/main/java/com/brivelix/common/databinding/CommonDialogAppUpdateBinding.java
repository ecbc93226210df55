/*
 * Gives typed access to the app update dialog's views: title, version, content, force notice,
 * status, progress bar and group, and the confirm and cancel buttons with their container. Either
 * inflate overload creates the layout and hands the root to bind, which can also be called on its
 * own with a root inflated elsewhere. bind looks up each of the ten children by ID in a fixed
 * order and returns a fully populated binding, or throws a NullPointerException naming the first
 * ID that is absent, so a returned binding never holds a null field.
 */
package com.brivelix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.R;

/**
 * Only bind can construct instances, because the constructor is private; all fields are final.
 */
public final class CommonDialogAppUpdateBinding implements ViewBinding {
    /**
     * The root has no public field of its own here, so callers reach it only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout commonAppUpdateActions;

    @NonNull
    public final Button commonAppUpdateCancel;

    @NonNull
    public final Button commonAppUpdateConfirm;

    @NonNull
    public final TextView commonAppUpdateContent;

    @NonNull
    public final TextView commonAppUpdateForceNotice;

    @NonNull
    public final ProgressBar commonAppUpdateProgress;

    @NonNull
    public final LinearLayout commonAppUpdateProgressGroup;

    @NonNull
    public final TextView commonAppUpdateStatus;

    @NonNull
    public final TextView commonAppUpdateTitle;

    @NonNull
    public final TextView commonAppUpdateVersion;

    private CommonDialogAppUpdateBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout commonAppUpdateActions,
            @NonNull Button commonAppUpdateCancel,
            @NonNull Button commonAppUpdateConfirm,
            @NonNull TextView commonAppUpdateContent,
            @NonNull TextView commonAppUpdateForceNotice,
            @NonNull ProgressBar commonAppUpdateProgress,
            @NonNull LinearLayout commonAppUpdateProgressGroup,
            @NonNull TextView commonAppUpdateStatus,
            @NonNull TextView commonAppUpdateTitle,
            @NonNull TextView commonAppUpdateVersion
    ) {
        this.rootView = rootView;
        this.commonAppUpdateActions = commonAppUpdateActions;
        this.commonAppUpdateCancel = commonAppUpdateCancel;
        this.commonAppUpdateConfirm = commonAppUpdateConfirm;
        this.commonAppUpdateContent = commonAppUpdateContent;
        this.commonAppUpdateForceNotice = commonAppUpdateForceNotice;
        this.commonAppUpdateProgress = commonAppUpdateProgress;
        this.commonAppUpdateProgressGroup = commonAppUpdateProgressGroup;
        this.commonAppUpdateStatus = commonAppUpdateStatus;
        this.commonAppUpdateTitle = commonAppUpdateTitle;
        this.commonAppUpdateVersion = commonAppUpdateVersion;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonDialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is inflated without parent layout params and is never
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonDialogAppUpdateBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only so layout params suit it; attaching happens afterwards, and
        // requesting it with a null parent throws a NullPointerException at addView.
        View root = inflater.inflate(R.layout.common_dialog_app_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonDialogAppUpdateBinding bind(@NonNull View rootView) {
        int id;
        // Setting id before each search means a break leaves id holding the ID that was not found;
        // for example, if commonAppUpdateActions is present but commonAppUpdateCancel is absent,
        // the block exits with id equal to R.id.commonAppUpdateCancel and the eight later lookups
        // never run.
        missingId: {
            id = R.id.commonAppUpdateActions;
            LinearLayout commonAppUpdateActions = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateActions == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateCancel;
            Button commonAppUpdateCancel = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateCancel == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateConfirm;
            Button commonAppUpdateConfirm = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateConfirm == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateContent;
            TextView commonAppUpdateContent = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateContent == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateForceNotice;
            TextView commonAppUpdateForceNotice = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateForceNotice == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateProgress;
            ProgressBar commonAppUpdateProgress = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateProgress == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateProgressGroup;
            LinearLayout commonAppUpdateProgressGroup = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateProgressGroup == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateStatus;
            TextView commonAppUpdateStatus = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateStatus == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateTitle;
            TextView commonAppUpdateTitle = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateTitle == null) {
                break missingId;
            }

            id = R.id.commonAppUpdateVersion;
            TextView commonAppUpdateVersion = ViewBindings.findChildViewById(rootView, id);
            if (commonAppUpdateVersion == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout; any other root type throws
            // ClassCastException here, after all ten child lookups have already succeeded.
            return new CommonDialogAppUpdateBinding((LinearLayout) rootView,
                    commonAppUpdateActions, commonAppUpdateCancel, commonAppUpdateConfirm,
                    commonAppUpdateContent, commonAppUpdateForceNotice, commonAppUpdateProgress,
                    commonAppUpdateProgressGroup, commonAppUpdateStatus, commonAppUpdateTitle,
                    commonAppUpdateVersion);
        }
        // Only reached by a break; the resource name of the missing ID, in package:type/entry
        // form, is appended to the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
