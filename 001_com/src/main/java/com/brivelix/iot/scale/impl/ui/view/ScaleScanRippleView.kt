/*
 * Supplies the sizes and ring list for a two-ring ripple drawn by
 * BaseScaleDualRingRippleSurfaceView. readRippleStyledAttributes sets the inner radius, outer
 * radius and cycle duration from XML, falling back to density-scaled defaults. configureRings
 * builds two ring specs, with the second delayed by half of ringDurationMs. Because configureRings
 * reads ringDurationMs, it gives that half-cycle offset only when it runs after the duration has
 * been set.
 */
package com.brivelix.iot.scale.impl.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivelix.iot.scale.impl.R

/**
 * 设备扫描界面的双圈波纹：默认内圈 32dp、外圈 118dp，动画周期 2000ms。
 */
class ScaleScanRippleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseScaleDualRingRippleSurfaceView(context, attrs) {

    override fun readRippleStyledAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.ScaleScanRippleView,
        )
        val density = resources.displayMetrics.density
        val defaultInnerPx = 32f * density
        val defaultOuterPx = 118f * density
        val defaultDurationMs = 2000
        setInnerRadiusPx(a.getDimension(R.styleable.ScaleScanRippleView_scanRippleInnerRadius, defaultInnerPx))
        setOuterRadiusPx(a.getDimension(R.styleable.ScaleScanRippleView_scanRippleOuterRadius, defaultOuterPx))
        // The duration is clamped to at least 1 ms, so a zero or negative XML value becomes 1
        // before it reaches the base view.
        setRingDurationMs(
            a.getInt(R.styleable.ScaleScanRippleView_scanRippleDuration, defaultDurationMs).toLong().coerceAtLeast(1L),
        )
        a.recycle()
    }

    override fun configureRings() {
        val density = resources.displayMetrics.density
        rings.clear()
        rings.add(
            RingSpec(
                color = ContextCompat.getColor(context, R.color.iot_scan_ripple_inner),
                strokeWidthPx = 2.5f * density,
                delayMs = 0L,
                alpha = 255,
            ),
        )
        // With the default 2000 ms this ring starts 1000 ms after the inner one, so the two rings
        // pulse half a cycle apart.
        rings.add(
            RingSpec(
                color = ContextCompat.getColor(context, R.color.iot_scan_ripple_outer),
                strokeWidthPx = 3.5f * density,
                delayMs = ringDurationMs / 2,
                alpha = 210,
            ),
        )
    }
}
