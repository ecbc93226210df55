/*
 * Gives typed, non-null access to the 25 identified views of the
 * activity_user_mine_feedback_detail layout, whose root is a NestedScrollView. The inflate
 * overloads create the view tree and hand its root to bind. bind looks up each view by ID in
 * alphabetical ID order and stops at the first one that is absent. It then either returns an
 * instance with every field filled or throws a NullPointerException naming the missing ID, so code
 * holding a binding can use any field without null checks. No other state is kept, and the final
 * references never change after construction.
 */
package com.brivelix.user.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.user.impl.R;

/**
 * The constructor is private and only bind calls it, so every instance comes from a completed
 * lookup of all 25 views.
 */
public final class ActivityUserMineFeedbackDetailBinding implements ViewBinding {

    /**
     * The root is kept out of the public fields and exposed only through getRoot, typed as
     * NestedScrollView.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final ImageButton userFeedbackDetailBack;

    /**
     * The contact text and the contactRow container are separate required lookups; phone and
     * phoneRow below follow the same pairing.
     */
    @NonNull
    public final TextView userFeedbackDetailContact;

    @NonNull
    public final LinearLayout userFeedbackDetailContactRow;

    @NonNull
    public final TextView userFeedbackDetailContent;

    @NonNull
    public final LinearLayout userFeedbackDetailContentCard;

    @NonNull
    public final LinearLayout userFeedbackDetailEvaluate;

    /**
     * general, satisfied and unsatisfied each come as a LinearLayout plus an ImageView and a
     * TextView. All three are searched from the root, not from within their LinearLayout.
     */
    @NonNull
    public final LinearLayout userFeedbackDetailGeneral;

    @NonNull
    public final ImageView userFeedbackDetailGeneralIcon;

    @NonNull
    public final TextView userFeedbackDetailGeneralText;

    /**
     * Both RecyclerView fields are stored as found; nothing here sets an adapter on them, so one
     * must be attached elsewhere before they show items.
     */
    @NonNull
    public final RecyclerView userFeedbackDetailImages;

    @NonNull
    public final TextView userFeedbackDetailPhone;

    @NonNull
    public final LinearLayout userFeedbackDetailPhoneRow;

    /**
     * reply, replyContent and replyImages are each required. A layout without a reply area fails
     * in bind even if the screen would not show one.
     */
    @NonNull
    public final LinearLayout userFeedbackDetailReply;

    @NonNull
    public final TextView userFeedbackDetailReplyContent;

    @NonNull
    public final RecyclerView userFeedbackDetailReplyImages;

    @NonNull
    public final LinearLayout userFeedbackDetailSatisfied;

    @NonNull
    public final ImageView userFeedbackDetailSatisfiedIcon;

    @NonNull
    public final TextView userFeedbackDetailSatisfiedText;

    @NonNull
    public final TextView userFeedbackDetailStatus;

    /**
     * submit is a TextView and submitGroup a FrameLayout; both are required, so a layout keeping
     * only one of them fails in bind.
     */
    @NonNull
    public final TextView userFeedbackDetailSubmit;

    @NonNull
    public final FrameLayout userFeedbackDetailSubmitGroup;

    @NonNull
    public final TextView userFeedbackDetailTime;

    @NonNull
    public final LinearLayout userFeedbackDetailUnsatisfied;

    @NonNull
    public final ImageView userFeedbackDetailUnsatisfiedIcon;

    @NonNull
    public final TextView userFeedbackDetailUnsatisfiedText;

    /**
     * Takes the root plus 25 views in field-declaration order, and bind passes them in that same
     * order. Adding a view means changing the field, this parameter list, the assignment and the
     * call in bind together.
     */
    private ActivityUserMineFeedbackDetailBinding(
            @NonNull NestedScrollView rootView,
            @NonNull ImageButton userFeedbackDetailBack,
            @NonNull TextView userFeedbackDetailContact,
            @NonNull LinearLayout userFeedbackDetailContactRow,
            @NonNull TextView userFeedbackDetailContent,
            @NonNull LinearLayout userFeedbackDetailContentCard,
            @NonNull LinearLayout userFeedbackDetailEvaluate,
            @NonNull LinearLayout userFeedbackDetailGeneral,
            @NonNull ImageView userFeedbackDetailGeneralIcon,
            @NonNull TextView userFeedbackDetailGeneralText,
            @NonNull RecyclerView userFeedbackDetailImages,
            @NonNull TextView userFeedbackDetailPhone,
            @NonNull LinearLayout userFeedbackDetailPhoneRow,
            @NonNull LinearLayout userFeedbackDetailReply,
            @NonNull TextView userFeedbackDetailReplyContent,
            @NonNull RecyclerView userFeedbackDetailReplyImages,
            @NonNull LinearLayout userFeedbackDetailSatisfied,
            @NonNull ImageView userFeedbackDetailSatisfiedIcon,
            @NonNull TextView userFeedbackDetailSatisfiedText,
            @NonNull TextView userFeedbackDetailStatus,
            @NonNull TextView userFeedbackDetailSubmit,
            @NonNull FrameLayout userFeedbackDetailSubmitGroup,
            @NonNull TextView userFeedbackDetailTime,
            @NonNull LinearLayout userFeedbackDetailUnsatisfied,
            @NonNull ImageView userFeedbackDetailUnsatisfiedIcon,
            @NonNull TextView userFeedbackDetailUnsatisfiedText) {
        this.rootView = rootView;
        this.userFeedbackDetailBack = userFeedbackDetailBack;
        this.userFeedbackDetailContact = userFeedbackDetailContact;
        this.userFeedbackDetailContactRow = userFeedbackDetailContactRow;
        this.userFeedbackDetailContent = userFeedbackDetailContent;
        this.userFeedbackDetailContentCard = userFeedbackDetailContentCard;
        this.userFeedbackDetailEvaluate = userFeedbackDetailEvaluate;
        this.userFeedbackDetailGeneral = userFeedbackDetailGeneral;
        this.userFeedbackDetailGeneralIcon = userFeedbackDetailGeneralIcon;
        this.userFeedbackDetailGeneralText = userFeedbackDetailGeneralText;
        this.userFeedbackDetailImages = userFeedbackDetailImages;
        this.userFeedbackDetailPhone = userFeedbackDetailPhone;
        this.userFeedbackDetailPhoneRow = userFeedbackDetailPhoneRow;
        this.userFeedbackDetailReply = userFeedbackDetailReply;
        this.userFeedbackDetailReplyContent = userFeedbackDetailReplyContent;
        this.userFeedbackDetailReplyImages = userFeedbackDetailReplyImages;
        this.userFeedbackDetailSatisfied = userFeedbackDetailSatisfied;
        this.userFeedbackDetailSatisfiedIcon = userFeedbackDetailSatisfiedIcon;
        this.userFeedbackDetailSatisfiedText = userFeedbackDetailSatisfiedText;
        this.userFeedbackDetailStatus = userFeedbackDetailStatus;
        this.userFeedbackDetailSubmit = userFeedbackDetailSubmit;
        this.userFeedbackDetailSubmitGroup = userFeedbackDetailSubmitGroup;
        this.userFeedbackDetailTime = userFeedbackDetailTime;
        this.userFeedbackDetailUnsatisfied = userFeedbackDetailUnsatisfied;
        this.userFeedbackDetailUnsatisfiedIcon = userFeedbackDetailUnsatisfiedIcon;
        this.userFeedbackDetailUnsatisfiedText = userFeedbackDetailUnsatisfiedText;
    }

    /**
     * Returns exactly the view that bind received, typed as NestedScrollView.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserMineFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent: the root gets no parent layout params and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserMineFeedbackDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes LayoutInflater return the layout's own root instead of the parent;
        // attaching is then done by hand with addView. The parent argument still supplies layout
        // params for the root.
        View root = inflater.inflate(R.layout.activity_user_mine_feedback_detail, parent, false);
        // A true flag with a null parent fails at addView, so callers asking to attach must pass a
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any view passed to bind directly must contain all 25 IDs, or bind throws.
        return bind(root);
    }

    @NonNull
    public static ActivityUserMineFeedbackDetailBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that its last value survives the break and
        // can be used for the error message.
        int id;
        // A break leaves this block and skips the constructor call, landing at the exception
        // below. Control never falls out of the block's end, because the block finishes with a
        // return.
        missingId: {
            // Only the first absent ID is reported. For example, if both
            // user_feedback_detail_contact and user_feedback_detail_images are missing, the
            // message names the contact ID because its check comes earlier.
            id = R.id.user_feedback_detail_back;
            ImageButton userFeedbackDetailBack = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailBack == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_contact;
            TextView userFeedbackDetailContact = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailContact == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_contact_row;
            LinearLayout userFeedbackDetailContactRow = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailContactRow == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_content;
            TextView userFeedbackDetailContent = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailContent == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_content_card;
            LinearLayout userFeedbackDetailContentCard = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailContentCard == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_evaluate;
            LinearLayout userFeedbackDetailEvaluate = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailEvaluate == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_general;
            LinearLayout userFeedbackDetailGeneral = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailGeneral == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_general_icon;
            ImageView userFeedbackDetailGeneralIcon = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailGeneralIcon == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_general_text;
            TextView userFeedbackDetailGeneralText = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailGeneralText == null) {
                break missingId;
            }

            // The images list is looked up like any other view; being a RecyclerView does not
            // exempt it from the null check.
            id = R.id.user_feedback_detail_images;
            RecyclerView userFeedbackDetailImages = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailImages == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_phone;
            TextView userFeedbackDetailPhone = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailPhone == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_phone_row;
            LinearLayout userFeedbackDetailPhoneRow = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailPhoneRow == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_reply;
            LinearLayout userFeedbackDetailReply = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailReply == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_reply_content;
            TextView userFeedbackDetailReplyContent = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailReplyContent == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_reply_images;
            RecyclerView userFeedbackDetailReplyImages = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailReplyImages == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_satisfied;
            LinearLayout userFeedbackDetailSatisfied = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailSatisfied == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_satisfied_icon;
            ImageView userFeedbackDetailSatisfiedIcon = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailSatisfiedIcon == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_satisfied_text;
            TextView userFeedbackDetailSatisfiedText = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailSatisfiedText == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_status;
            TextView userFeedbackDetailStatus = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailStatus == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_submit;
            TextView userFeedbackDetailSubmit = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailSubmit == null) {
                break missingId;
            }

            // The group is a separate lookup from submit, so removing the FrameLayout but keeping
            // the TextView still ends at the exception.
            id = R.id.user_feedback_detail_submit_group;
            FrameLayout userFeedbackDetailSubmitGroup = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailSubmitGroup == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_time;
            TextView userFeedbackDetailTime = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailTime == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_unsatisfied;
            LinearLayout userFeedbackDetailUnsatisfied = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailUnsatisfied == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_unsatisfied_icon;
            ImageView userFeedbackDetailUnsatisfiedIcon = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailUnsatisfiedIcon == null) {
                break missingId;
            }

            id = R.id.user_feedback_detail_unsatisfied_text;
            TextView userFeedbackDetailUnsatisfiedText = ViewBindings.findChildViewById(rootView, id);
            if (userFeedbackDetailUnsatisfiedText == null) {
                break missingId;
            }

            // The root must be a NestedScrollView; a root of another class passes all 25 lookups
            // and then throws ClassCastException here.
            return new ActivityUserMineFeedbackDetailBinding((NestedScrollView) rootView, userFeedbackDetailBack, userFeedbackDetailContact, userFeedbackDetailContactRow, userFeedbackDetailContent, userFeedbackDetailContentCard, userFeedbackDetailEvaluate, userFeedbackDetailGeneral, userFeedbackDetailGeneralIcon, userFeedbackDetailGeneralText, userFeedbackDetailImages, userFeedbackDetailPhone, userFeedbackDetailPhoneRow, userFeedbackDetailReply, userFeedbackDetailReplyContent, userFeedbackDetailReplyImages, userFeedbackDetailSatisfied, userFeedbackDetailSatisfiedIcon, userFeedbackDetailSatisfiedText, userFeedbackDetailStatus, userFeedbackDetailSubmit, userFeedbackDetailSubmitGroup, userFeedbackDetailTime, userFeedbackDetailUnsatisfied, userFeedbackDetailUnsatisfiedIcon, userFeedbackDetailUnsatisfiedText);
        }
        // getResourceName turns the numeric ID left in id into its readable resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
