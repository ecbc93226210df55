/*
 * Binds one home_item_banner view tree: a FrameLayout root that holds a single ImageView. With
 * only one child to check, bind makes one lookup and throws right there if it fails. It does not
 * need the labeled block that the multi-view bindings use to share one error path.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;

/**
 * View Binding for {@link R.layout#home_item_banner}.
 */
public final class HomeItemBannerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView homeBannerImage;

    private HomeItemBannerBinding(@NonNull FrameLayout rootView,
                                  @NonNull ImageView homeBannerImage) {
        this.rootView = rootView;
        this.homeBannerImage = homeBannerImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeItemBannerBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the return value as the new FrameLayout; when attachToParent is true, parent
        // must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.home_item_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeItemBannerBinding bind(@NonNull View rootView) {
        // Example: if the view tree has no home_banner_image view, findChildViewById returns null
        // and the exception message ends with that ID's full resource name.
        int id = R.id.home_banner_image;
        ImageView homeBannerImage = ViewBindings.findChildViewById(rootView, id);
        if (homeBannerImage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast only after the child was found, so a root that is not a FrameLayout
        // shows up here as a ClassCastException.
        return new HomeItemBannerBinding((FrameLayout) rootView, homeBannerImage);
    }
}
