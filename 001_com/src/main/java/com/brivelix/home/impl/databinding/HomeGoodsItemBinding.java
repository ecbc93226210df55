/*
 * Binds one home_goods_item view tree: a LinearLayout root with an ImageView and three TextViews
 * for price, subtitle and title. The one-argument inflate creates a detached view with no parent
 * layout params. The three-argument form lets a parent supply those params and can attach the
 * view. Both forms end in bind, which rejects any tree that lacks one of the four views.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;

/**
 * View Binding for {@link R.layout#home_goods_item}.
 */
public final class HomeGoodsItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView price;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    /**
     * Private; only bind creates instances, passing the four children in the same order as the
     * fields.
     */
    private HomeGoodsItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
                                 @NonNull TextView price, @NonNull TextView subtitle,
                                 @NonNull TextView title) {
        this.rootView = rootView;
        this.image = image;
        this.price = price;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout_width and layout_height attributes are not turned into
     * layout params, so a caller that adds this view itself may get default sizing.
     */
    @NonNull
    public static HomeGoodsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeGoodsItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // false makes inflate return the new LinearLayout rather than parent; when attachToParent
        // is true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.home_goods_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: the root must be a LinearLayout, otherwise the cast in the return throws
     * ClassCastException once all four children are found.
     */
    @NonNull
    public static HomeGoodsItemBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out and is reported by its ID.
        int id;
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // Order is image, price, subtitle, title; a view tree missing both price and title
            // reports price, because the block exits at the first miss.
            id = R.id.price;
            TextView price = ViewBindings.findChildViewById(rootView, id);
            if (price == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new HomeGoodsItemBinding((LinearLayout) rootView, image, price, subtitle,
                    title);
        }
        // getResourceName turns the failed id into its full resource name, so the message shows
        // the name and not a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
