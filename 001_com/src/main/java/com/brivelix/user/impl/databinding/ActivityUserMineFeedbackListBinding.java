/*
 * Binds the activity_user_mine_feedback_list layout, rooted at a RelativeLayout, to typed fields.
 * These are a RecyclerView, a SwipeRefreshLayout, a back button, an add TextView and an included
 * empty view wrapped in its own binding. inflate builds the tree and calls bind. bind looks up
 * each ID in alphabetical order and stops at the first missing one, throwing with its name;
 * otherwise it returns an instance whose fields are all non-null.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineFeedbackListBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView userFeedbackList;

    @NonNull
    public final TextView userFeedbackListAdd;

    @NonNull
    public final ImageButton userFeedbackListBack;

    /**
     * The empty view is kept only as a ViewUserMineFeedbackEmptyBinding, built in bind from the
     * view with ID user_feedback_list_empty.
     */
    @NonNull
    public final ViewUserMineFeedbackEmptyBinding userFeedbackListEmpty;

    @NonNull
    public final SwipeRefreshLayout userFeedbackListRefresh;

    /**
     * The constructor is private and filled only by bind, in field order.
     */
    private ActivityUserMineFeedbackListBinding(
            @NonNull RelativeLayout rootView,
            @NonNull RecyclerView userFeedbackList,
            @NonNull TextView userFeedbackListAdd,
            @NonNull ImageButton userFeedbackListBack,
            @NonNull ViewUserMineFeedbackEmptyBinding userFeedbackListEmpty,
            @NonNull SwipeRefreshLayout userFeedbackListRefresh) {
        this.rootView = rootView;
        this.userFeedbackList = userFeedbackList;
        this.userFeedbackListAdd = userFeedbackListAdd;
        this.userFeedbackListBack = userFeedbackListBack;
        this.userFeedbackListEmpty = userFeedbackListEmpty;
        this.userFeedbackListRefresh = userFeedbackListRefresh;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserMineFeedbackListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserMineFeedbackListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself; attachToParent then needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.activity_user_mine_feedback_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserMineFeedbackListBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so after a break it holds the ID that failed. For
        // example, if the list and add views exist but the back button does not, the message names
        // user_feedback_list_back.
        missingId: {
            id = R.id.user_feedback_list;
            RecyclerView userFeedbackList = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackList == null) {
                break missingId;
            }

            id = R.id.user_feedback_list_add;
            TextView userFeedbackListAdd = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackListAdd == null) {
                break missingId;
            }

            id = R.id.user_feedback_list_back;
            ImageButton userFeedbackListBack = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackListBack == null) {
                break missingId;
            }

            id = R.id.user_feedback_list_empty;
            View userFeedbackListEmpty = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackListEmpty == null) {
                break missingId;
            }
            // The nested bind runs only after the null check and before the refresh lookup, so it
            // is called even when the refresh view later turns out to be missing.
            ViewUserMineFeedbackEmptyBinding binduserFeedbackListEmpty = ViewUserMineFeedbackEmptyBinding.bind(userFeedbackListEmpty);

            id = R.id.user_feedback_list_refresh;
            SwipeRefreshLayout userFeedbackListRefresh = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackListRefresh == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; otherwise the cast throws ClassCastException
            // after all lookups have succeeded.
            return new ActivityUserMineFeedbackListBinding((RelativeLayout) rootView, userFeedbackList, userFeedbackListAdd, userFeedbackListBack, binduserFeedbackListEmpty, userFeedbackListRefresh);
        }
        // This point is reached only by a break; the resource name of the missing ID goes into the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
