/*
 * Gives typed access to the four ID'd children of home_goods_fragment, a layout with a FrameLayout
 * root: a LinearLayout container, a RecyclerView, a TextView and a KitRefreshLoadLayout. Each
 * inflate overload hands the new root to bind. bind looks up content, list, login and refresh in
 * that order and builds the binding only when all four are present. Otherwise it throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout;

/**
 * View Binding for {@link R.layout#home_goods_fragment}.
 */
public final class HomeGoodsFragmentBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView login;

    @NonNull
    public final KitRefreshLoadLayout refresh;

    /**
     * Private; called only from bind, and only after all four lookups have returned non-null
     * views.
     */
    private HomeGoodsFragmentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout content,
                                     @NonNull RecyclerView list, @NonNull TextView login,
                                     @NonNull KitRefreshLoadLayout refresh) {
        this.rootView = rootView;
        this.content = content;
        this.list = list;
        this.login = login;
        this.refresh = refresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeGoodsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeGoodsFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the result as the new root rather than parent, while a non-null parent still
        // supplies layout params; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.home_goods_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a FrameLayout whose tree holds views with the IDs content,
     * list, login and refresh, each of the declared type, or a ClassCastException is thrown.
     */
    @NonNull
    public static HomeGoodsFragmentBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out and is reported by its ID.
        int id;
        missingId: {
            id = R.id.content;
            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            // Example: if content is present but list is absent, the block is left here and the
            // message names the list ID; login and refresh are never searched.
            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.login;
            TextView login = ViewBindings.findChildViewById(rootView, id);
            if (login == null) {
                break missingId;
            }

            id = R.id.refresh;
            KitRefreshLoadLayout refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            return new HomeGoodsFragmentBinding((FrameLayout) rootView, content, list, login,
                    refresh);
        }
        // id holds whichever ID was assigned last before the break, which is the one whose lookup
        // failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
