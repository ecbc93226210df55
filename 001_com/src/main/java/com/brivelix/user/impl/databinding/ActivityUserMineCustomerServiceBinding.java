/*
 * Holds typed references to the views of the activity_user_mine_customer_service layout so callers
 * use fields instead of repeated ID lookups. Both inflate overloads build the view tree and pass
 * its root to bind. bind is the one place in this file where views are looked up by ID. It either
 * returns an instance with every field set or throws, so a returned binding never holds a null
 * field. The two hotline-row fields are nested bindings made from included row views found under
 * the root.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

/**
 * The constructor is private, so instances come only from bind, after all five views have been
 * found.
 */
public final class ActivityUserMineCustomerServiceBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton userCustomerServiceBack;

    /**
     * The complaint row and the investment row share one binding type, but each wraps a different
     * included view.
     */
    @NonNull
    public final UserMineCustomerServiceHotlineRowBinding userCustomerServiceComplaintRow;

    @NonNull
    public final TextView userCustomerServiceEmailCopy;

    @NonNull
    public final TextView userCustomerServiceEmailValue;

    @NonNull
    public final UserMineCustomerServiceHotlineRowBinding userCustomerServiceInvestmentRow;

    private ActivityUserMineCustomerServiceBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButton userCustomerServiceBack,
            @NonNull UserMineCustomerServiceHotlineRowBinding userCustomerServiceComplaintRow,
            @NonNull TextView userCustomerServiceEmailCopy,
            @NonNull TextView userCustomerServiceEmailValue,
            @NonNull UserMineCustomerServiceHotlineRowBinding userCustomerServiceInvestmentRow) {
        this.rootView = rootView;
        this.userCustomerServiceBack = userCustomerServiceBack;
        this.userCustomerServiceComplaintRow = userCustomerServiceComplaintRow;
        this.userCustomerServiceEmailCopy = userCustomerServiceEmailCopy;
        this.userCustomerServiceEmailValue = userCustomerServiceEmailValue;
        this.userCustomerServiceInvestmentRow = userCustomerServiceInvestmentRow;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserMineCustomerServiceBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root gets no layout params from a parent and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserMineCustomerServiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false so LayoutInflater returns the layout's own root rather than
        // the parent, which is what bind needs. The parent, if any, still supplies layout params.
        View root = inflater.inflate(R.layout.activity_user_mine_customer_service, parent, false);
        // If attachToParent is true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserMineCustomerServiceBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before the search, so after a break id names the first
        // view not found. For example, if the back button exists but the complaint row does not,
        // the message names user_customer_service_complaint_row.
        missingId: {
            id = R.id.user_customer_service_back;
            ImageButton userCustomerServiceBack = ViewBindings.findChildViewById(rootView, id);
            if (userCustomerServiceBack == null) {
                break missingId;
            }

            id = R.id.user_customer_service_complaint_row;
            View userCustomerServiceComplaintRow = ViewBindings.findChildViewById(rootView, id);
            if (userCustomerServiceComplaintRow == null) {
                break missingId;
            }
            // The row binding is built only after the null check, so the nested bind never
            // receives null.
            UserMineCustomerServiceHotlineRowBinding binduserCustomerServiceComplaintRow = UserMineCustomerServiceHotlineRowBinding.bind(userCustomerServiceComplaintRow);

            id = R.id.user_customer_service_email_copy;
            TextView userCustomerServiceEmailCopy = ViewBindings.findChildViewById(rootView, id);
            if (userCustomerServiceEmailCopy == null) {
                break missingId;
            }

            id = R.id.user_customer_service_email_value;
            TextView userCustomerServiceEmailValue = ViewBindings.findChildViewById(rootView, id);
            if (userCustomerServiceEmailValue == null) {
                break missingId;
            }

            id = R.id.user_customer_service_investment_row;
            View userCustomerServiceInvestmentRow = ViewBindings.findChildViewById(rootView, id);
            if (userCustomerServiceInvestmentRow == null) {
                break missingId;
            }
            UserMineCustomerServiceHotlineRowBinding binduserCustomerServiceInvestmentRow = UserMineCustomerServiceHotlineRowBinding.bind(userCustomerServiceInvestmentRow);

            // The root must be a LinearLayout; any other root type passes every lookup and then
            // throws ClassCastException here.
            return new ActivityUserMineCustomerServiceBinding((LinearLayout) rootView, userCustomerServiceBack, binduserCustomerServiceComplaintRow, userCustomerServiceEmailCopy, userCustomerServiceEmailValue, binduserCustomerServiceInvestmentRow);
        }
        // This point is reached only through a break from the block above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
