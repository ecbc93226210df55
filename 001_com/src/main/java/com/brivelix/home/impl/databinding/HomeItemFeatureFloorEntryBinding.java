/*
 * Gives typed access to the four ID'd children of home_item_feature_floor_entry, a layout with a
 * FrameLayout root. The children are a ShapeableImageView background, an ImageView icon and two
 * TextViews for subtitle and title. Both inflate overloads delegate to bind. bind checks the four
 * IDs in order and constructs the binding only when every one is found, so the public fields are
 * never null. When an ID is missing, bind throws a NullPointerException naming the first absent
 * one.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * View Binding for {@link R.layout#home_item_feature_floor_entry}.
 */
public final class HomeItemFeatureFloorEntryBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Declared as ShapeableImageView from Material Components rather than a plain ImageView, so
     * the view with this ID must be that class or a subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final ShapeableImageView homeFeatureFloorEntryBg;

    @NonNull
    public final ImageView homeFeatureFloorEntryIcon;

    @NonNull
    public final TextView homeFeatureFloorEntrySubtitle;

    @NonNull
    public final TextView homeFeatureFloorEntryTitle;

    /**
     * Private; bind is the only caller and passes views it has already checked for null.
     */
    private HomeItemFeatureFloorEntryBinding(@NonNull FrameLayout rootView,
                                             @NonNull ShapeableImageView homeFeatureFloorEntryBg,
                                             @NonNull ImageView homeFeatureFloorEntryIcon,
                                             @NonNull TextView homeFeatureFloorEntrySubtitle,
                                             @NonNull TextView homeFeatureFloorEntryTitle) {
        this.rootView = rootView;
        this.homeFeatureFloorEntryBg = homeFeatureFloorEntryBg;
        this.homeFeatureFloorEntryIcon = homeFeatureFloorEntryIcon;
        this.homeFeatureFloorEntrySubtitle = homeFeatureFloorEntrySubtitle;
        this.homeFeatureFloorEntryTitle = homeFeatureFloorEntryTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflate(inflater, null, false): the new root has no parent layout params and
     * is not attached anywhere.
     */
    @NonNull
    public static HomeItemFeatureFloorEntryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeItemFeatureFloorEntryBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes inflate return the new FrameLayout instead of parent; parent, when given,
        // still supplies layout params for the root.
        View root = inflater.inflate(R.layout.home_item_feature_floor_entry, parent, false);
        // Attaching needs a non-null parent and happens before bind, so a view tree with a missing
        // child has already been added to parent when the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a FrameLayout whose tree holds all four IDs, each with a view
     * of the declared type.
     */
    @NonNull
    public static HomeItemFeatureFloorEntryBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out and is reported by its ID.
        int id;
        missingId: {
            // The order is bg, icon, subtitle, title, alphabetical by ID. A view tree missing both
            // subtitle and title reports subtitle, because the block exits at the first miss.
            id = R.id.home_feature_floor_entry_bg;
            ShapeableImageView homeFeatureFloorEntryBg = ViewBindings.findChildViewById(rootView, id);
            if (homeFeatureFloorEntryBg == null) {
                break missingId;
            }

            id = R.id.home_feature_floor_entry_icon;
            ImageView homeFeatureFloorEntryIcon = ViewBindings.findChildViewById(rootView, id);
            if (homeFeatureFloorEntryIcon == null) {
                break missingId;
            }

            id = R.id.home_feature_floor_entry_subtitle;
            TextView homeFeatureFloorEntrySubtitle = ViewBindings.findChildViewById(rootView, id);
            if (homeFeatureFloorEntrySubtitle == null) {
                break missingId;
            }

            id = R.id.home_feature_floor_entry_title;
            TextView homeFeatureFloorEntryTitle = ViewBindings.findChildViewById(rootView, id);
            if (homeFeatureFloorEntryTitle == null) {
                break missingId;
            }

            // Reached only when all four lookups succeeded; the root cast here throws
            // ClassCastException if rootView is not a FrameLayout.
            return new HomeItemFeatureFloorEntryBinding((FrameLayout) rootView,
                    homeFeatureFloorEntryBg, homeFeatureFloorEntryIcon,
                    homeFeatureFloorEntrySubtitle, homeFeatureFloorEntryTitle);
        }
        // id still holds the ID assigned just before the failed lookup, and getResourceName turns
        // it into a readable package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
