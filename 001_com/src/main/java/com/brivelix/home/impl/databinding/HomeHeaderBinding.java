/*
 * Collects the thirteen ID'd views of the home_header layout, which has a LinearLayout root. They
 * are a Banner, two RecyclerViews, a group of home_live views (a FrameLayout, an ImageView, text
 * views, a MaterialCardView and a LinearLayout), a user avatar and the homeWelcomeText ImageView.
 * Creation always goes through bind, called either directly or after inflate. bind resolves all
 * thirteen views before calling the constructor, so every public field is non-null from the moment
 * the binding exists. The fields are final, so binding a different tree means calling bind again.
 */
package com.brivelix.home.impl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.home.impl.R;
import com.google.android.material.card.MaterialCardView;
import com.youth.banner.Banner;

/**
 * View Binding for {@link R.layout#home_header}.
 */
public final class HomeHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as the Banner class from the imported com.youth.banner package, so the view with this
     * ID must be that class or a subclass.
     */
    @NonNull
    public final Banner homeBannerList;

    @NonNull
    public final RecyclerView homeFeatureFloorList;

    @NonNull
    public final RecyclerView homeKingKongList;

    @NonNull
    public final FrameLayout homeLiveContainer;

    @NonNull
    public final ImageView homeLiveCover;

    @NonNull
    public final TextView homeLiveLivingBadge;

    /**
     * homeLiveLivingCard and homeLivePendingCard are distinct views of different types, and bind
     * requires both. ID lookup also finds views whose visibility is GONE, so hidden ones still
     * count as present.
     */
    @NonNull
    public final MaterialCardView homeLiveLivingCard;

    @NonNull
    public final TextView homeLiveName;

    @NonNull
    public final LinearLayout homeLivePendingCard;

    @NonNull
    public final TextView homeLivePendingName;

    @NonNull
    public final TextView homeLiveWatchAction;

    @NonNull
    public final ImageView homeUserAvatar;

    @NonNull
    public final ImageView homeWelcomeText;

    /**
     * Private; bind passes the thirteen views in the same order the fields are declared.
     */
    private HomeHeaderBinding(@NonNull LinearLayout rootView, @NonNull Banner homeBannerList,
                              @NonNull RecyclerView homeFeatureFloorList,
                              @NonNull RecyclerView homeKingKongList, @NonNull FrameLayout homeLiveContainer,
                              @NonNull ImageView homeLiveCover, @NonNull TextView homeLiveLivingBadge,
                              @NonNull MaterialCardView homeLiveLivingCard, @NonNull TextView homeLiveName,
                              @NonNull LinearLayout homeLivePendingCard,
                              @NonNull TextView homeLivePendingName, @NonNull TextView homeLiveWatchAction,
                              @NonNull ImageView homeUserAvatar, @NonNull ImageView homeWelcomeText) {
        this.rootView = rootView;
        this.homeBannerList = homeBannerList;
        this.homeFeatureFloorList = homeFeatureFloorList;
        this.homeKingKongList = homeKingKongList;
        this.homeLiveContainer = homeLiveContainer;
        this.homeLiveCover = homeLiveCover;
        this.homeLiveLivingBadge = homeLiveLivingBadge;
        this.homeLiveLivingCard = homeLiveLivingCard;
        this.homeLiveName = homeLiveName;
        this.homeLivePendingCard = homeLivePendingCard;
        this.homeLivePendingName = homeLivePendingName;
        this.homeLiveWatchAction = homeLiveWatchAction;
        this.homeUserAvatar = homeUserAvatar;
        this.homeWelcomeText = homeWelcomeText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The same as inflate(inflater, null, false): the root gets no parent layout params and is not
     * attached.
     */
    @NonNull
    public static HomeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the return value as the new LinearLayout rather than parent; a non-null
        // parent still supplies layout params for the root.
        View root = inflater.inflate(R.layout.home_header, parent, false);
        // parent must be non-null here; attaching happens before bind, so a missing child throws
        // only after the view has been added.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a LinearLayout whose tree holds all thirteen IDs, each bound
     * to a view of the declared type.
     */
    @NonNull
    public static HomeHeaderBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; the first missing one breaks out and is reported by its ID.
        int id;
        missingId: {
            // Lookups follow alphabetical ID order. If home_live_cover and home_user_avatar were
            // both absent, the message would name home_live_cover, the fifth lookup, because the
            // block exits there.
            id = R.id.home_banner_list;
            // findChildViewById is generic, so the cast to Banner happens at this assignment; a
            // view of another type with this ID throws ClassCastException instead of taking the
            // missing-ID path.
            Banner homeBannerList = ViewBindings.findChildViewById(rootView, id);
            if (homeBannerList == null) {
                break missingId;
            }

            id = R.id.home_feature_floor_list;
            RecyclerView homeFeatureFloorList = ViewBindings.findChildViewById(rootView, id);
            if (homeFeatureFloorList == null) {
                break missingId;
            }

            id = R.id.home_king_kong_list;
            RecyclerView homeKingKongList = ViewBindings.findChildViewById(rootView, id);
            if (homeKingKongList == null) {
                break missingId;
            }

            id = R.id.home_live_container;
            FrameLayout homeLiveContainer = ViewBindings.findChildViewById(rootView, id);
            if (homeLiveContainer == null) {
                break missingId;
            }

            id = R.id.home_live_cover;
            ImageView homeLiveCover = ViewBindings.findChildViewById(rootView, id);
            if (homeLiveCover == null) {
                break missingId;
            }

            id = R.id.home_live_living_badge;
            TextView homeLiveLivingBadge = ViewBindings.findChildViewById(rootView, id);
            if (homeLiveLivingBadge == null) {
                break missingId;
            }

            id = R.id.home_live_living_card;
            MaterialCardView homeLiveLivingCard = ViewBindings.findChildViewById(rootView, id);
            if (homeLiveLivingCard == null) {
                break missingId;
            }

            id = R.id.home_live_name;
            TextView homeLiveName = ViewBindings.findChildViewById(rootView, id);
            if (homeLiveName == null) {
                break missingId;
            }

            id = R.id.home_live_pending_card;
            LinearLayout homeLivePendingCard = ViewBindings.findChildViewById(rootView, id);
            if (homeLivePendingCard == null) {
                break missingId;
            }

            id = R.id.home_live_pending_name;
            TextView homeLivePendingName = ViewBindings.findChildViewById(rootView, id);
            if (homeLivePendingName == null) {
                break missingId;
            }

            id = R.id.home_live_watch_action;
            TextView homeLiveWatchAction = ViewBindings.findChildViewById(rootView, id);
            if (homeLiveWatchAction == null) {
                break missingId;
            }

            id = R.id.home_user_avatar;
            ImageView homeUserAvatar = ViewBindings.findChildViewById(rootView, id);
            if (homeUserAvatar == null) {
                break missingId;
            }

            id = R.id.home_welcome_text;
            ImageView homeWelcomeText = ViewBindings.findChildViewById(rootView, id);
            if (homeWelcomeText == null) {
                break missingId;
            }

            // Reached only after all thirteen lookups returned views; the LinearLayout cast of the
            // root happens here and throws ClassCastException for any other root type.
            return new HomeHeaderBinding((LinearLayout) rootView, homeBannerList,
                    homeFeatureFloorList, homeKingKongList, homeLiveContainer, homeLiveCover,
                    homeLiveLivingBadge, homeLiveLivingCard, homeLiveName, homeLivePendingCard,
                    homeLivePendingName, homeLiveWatchAction, homeUserAvatar, homeWelcomeText);
        }
        // id was overwritten just before each lookup, so it names the view that was not found when
        // the block was exited early.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
