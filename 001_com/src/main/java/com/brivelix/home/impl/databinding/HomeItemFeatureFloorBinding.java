/*
 * Binds home_item_feature_floor, whose root view is itself the RecyclerView, so getRoot and
 * homeFeatureFloorEntryList return the same instance. inflate produces the view and bind only
 * checks it for null and casts it, without any ID lookup.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brivelix.home.impl.R;

/**
 * View Binding for {@link R.layout#home_item_feature_floor}.
 */
public final class HomeItemFeatureFloorBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView homeFeatureFloorEntryList;

    private HomeItemFeatureFloorBinding(@NonNull RecyclerView rootView,
                                        @NonNull RecyclerView homeFeatureFloorEntryList) {
        this.rootView = rootView;
        this.homeFeatureFloorEntryList = homeFeatureFloorEntryList;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeItemFeatureFloorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeItemFeatureFloorBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the return value as the new RecyclerView rather than parent; parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.home_item_feature_floor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeItemFeatureFloorBinding bind(@NonNull View rootView) {
        // With no child lookup to fail first, a null root is caught here and reported with the
        // message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The same object as the root; a root that is not a RecyclerView throws ClassCastException
        // here.
        RecyclerView homeFeatureFloorEntryList = (RecyclerView) rootView;

        return new HomeItemFeatureFloorBinding((RecyclerView) rootView, homeFeatureFloorEntryList);
    }
}
