/*
 * Gives typed access to the three views of the ad management screen: a back button, a description
 * text and a personal switch. inflate creates the layout and passes it to bind, which finds each
 * view by ID and returns a binding over the LinearLayout root, or throws with the name of the
 * first ID it could not find.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

public final class ActivityUserMineAdManagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton userAdManagerBack;

    @NonNull
    public final TextView userAdManagerDesc;

    @NonNull
    public final SwitchCompat userAdManagerPersonalSwitch;

    private ActivityUserMineAdManagerBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton userAdManagerBack, @NonNull TextView userAdManagerDesc,
            @NonNull SwitchCompat userAdManagerPersonalSwitch) {
        this.rootView = rootView;
        this.userAdManagerBack = userAdManagerBack;
        this.userAdManagerDesc = userAdManagerDesc;
        this.userAdManagerPersonalSwitch = userAdManagerPersonalSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserMineAdManagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserMineAdManagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used only for layout parameters here; the explicit addView below runs only
        // when attachToParent is true and then requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_user_mine_ad_manager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserMineAdManagerBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each lookup, so a break leaves it at the failing ID; if
        // user_ad_manager_desc is missing, the back button was already found, the switch is never
        // searched, and the error names user_ad_manager_desc.
        missingId: {
            id = R.id.user_ad_manager_back;
            ImageButton userAdManagerBack = ViewBindings.findChildViewById(rootView, id);
            if (userAdManagerBack == null) {
                break missingId;
            }

            id = R.id.user_ad_manager_desc;
            TextView userAdManagerDesc = ViewBindings.findChildViewById(rootView, id);
            if (userAdManagerDesc == null) {
                break missingId;
            }

            id = R.id.user_ad_manager_personal_switch;
            SwitchCompat userAdManagerPersonalSwitch = ViewBindings.findChildViewById(rootView, id);
            if (userAdManagerPersonalSwitch == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other root type throws ClassCastException here
            // after all three lookups succeed.
            return new ActivityUserMineAdManagerBinding((LinearLayout) rootView, userAdManagerBack,
                    userAdManagerDesc, userAdManagerPersonalSwitch);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
