/*
 * Wraps the single-view tab chip layout, whose root is itself the TextView, so the binding exposes
 * that one view both as its root and as lifeTabChip. Callers either inflate the layout through
 * inflate, which then hands the new view to bind, or pass an existing view straight to bind.
 */
package com.brivelix.life.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brivelix.life.impl.R;

public final class LifeItemTabChipBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView lifeTabChip;

    private LifeItemTabChipBinding(@NonNull TextView rootView, @NonNull TextView lifeTabChip) {
        this.rootView = rootView;
        this.lifeTabChip = lifeTabChip;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static LifeItemTabChipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LifeItemTabChipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.life_item_tab_chip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LifeItemTabChipBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup happens here; the root itself must be a TextView or this cast throws
        // ClassCastException, and both fields end up referring to the same object.
        final TextView lifeTabChip = (TextView) rootView;
        return new LifeItemTabChipBinding((TextView) rootView, lifeTabChip);
    }
}
