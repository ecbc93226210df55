/*
 * Wraps the home_fragment_tab_feed layout, whose root view is itself the RecyclerView, so getRoot
 * and homeTabFeedList return the same object. inflate creates the view and bind casts it into the
 * binding, and no child lookup is involved.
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
 * View Binding for {@link R.layout#home_fragment_tab_feed}.
 */
public final class HomeFragmentTabFeedBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView homeTabFeedList;

    private HomeFragmentTabFeedBinding(@NonNull RecyclerView rootView,
                                       @NonNull RecyclerView homeTabFeedList) {
        this.rootView = rootView;
        this.homeTabFeedList = homeTabFeedList;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeFragmentTabFeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeFragmentTabFeedBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the new RecyclerView rather than parent; when attaching
        // is requested it is done by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.home_fragment_tab_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeFragmentTabFeedBinding bind(@NonNull View rootView) {
        // No child lookup runs that would fail first, so a null root is rejected here with the
        // message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is anything other than a RecyclerView.
        RecyclerView homeTabFeedList = (RecyclerView) rootView;

        return new HomeFragmentTabFeedBinding((RecyclerView) rootView, homeTabFeedList);
    }
}
