/*
 * Draws a horizontal pill-shaped track, a fill whose width is progress/max of the view width, and
 * arrow icons placed along that fill every ARROW_INTERVAL units of progress. The progress and max
 * setters clamp their values and invalidate, and onDraw paints track, fill, then arrows so the
 * arrows sit on top. Height defaults to 24dp.
 */
package com.brivelix.user.impl.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.brivelix.user.impl.R

/**
 * Product progress bar with arrow indicators.
 *
 * Displays a rounded progress bar with directional arrows.
 * Arrows are drawn at fixed intervals along the filled part of the bar,
 * up to the current progress.
 */
class UserMineProductProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private companion object {
        const val ARROW_HEIGHT_RATIO = 0.4f

        // Arrow placement in scale units of the max value.
        const val ARROW_INTERVAL = 2

        const val PROGRESS_HEIGHT_RATIO = 0.6f
    }

    private val backgroundPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.user_mine_product_red_alpha)
        isAntiAlias = true
    }

    private val progressPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.user_mine_product_red)
        isAntiAlias = true
    }

    private var arrowDrawable: Drawable? = ContextCompat.getDrawable(
        context,
        R.drawable.user_ic_arrow_right_product_progress
    )

    var progress: Int = 0
        set(value) {
            // Clamped against the current max, so when raising both, set max first: with max 100,
            // progress 150 is stored as 100.
            field = value.coerceIn(0, max)
            invalidate()
        }

    var max: Int = 100
        set(value) {
            // A floor of 1 keeps the divisions by max in both draw methods nonzero; progress is
            // then re-clamped in case max shrank.
            field = value.coerceAtLeast(1)
            progress = progress.coerceIn(0, field)
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultHeight = (24 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(
            resolveSize(0, widthMeasureSpec),
            resolveSize(defaultHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawProgressBar(canvas)
        drawArrows(canvas)
    }

    private fun drawProgressBar(canvas: Canvas) {
        // With height 24 the bar is 14.4 tall and its top is at 4.8, so it is vertically centered;
        // a radius of half the bar height gives fully round ends.
        val barHeight = height * PROGRESS_HEIGHT_RATIO
        val top = (height - barHeight) / 2f
        val bottom = top + barHeight
        val radius = barHeight / 2f

        canvas.drawRoundRect(0f, top, width.toFloat(), bottom, radius, radius, backgroundPaint)

        if (progress <= 0) return

        // For progress 30, max 100 and width 200, the fill ends at x 60.
        val progressWidth = width * (progress.toFloat() / max)
        canvas.drawRoundRect(0f, top, progressWidth, bottom, radius, radius, progressPaint)
    }

    private fun drawArrows(canvas: Canvas) {
        if (progress <= 0) return
        val drawable = arrowDrawable ?: return

        // Progress 7 gives 3 arrows, at scale positions 2, 4 and 6.
        val arrowCount = (progress / ARROW_INTERVAL).coerceAtLeast(0)
        if (arrowCount == 0) return

        val progressEndX = width * (progress.toFloat() / max)
        val arrowSize = (height * ARROW_HEIGHT_RATIO).toInt()

        for (i in 1..arrowCount) {
            val arrowPosition = (i * ARROW_INTERVAL).toFloat()
            val x = width * (arrowPosition / max)
            // Skips an arrow whose right half would pass the fill end. With width 200, max 100,
            // height 24 (arrow size 9) and progress 7, the fill ends at 14; the arrow at 6 sits at
            // x 12, beyond 9.5, so it is skipped.
            if (x > progressEndX - arrowSize / 2f) continue

            val left = (x - arrowSize / 2f).toInt()
            val top = (height - arrowSize) / 2
            val right = left + arrowSize
            val bottom = top + arrowSize

            // The same drawable is re-bounded and drawn once per arrow position.
            drawable.setBounds(left, top, right, bottom)
            drawable.draw(canvas)
        }
    }

    /**
     * Set progress fill color.
     *
     * @param color Color for the progress fill
     */
    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    /**
     * Set background color.
     *
     * @param color Color for the background track
     */
    fun setProgressBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    /**
     * Set the arrow drawable resource.
     *
     * @param resId Drawable resource id for arrow indicator
     */
    fun setArrowDrawable(resId: Int) {
        // If this yields null, drawArrows returns early and no arrows are drawn.
        arrowDrawable = ContextCompat.getDrawable(context, resId)
        invalidate()
    }
}
