/*
 * Moves the weight bar pointer to the model's fraction along the track once layout has run.
 */
package com.brivelix.iot.scale.impl.report

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.brivelix.iot.scale.impl.R

object ScaleReportWeightBarBinder {
    fun bind(root: View, model: ScaleReportWeightBarUi) {
        val layoutBarArea = root.findViewById<FrameLayout>(R.id.layout_bar_area)
        val layoutBarTrack = root.findViewById<FrameLayout>(R.id.layout_bar_track)
        val viewPointer = root.findViewById<ImageView>(R.id.view_pointer)
        // Posted so that view sizes and positions are measured first, and a zero-width track skips
        // positioning.
        layoutBarArea.post {
            val trackW = layoutBarTrack.width.toFloat()
            if (trackW <= 0f) return@post
            val fraction = model.pointerFraction.coerceIn(0f, 1f)
            // Centers the pointer at fraction × track width from the track's left edge, minus the
            // pointer's own left. For example, fraction 0.5 on a 200px track at left 20 targets x
            // 120.
            val tx = layoutBarTrack.left + fraction * trackW - viewPointer.width / 2f - viewPointer.left
            // Places the pointer just above the track, overlapping it by one pixel.
            val ty = (layoutBarTrack.top - viewPointer.height + 1).toFloat()
            viewPointer.translationX = tx
            viewPointer.translationY = ty
        }
    }
}
