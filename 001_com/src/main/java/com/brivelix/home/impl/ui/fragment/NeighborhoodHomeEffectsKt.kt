/*
 * Carries out one HomeEffect for the Neighborhood home screen from inside a Fragment. Tracking
 * events go to a tracker, and live rooms open in the web activity. Ops routes go through the
 * OpsRouter resolved from Aster, and plain messages become short toasts. Both failure paths show
 * the effect's own failureMessage. Every branch calls requireContext, so the fragment must be
 * attached.
 */
@file:JvmName("NeighborhoodHomeEffectsKt")

package com.brivelix.home.impl.ui.fragment

import android.widget.Toast
import androidx.fragment.app.Fragment

import com.brivelix.aster.runtime.Aster
import com.brivelix.home.impl.model.effect.HomeEffect
import com.brivelix.home.impl.tracker.NoOpHomeTracker
import com.brivelix.opsrouter.api.OpsRouter
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity

/** Neighborhood 首页的副作用处理。 */
internal fun Fragment.handleNeighborhoodHomeEffect(effect: HomeEffect) {
    when (effect) {
        is HomeEffect.TrackEvent -> NoOpHomeTracker().track(effect.event)
        is HomeEffect.OpenLiveRoom -> runCatching {
            // The live id goes into the activityId query, and the page is opened with a token in
            // tenant auth mode. runCatching catches any exception thrown by enter.
            BrivelixWebActivity.enter(
                requireContext(),
                url = "/pages/index/alive?activityId=${effect.live.id}",
                requiresToken = true,
                authMode = WebAuthMode.TENANT,
            )
        }.onFailure {
            Toast.makeText(
                requireContext(),
                effect.failureMessage,
                Toast.LENGTH_SHORT
            ).show()
        }

        is HomeEffect.OpenOpsRoute -> {
            // A router missing from Aster is treated the same as dispatch returning false.
            val handled = Aster.resolve(OpsRouter::class.java)?.run { dispatch(requireContext(), effect.request) } ?: false
            if (!handled) {
                Toast.makeText(
                    requireContext(),
                    effect.failureMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        is HomeEffect.ShowMessage -> Toast.makeText(
            requireContext(),
            effect.message,
            Toast.LENGTH_SHORT
        ).show()
    }
}
