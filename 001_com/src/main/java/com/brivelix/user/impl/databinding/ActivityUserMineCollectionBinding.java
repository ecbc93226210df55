/*
 * Holds typed references to the collection screen: a back button, three tab text views, a
 * FrameLayout empty-state container and the RecyclerView list. inflate creates the layout and
 * passes it to bind, which resolves the six views by ID and returns a binding over a LinearLayout
 * root, or throws naming the first ID it could not find.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineCollectionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton userCollectionBack;

    @NonNull
    public final FrameLayout userCollectionEmpty;

    @NonNull
    public final RecyclerView userCollectionList;

    @NonNull
    public final TextView userCollectionTabArticle;

    @NonNull
    public final TextView userCollectionTabCourse;

    @NonNull
    public final TextView userCollectionTabVideo;

    private ActivityUserMineCollectionBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton userCollectionBack, @NonNull FrameLayout userCollectionEmpty,
            @NonNull RecyclerView userCollectionList,
            @NonNull TextView userCollectionTabArticle,
            @NonNull TextView userCollectionTabCourse,
            @NonNull TextView userCollectionTabVideo) {
        this.rootView = rootView;
        this.userCollectionBack = userCollectionBack;
        this.userCollectionEmpty = userCollectionEmpty;
        this.userCollectionList = userCollectionList;
        this.userCollectionTabArticle = userCollectionTabArticle;
        this.userCollectionTabCourse = userCollectionTabCourse;
        this.userCollectionTabVideo = userCollectionTabVideo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserMineCollectionBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is returned detached and without layout parameters from
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserMineCollectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here, which keeps the returned view the layout root that
        // bind expects; addView below attaches it only on request and then needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_user_mine_collection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserMineCollectionBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the ID being searched, so a break exits with it set to the first missing
        // view and skips the rest. If only user_collection_tab_video is missing, the first five
        // lookups succeed and the message names user_collection_tab_video.
        missingId: {
            id = R.id.user_collection_back;
            ImageButton userCollectionBack = ViewBindings.findChildViewById(rootView, id);
            if (userCollectionBack == null) {
                break missingId;
            }

            id = R.id.user_collection_empty;
            // The empty state is a FrameLayout here, not a TextView as in the browsing history
            // binding; a view of another class under this ID throws ClassCastException.
            FrameLayout userCollectionEmpty = ViewBindings.findChildViewById(rootView, id);
            if (userCollectionEmpty == null) {
                break missingId;
            }

            id = R.id.user_collection_list;
            RecyclerView userCollectionList = ViewBindings.findChildViewById(rootView, id);
            if (userCollectionList == null) {
                break missingId;
            }

            id = R.id.user_collection_tab_article;
            TextView userCollectionTabArticle = ViewBindings.findChildViewById(rootView, id);
            if (userCollectionTabArticle == null) {
                break missingId;
            }

            id = R.id.user_collection_tab_course;
            TextView userCollectionTabCourse = ViewBindings.findChildViewById(rootView, id);
            if (userCollectionTabCourse == null) {
                break missingId;
            }

            id = R.id.user_collection_tab_video;
            TextView userCollectionTabVideo = ViewBindings.findChildViewById(rootView, id);
            if (userCollectionTabVideo == null) {
                break missingId;
            }

            // Reached only after all six views are found; the root must be a LinearLayout or this
            // cast throws.
            return new ActivityUserMineCollectionBinding((LinearLayout) rootView,
                    userCollectionBack, userCollectionEmpty, userCollectionList,
                    userCollectionTabArticle, userCollectionTabCourse, userCollectionTabVideo);
        }
        // Produces the resource name of the failing ID for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
