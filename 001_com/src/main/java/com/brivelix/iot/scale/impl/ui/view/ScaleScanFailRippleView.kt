package com.brivelix.iot.scale.impl.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivelix.iot.scale.impl.R

/** 扫描失败界面的单圈波纹：默认内圈 40dp、外圈 110dp，周期 2400ms，圆心距顶部 120dp。 */
class ScaleScanFailRippleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseScaleDualRingRippleSurfaceView(context, attrs) {

    override fun readRippleStyledAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScaleScanFailRippleView)
        val density = resources.displayMetrics.density
        setInnerRadiusPx(a.getDimension(R.styleable.ScaleScanFailRippleView_scanFailRippleInnerRadius, 40f * density))
        setOuterRadiusPx(a.getDimension(R.styleable.ScaleScanFailRippleView_scanFailRippleOuterRadius, 110f * density))
        setRingDurationMs(a.getInt(R.styleable.ScaleScanFailRippleView_scanFailRippleDuration, 2400).toLong().coerceAtLeast(1L))
        centerYPx = a.getDimension(R.styleable.ScaleScanFailRippleView_scanFailRippleCenterFromTop, 120f * density)
        a.recycle()
    }

    override fun configureRings() {
        rings.clear()
        rings.add(
            RingSpec(
                color = ContextCompat.getColor(context, R.color.iot_scan_fail_ripple),
                strokeWidthPx = 3f * resources.displayMetrics.density,
                delayMs = 0L,
                alpha = 255,
            ),
        )
    }

    /** Starts once laid out, so the centre sits where the layout put the view. */
    fun prepareAndStartAnimation() {
        if (width > 0 && height > 0) startAnimation() else post { startAnimation() }
    }
}
