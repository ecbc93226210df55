/*
 * Collects typed references to the browsing history screen: a back button, four tab text views, an
 * empty-state text and the RecyclerView for the list. inflate builds the layout and passes it to
 * bind, which looks up the seven views by ID in a fixed order and returns a binding over a
 * LinearLayout root, or throws naming the first ID that is absent. The class holds no behavior
 * beyond these lookups and the stored references.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineBrowserHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton userBrowserHistoryBack;

    @NonNull
    public final TextView userBrowserHistoryEmpty;

    @NonNull
    public final RecyclerView userBrowserHistoryList;

    @NonNull
    public final TextView userBrowserHistoryTabAll;

    @NonNull
    public final TextView userBrowserHistoryTabArticle;

    @NonNull
    public final TextView userBrowserHistoryTabCourse;

    @NonNull
    public final TextView userBrowserHistoryTabVideo;

    private ActivityUserMineBrowserHistoryBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton userBrowserHistoryBack, @NonNull TextView userBrowserHistoryEmpty,
            @NonNull RecyclerView userBrowserHistoryList,
            @NonNull TextView userBrowserHistoryTabAll,
            @NonNull TextView userBrowserHistoryTabArticle,
            @NonNull TextView userBrowserHistoryTabCourse,
            @NonNull TextView userBrowserHistoryTabVideo) {
        this.rootView = rootView;
        this.userBrowserHistoryBack = userBrowserHistoryBack;
        this.userBrowserHistoryEmpty = userBrowserHistoryEmpty;
        this.userBrowserHistoryList = userBrowserHistoryList;
        this.userBrowserHistoryTabAll = userBrowserHistoryTabAll;
        this.userBrowserHistoryTabArticle = userBrowserHistoryTabArticle;
        this.userBrowserHistoryTabCourse = userBrowserHistoryTabCourse;
        this.userBrowserHistoryTabVideo = userBrowserHistoryTabVideo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserMineBrowserHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent, so the root is neither attached nor given a container's
        // layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserMineBrowserHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false in the inflater call so that the returned view is the layout
        // root that bind expects, not the parent; attaching is done separately below.
        View root = inflater.inflate(R.layout.activity_user_mine_browser_history, parent, false);
        // parent is marked nullable, but this branch calls addView on it, so attachToParent true
        // needs a real parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserMineBrowserHistoryBinding bind(@NonNull View rootView) {
        int id;
        // Each ID is assigned to id before its lookup, so breaking out leaves id at the first
        // missing view. With user_browser_history_list absent, for example, the back button and
        // empty text are found, the four tab lookups are skipped, and the exception names
        // user_browser_history_list.
        missingId: {
            id = R.id.user_browser_history_back;
            ImageButton userBrowserHistoryBack = ViewBindings.findChildViewById(rootView, id);
            if (userBrowserHistoryBack == null) {
                break missingId;
            }

            id = R.id.user_browser_history_empty;
            TextView userBrowserHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
            if (userBrowserHistoryEmpty == null) {
                break missingId;
            }

            id = R.id.user_browser_history_list;
            // A view under this ID that is not a RecyclerView fails the cast at this assignment
            // with ClassCastException rather than reaching the missing-view branch.
            RecyclerView userBrowserHistoryList = ViewBindings.findChildViewById(rootView, id);
            if (userBrowserHistoryList == null) {
                break missingId;
            }

            id = R.id.user_browser_history_tab_all;
            TextView userBrowserHistoryTabAll = ViewBindings.findChildViewById(rootView, id);
            if (userBrowserHistoryTabAll == null) {
                break missingId;
            }

            id = R.id.user_browser_history_tab_article;
            TextView userBrowserHistoryTabArticle = ViewBindings.findChildViewById(rootView, id);
            if (userBrowserHistoryTabArticle == null) {
                break missingId;
            }

            id = R.id.user_browser_history_tab_course;
            TextView userBrowserHistoryTabCourse = ViewBindings.findChildViewById(rootView, id);
            if (userBrowserHistoryTabCourse == null) {
                break missingId;
            }

            id = R.id.user_browser_history_tab_video;
            TextView userBrowserHistoryTabVideo = ViewBindings.findChildViewById(rootView, id);
            if (userBrowserHistoryTabVideo == null) {
                break missingId;
            }

            return new ActivityUserMineBrowserHistoryBinding((LinearLayout) rootView,
                    userBrowserHistoryBack, userBrowserHistoryEmpty, userBrowserHistoryList,
                    userBrowserHistoryTabAll, userBrowserHistoryTabArticle,
                    userBrowserHistoryTabCourse, userBrowserHistoryTabVideo);
        }
        // Converts the integer id back to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
