/*
 * Holds typed references to the twelve named views of the about screen layout, including the
 * toolbar, back button, status bar spacer, app icon and several text rows. inflate builds the view
 * tree from the layout and passes it to bind, which checks every required ID in turn and either
 * returns a binding over a ConstraintLayout root or throws naming the first view it could not
 * find. Callers that already have the inflated tree can call bind directly. All references are
 * fixed at construction.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.ui.view.CommonStatusBarSpacerView;
import com.brivelix.user.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ActivityUserMineAboutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView userAboutAiModel;

    @NonNull
    public final ShapeableImageView userAboutAppIcon;

    @NonNull
    public final TextView userAboutAppName;

    @NonNull
    public final ImageButton userAboutBack;

    @NonNull
    public final LinearLayout userAboutBottomLayout;

    @NonNull
    public final LinearLayout userAboutCenterLayout;

    @NonNull
    public final TextView userAboutContact;

    @NonNull
    public final TextView userAboutIcpInfo;

    @NonNull
    public final TextView userAboutPrivacy;

    /**
     * Typed as the shared CommonStatusBarSpacerView, so bind needs the layout to hold a view of
     * that class at user_about_status_bar_spacer.
     */
    @NonNull
    public final CommonStatusBarSpacerView userAboutStatusBarSpacer;

    @NonNull
    public final ConstraintLayout userAboutToolbar;

    @NonNull
    public final TextView userAboutVersion;

    private ActivityUserMineAboutBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView userAboutAiModel, @NonNull ShapeableImageView userAboutAppIcon,
            @NonNull TextView userAboutAppName, @NonNull ImageButton userAboutBack,
            @NonNull LinearLayout userAboutBottomLayout,
            @NonNull LinearLayout userAboutCenterLayout, @NonNull TextView userAboutContact,
            @NonNull TextView userAboutIcpInfo, @NonNull TextView userAboutPrivacy,
            @NonNull CommonStatusBarSpacerView userAboutStatusBarSpacer,
            @NonNull ConstraintLayout userAboutToolbar, @NonNull TextView userAboutVersion) {
        this.rootView = rootView;
        this.userAboutAiModel = userAboutAiModel;
        this.userAboutAppIcon = userAboutAppIcon;
        this.userAboutAppName = userAboutAppName;
        this.userAboutBack = userAboutBack;
        this.userAboutBottomLayout = userAboutBottomLayout;
        this.userAboutCenterLayout = userAboutCenterLayout;
        this.userAboutContact = userAboutContact;
        this.userAboutIcpInfo = userAboutIcpInfo;
        this.userAboutPrivacy = userAboutPrivacy;
        this.userAboutStatusBarSpacer = userAboutStatusBarSpacer;
        this.userAboutToolbar = userAboutToolbar;
        this.userAboutVersion = userAboutVersion;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserMineAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout parameters from a container and is
        // not attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserMineAboutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is handed to the inflater only for its layout parameters; attaching happens
        // on the next lines, and only when attachToParent is true, which then needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_user_mine_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserMineAboutBinding bind(@NonNull View rootView) {
        int id;
        // Every check below writes its ID into id before the lookup, so breaking out of this
        // labeled block leaves id naming the first missing view in check order, and later lookups
        // do not run. With all views present except user_about_privacy, for instance, eight
        // lookups succeed, the ninth fails, and the exception reports user_about_privacy while
        // user_about_status_bar_spacer, user_about_toolbar and user_about_version are never
        // searched.
        missingId: {
            id = R.id.user_about_ai_model;
            // A view of a different class under this ID fails the cast at this assignment with
            // ClassCastException instead of being treated as missing.
            TextView userAboutAiModel = ViewBindings.findChildViewById(rootView, id);
            if (userAboutAiModel == null) {
                break missingId;
            }

            id = R.id.user_about_app_icon;
            ShapeableImageView userAboutAppIcon = ViewBindings.findChildViewById(rootView, id);
            if (userAboutAppIcon == null) {
                break missingId;
            }

            id = R.id.user_about_app_name;
            TextView userAboutAppName = ViewBindings.findChildViewById(rootView, id);
            if (userAboutAppName == null) {
                break missingId;
            }

            id = R.id.user_about_back;
            ImageButton userAboutBack = ViewBindings.findChildViewById(rootView, id);
            if (userAboutBack == null) {
                break missingId;
            }

            id = R.id.user_about_bottom_layout;
            LinearLayout userAboutBottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (userAboutBottomLayout == null) {
                break missingId;
            }

            id = R.id.user_about_center_layout;
            LinearLayout userAboutCenterLayout = ViewBindings.findChildViewById(rootView, id);
            if (userAboutCenterLayout == null) {
                break missingId;
            }

            id = R.id.user_about_contact;
            TextView userAboutContact = ViewBindings.findChildViewById(rootView, id);
            if (userAboutContact == null) {
                break missingId;
            }

            id = R.id.user_about_icp_info;
            TextView userAboutIcpInfo = ViewBindings.findChildViewById(rootView, id);
            if (userAboutIcpInfo == null) {
                break missingId;
            }

            id = R.id.user_about_privacy;
            TextView userAboutPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (userAboutPrivacy == null) {
                break missingId;
            }

            id = R.id.user_about_status_bar_spacer;
            CommonStatusBarSpacerView userAboutStatusBarSpacer = ViewBindings.findChildViewById(rootView, id);
            if (userAboutStatusBarSpacer == null) {
                break missingId;
            }

            id = R.id.user_about_toolbar;
            ConstraintLayout userAboutToolbar = ViewBindings.findChildViewById(rootView, id);
            if (userAboutToolbar == null) {
                break missingId;
            }

            id = R.id.user_about_version;
            TextView userAboutVersion = ViewBindings.findChildViewById(rootView, id);
            if (userAboutVersion == null) {
                break missingId;
            }

            // Only reached when all twelve lookups returned views; the root is cast to
            // ConstraintLayout, which throws ClassCastException if the layout root is any other
            // type.
            return new ActivityUserMineAboutBinding((ConstraintLayout) rootView, userAboutAiModel,
                    userAboutAppIcon, userAboutAppName, userAboutBack, userAboutBottomLayout,
                    userAboutCenterLayout, userAboutContact, userAboutIcpInfo, userAboutPrivacy,
                    userAboutStatusBarSpacer, userAboutToolbar, userAboutVersion);
        }
        // getResourceName yields the package-qualified name of the missing ID, which the message
        // carries instead of the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
