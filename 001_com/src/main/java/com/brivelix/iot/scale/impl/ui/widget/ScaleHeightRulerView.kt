/*
 * Horizontal height ruler for whole centimetres between MIN_CM and MAX_CM, with a pointer fixed at
 * the centre. Dragging moves scrollOffsetPx, which is clamped to the ruler length and converted
 * back to the nearest cm. The listener fires only when that cm differs from the previous one, and
 * lifting the finger snaps the offset onto the exact tick. onSizeChanged computes the pixel scale,
 * stroke widths and all vertical positions, so drawing and conversions depend on it having run;
 * until then pxPerCm is 0 and onDraw draws nothing.
 */
package com.brivelix.iot.scale.impl.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * 身高横向刻度尺：100–250 cm，每 cm 一格，中心指针固定，尺面随滑动平移。
 * 滑动中取值变化即回调 [setOnHeightChanged]；外部用 [heightCm] 读当前指针下的整数 cm。
 */
class ScaleHeightRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * This stays 0 until the first non-empty layout, and scrollOffsetToCm and onDraw check it
     * before dividing or drawing.
     */
    private var pxPerCm: Float = 0f
    private var lastTouchX = 0f
    /**
     * This is half the view width; adding it in cmToX places minCm under the centre pointer when
     * scrollOffsetPx is 0.
     */
    private var centerPaddingPx: Int = 0
    /** 刻度尺面横向偏移：视图内 x = cmToX(cm) - scrollOffsetPx，中心指针对准 cm=minCm + scrollOffsetPx/pxPerCm */
    private var scrollOffsetPx: Float = 0f

    private var minCm = MIN_CM
    private var maxCm = MAX_CM
    private var selectedCm = DEFAULT_CM

    private var onHeightChanged: ((Int) -> Unit)? = null

    /**
     * The setter clamps the value to the range, moves the scale to it and notifies the listener
     * even when the value is unchanged, unlike drag updates.
     */
    var heightCm: Int
        get() = selectedCm
        set(value) {
            selectedCm = value.coerceIn(minCm, maxCm)
            // This uses the current pxPerCm, which is 0 before layout; onSizeChanged later
            // recomputes the offset from selectedCm.
            scrollOffsetPx = cmToScrollOffset(selectedCm)
            invalidate()
            onHeightChanged?.invoke(selectedCm)
        }

    fun setOnHeightChanged(listener: (Int) -> Unit) {
        onHeightChanged = listener
    }

    private val tickMinorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#9AA0A6")
        strokeCap = Paint.Cap.ROUND
    }
    /** 相对 minCm 逢 5（不含逢 10）的黑色刻度 */
    private val tickMajorBlackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        strokeCap = Paint.Cap.ROUND
    }
    /** 相对 minCm 每 10cm 的红色粗刻度 */
    private val tickMajorRedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#DD3315")
        strokeCap = Paint.Cap.ROUND
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
    }
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#DD3315")
        style = Paint.Style.FILL
    }

    private var rulerTopPx = 0f
    private var minorTickBottomPx = 0f
    private var majorRedTickBottomPx = 0f
    private var majorBlackTickBottomPx = 0f
    private var labelBaselinePx = 0f
    private var pointerTopPx = 0f
    private var pointerBottomPx = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero sizes are skipped, so pxPerCm stays 0 and onDraw stays idle.
        if (w <= 0 || h <= 0) return
        centerPaddingPx = w / 2
        pxPerCm = resources.displayMetrics.density * PX_PER_CM
        val density = resources.displayMetrics.density
        val stroke = STROKE_WIDTH_DP * density
        tickMinorPaint.strokeWidth = stroke
        tickMajorBlackPaint.strokeWidth = stroke
        tickMajorRedPaint.strokeWidth = stroke
        labelPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            10f,
            resources.displayMetrics,
        )

        rulerTopPx = dpF(LINE_TOP_DP)
        // ySc rescales the design tick heights to the real line height. At density 2 it is 88/90 ≈
        // 0.978, so the minor tick bottom is 20 + 31.92 × 0.978 ≈ 51.2 px.
        val ySc = dpF(LINE_HEIGHT_DP) / dpF(LINE_HEIGHT_DESIGN_DP)
        // y = rulerTopPx + designHeightPx * ySc
        minorTickBottomPx = rulerTopPx + dpF(MINOR_TICK_HEIGHT_DESIGN_DP) * ySc
        majorBlackTickBottomPx = rulerTopPx + dpF(MAJOR_BLACK_TICK_HEIGHT_DESIGN_DP) * ySc
        majorRedTickBottomPx = rulerTopPx + dpF(MAJOR_RED_TICK_HEIGHT_DESIGN_DP) * ySc
        labelBaselinePx = dpF(LABEL_BASELINE_DP)
        pointerTopPx = dpF(POINTER_TOP_DP)
        pointerBottomPx = dpF(POINTER_BOTTOM_DP)
        // This restores the scale position for selectedCm under the new scale; at density 2, 155
        // cm gives (155 − 100) × 17.78 ≈ 977.8 px.
        scrollOffsetPx = clampScrollOffset(cmToScrollOffset(selectedCm))
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                // Every ancestor, not only the direct parent, is asked to stop intercepting, so an
                // enclosing scroll container cannot take over the horizontal drag.
                disallowScrollableAncestors(true)
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastTouchX
                lastTouchX = event.x
                // A rightward finger move (positive dx) lowers the offset, which slides the scale
                // right and points at a smaller cm.
                scrollOffsetPx = clampScrollOffset(scrollOffsetPx - dx)
                updateSelectedFromScroll()
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                disallowScrollableAncestors(false)
                parent?.requestDisallowInterceptTouchEvent(false)
                snapToNearestCm()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pxPerCm <= 0f || width <= 0) return
        canvas.save()
        // 尺面平移：scrollOffsetPx≈(cm-minCm)*pxPerCm
        canvas.translate(-scrollOffsetPx, 0f)
        drawRuler(canvas)
        canvas.restore()
        drawCenterPointer(canvas)
    }

    /**
     * For example, with a 400 px width at density 2, cm 110 lies at 200 + 10 × 17.78 ≈ 377.8 px
     * before translation.
     */
    private fun cmToX(cm: Int): Float = centerPaddingPx + (cm - minCm) * pxPerCm

    private fun drawRuler(canvas: Canvas) {
        // Every cm from minCm to maxCm is drawn on each frame, including ticks that are
        // off-screen.
        for (cm in minCm..maxCm) {
            val x = cmToX(cm)
            when (tickStyle(cm)) {
                TickStyle.MAJOR_RED -> canvas.drawLine(x, rulerTopPx, x, majorRedTickBottomPx, tickMajorRedPaint)
                TickStyle.MAJOR_BLACK -> canvas.drawLine(x, rulerTopPx, x, majorBlackTickBottomPx, tickMajorBlackPaint)
                TickStyle.MINOR -> canvas.drawLine(x, rulerTopPx, x, minorTickBottomPx, tickMinorPaint)
            }
            if (shouldDrawLabel(cm)) {
                canvas.drawText(cm.toString(), x, labelBaselinePx, labelPaint)
            }
        }
    }

    /**
     * Tick style is relative to minCm: with minCm 100, 150 is red (remainder 0), 155 is black
     * (remainder 5) and 153 is minor.
     */
    private fun tickStyle(cm: Int): TickStyle = when ((cm - minCm) % MAJOR_STEP_CM) {
        0 -> TickStyle.MAJOR_RED
        5 -> TickStyle.MAJOR_BLACK
        else -> TickStyle.MINOR
    }

    /**
     * Labels use absolute cm: each multiple of 20 (100, 120 … 240), plus maxCm 250 at the end.
     */
    private fun shouldDrawLabel(cm: Int): Boolean =
        cm == maxCm || cm % LABEL_STEP_CM == 0

    private fun drawCenterPointer(canvas: Canvas) {
        val w = width.toFloat()
        val cx = w / 2f
        val r = dpF(POINTER_DOT_RADIUS_DP)
        val lineHalf = dpF(POINTER_LINE_HALF_WIDTH_DP)
        // The pointer is a dot at each end joined by a rectangle; the rectangle is skipped when
        // the two dots would overlap.
        canvas.drawCircle(cx, pointerTopPx + r, r, pointerPaint)
        val lineTop = pointerTopPx + r
        val lineBottom = pointerBottomPx - r
        if (lineBottom > lineTop) {
            canvas.drawRect(cx - lineHalf, lineTop, cx + lineHalf, lineBottom, pointerPaint)
        }
        canvas.drawCircle(cx, pointerBottomPx - r, r, pointerPaint)
    }

    /**
     * This rounds to the nearest cm and re-aligns the offset. For example, 990 px at 17.78 px/cm
     * is 55.7 cm past 100, which rounds to 156, so the offset becomes 995.6 px.
     */
    private fun snapToNearestCm() {
        val cm = scrollOffsetToCm(scrollOffsetPx)
        scrollOffsetPx = clampScrollOffset(cmToScrollOffset(cm))
        updateSelectedFromScroll()
        invalidate()
    }

    private fun updateSelectedFromScroll() {
        val cm = scrollOffsetToCm(scrollOffsetPx)
        // Notifying only on change means a drag fires the listener once per centimetre crossed,
        // not once per move event.
        if (cm == selectedCm) return
        selectedCm = cm
        onHeightChanged?.invoke(selectedCm)
    }

    private fun disallowScrollableAncestors(disallow: Boolean) {
        var p = parent
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(disallow)
            p = p.parent
        }
    }

    private fun clampScrollOffset(offset: Float): Float =
        offset.coerceIn(0f, maxScrollOffsetPx())

    /**
     * coerceAtLeast(0f) keeps the clamp range at [0, 0] when pxPerCm is still 0.
     */
    private fun maxScrollOffsetPx(): Float = ((maxCm - minCm) * pxPerCm).coerceAtLeast(0f)

    private fun cmToScrollOffset(cm: Int): Float = (cm - minCm) * pxPerCm

    private fun scrollOffsetToCm(offset: Float): Int {
        // Before layout there is no scale, so the current selection is kept.
        if (pxPerCm <= 0f) return selectedCm
        return (minCm + offset / pxPerCm).roundToInt().coerceIn(minCm, maxCm)
    }

    private fun dpF(dp: Float): Float = dp * resources.displayMetrics.density

    private enum class TickStyle {
        MINOR,
        MAJOR_BLACK,
        MAJOR_RED,
    }

    companion object {
        const val MIN_CM = 100
        const val MAX_CM = 250
        const val DEFAULT_CM = 155

        /**
         * This value is in dp per cm and is multiplied by density in onSizeChanged.
         */
        private const val PX_PER_CM = 8.888889f
        /**
         * The three tick heights are relative to LINE_HEIGHT_DESIGN_DP and are rescaled by ySc,
         * while the label baseline and pointer positions are used unscaled.
         */
        private const val MINOR_TICK_HEIGHT_DESIGN_DP = 15.96f
        private const val MAJOR_BLACK_TICK_HEIGHT_DESIGN_DP = 27.93f
        private const val MAJOR_RED_TICK_HEIGHT_DESIGN_DP = 43.89f
        private const val MAJOR_STEP_CM = 10
        private const val LABEL_STEP_CM = 20

        private const val POINTER_TOP_DP = 0F
        private const val POINTER_BOTTOM_DP = 58.33F
        private const val LINE_TOP_DP = 10F
        private const val LINE_HEIGHT_DESIGN_DP = 45f
        private const val LINE_HEIGHT_DP = 44f
        private const val LABEL_BASELINE_DP = 68F

        private const val STROKE_WIDTH_DP = 1.111f
        private const val POINTER_LINE_HALF_WIDTH_DP = 0.56f
        private const val POINTER_DOT_RADIUS_DP = 2.963f
    }
}
