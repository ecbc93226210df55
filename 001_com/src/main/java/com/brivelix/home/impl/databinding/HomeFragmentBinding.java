/*
 * Holds typed references to the ten ID'd child views of the home_fragment layout, whose root must
 * be a FrameLayout, so callers can use them without repeating ID lookups. Both inflate overloads
 * lead into bind. bind resolves every child by ID before it calls the private constructor, so a
 * binding exists only when all ten views were found. Every field is final and set once, so a
 * binding stays tied to the one view tree it was built from; a fresh tree needs a new inflate or
 * bind call.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.brivelix.home.impl.R;
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout;
import com.google.android.material.appbar.AppBarLayout;

/**
 * View Binding for {@link R.layout#home_fragment}.
 */
public final class HomeFragmentBinding implements ViewBinding {
    /**
     * The FrameLayout the binding was built from; it is reachable from outside only through
     * getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppBarLayout homeAppBar;

    @NonNull
    public final LinearLayout homeBlockingError;

    @NonNull
    public final CoordinatorLayout homeContentContainer;

    @NonNull
    public final RecyclerView homeHeaderList;

    @NonNull
    public final KitRefreshLoadLayout homeRefreshLayout;

    @NonNull
    public final Button homeRetryAction;

    @NonNull
    public final View homeStatusBarBackground;

    @NonNull
    public final RecyclerView homeTabList;

    @NonNull
    public final ViewPager2 homeTabPager;

    @NonNull
    public final ImageView homeTopBackground;

    /**
     * Private so that instances come only from bind, after every argument has been found non-null.
     */
    private HomeFragmentBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout homeAppBar,
                                @NonNull LinearLayout homeBlockingError,
                                @NonNull CoordinatorLayout homeContentContainer, @NonNull RecyclerView homeHeaderList,
                                @NonNull KitRefreshLoadLayout homeRefreshLayout, @NonNull Button homeRetryAction,
                                @NonNull View homeStatusBarBackground, @NonNull RecyclerView homeTabList,
                                @NonNull ViewPager2 homeTabPager, @NonNull ImageView homeTopBackground) {
        this.rootView = rootView;
        this.homeAppBar = homeAppBar;
        this.homeBlockingError = homeBlockingError;
        this.homeContentContainer = homeContentContainer;
        this.homeHeaderList = homeHeaderList;
        this.homeRefreshLayout = homeRefreshLayout;
        this.homeRetryAction = homeRetryAction;
        this.homeStatusBarBackground = homeStatusBarBackground;
        this.homeTabList = homeTabList;
        this.homeTabPager = homeTabPager;
        this.homeTopBackground = homeTopBackground;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_width and layout_height attributes are not turned into
     * layout params and nothing is attached; same as inflate(inflater, null, false).
     */
    @NonNull
    public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is then called on it
     * with no check.
     */
    @NonNull
    public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // attachToRoot is always false here, because LayoutInflater.inflate returns the parent
        // rather than the new view when it attaches, and bind needs the new root; a non-null
        // parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.home_fragment, parent, false);
        // Attaching happens before bind, so if a required child is missing the exception is thrown
        // after the root has already been added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a FrameLayout whose tree holds views with all ten IDs, each
     * of the declared type; a wrong view type throws ClassCastException at its assignment instead
     * of reaching the missing-ID path.
     */
    @NonNull
    public static HomeFragmentBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out and is reported by its ID.
        int id;
        missingId: {
            // Lookups run in alphabetical ID order. If both home_app_bar and home_tab_pager were
            // absent, the message would name only home_app_bar, because the block is left at the
            // first miss.
            id = R.id.home_app_bar;
            AppBarLayout homeAppBar = ViewBindings.findChildViewById(rootView, id);
            if (homeAppBar == null) {
                break missingId;
            }

            id = R.id.home_blocking_error;
            LinearLayout homeBlockingError = ViewBindings.findChildViewById(rootView, id);
            if (homeBlockingError == null) {
                break missingId;
            }

            id = R.id.home_content_container;
            CoordinatorLayout homeContentContainer = ViewBindings.findChildViewById(rootView, id);
            if (homeContentContainer == null) {
                break missingId;
            }

            id = R.id.home_header_list;
            RecyclerView homeHeaderList = ViewBindings.findChildViewById(rootView, id);
            if (homeHeaderList == null) {
                break missingId;
            }

            id = R.id.home_refresh_layout;
            KitRefreshLoadLayout homeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (homeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.home_retry_action;
            Button homeRetryAction = ViewBindings.findChildViewById(rootView, id);
            if (homeRetryAction == null) {
                break missingId;
            }

            id = R.id.home_status_bar_background;
            View homeStatusBarBackground = ViewBindings.findChildViewById(rootView, id);
            if (homeStatusBarBackground == null) {
                break missingId;
            }

            id = R.id.home_tab_list;
            RecyclerView homeTabList = ViewBindings.findChildViewById(rootView, id);
            if (homeTabList == null) {
                break missingId;
            }

            id = R.id.home_tab_pager;
            ViewPager2 homeTabPager = ViewBindings.findChildViewById(rootView, id);
            if (homeTabPager == null) {
                break missingId;
            }

            id = R.id.home_top_background;
            ImageView homeTopBackground = ViewBindings.findChildViewById(rootView, id);
            if (homeTopBackground == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded; the root is cast rather than looked up
            // because it is the view passed in, and the cast throws ClassCastException if it is
            // not a FrameLayout.
            return new HomeFragmentBinding((FrameLayout) rootView, homeAppBar, homeBlockingError,
                    homeContentContainer, homeHeaderList, homeRefreshLayout, homeRetryAction,
                    homeStatusBarBackground, homeTabList, homeTabPager, homeTopBackground);
        }
        // id still holds the failed lookup's ID because each step assigns it just before
        // searching; getResourceName turns it into a package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
