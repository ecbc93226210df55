/*
 * Draws a verification-code field as a row of rounded boxes with one digit centred in each, in
 * place of the usual EditText text. init limits input to six digits and hides the cursor, long
 * press and background. onDraw recomputes box size and position from the current size on every
 * frame.
 */
package com.brivelix.kit.view.input

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 短信验证码输入框：只收数字、最多 [CODE_LENGTH] 位，每位画在自己的方框里；获得焦点时下一位的方框高亮。
 */
class KitCodeInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
    }
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val box = RectF()

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        isCursorVisible = false
        isLongClickable = false
        background = null
    }

    /**
     * super.onDraw is not called, so the EditText's own text and cursor are never drawn.
     */
    override fun onDraw(canvas: Canvas) {
        val code = text?.toString().orEmpty()
        val gap = BOX_GAP_DP * density
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // Boxes are square and must fit both width and height. Content 400x40 at density 2 gives a
        // gap of 16 and a width share of (400-80)/6 = 53.3, so boxSize is 40. startX is then
        // (400-240-80)/2 = 40, which centres the row.
        val boxSize = minOf((contentWidth - gap * (CODE_LENGTH - 1)) / CODE_LENGTH, contentHeight.toFloat())
        val startX = paddingLeft + (contentWidth - boxSize * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2
        val top = paddingTop + (contentHeight - boxSize) / 2
        digitPaint.textSize = textSize
        digitPaint.color = currentTextColor
        for (index in 0 until CODE_LENGTH) {
            val left = startX + index * (boxSize + gap)
            box.set(left, top, left + boxSize, top + boxSize)
            // The box after the last entered digit is highlighted. Once all six digits are
            // entered, the sixth box stays highlighted.
            boxPaint.color = if (isFocused && index == code.length.coerceAtMost(CODE_LENGTH - 1)) {
                ACTIVE_BOX_COLOR
            } else {
                BOX_COLOR
            }
            canvas.drawRoundRect(box, BOX_RADIUS_DP * density, BOX_RADIUS_DP * density, boxPaint)
            code.getOrNull(index)?.let { digit ->
                val baseline = box.centerY() - (digitPaint.descent() + digitPaint.ascent()) / 2
                canvas.drawText(digit.toString(), box.centerX(), baseline, digitPaint)
            }
        }
    }

    private companion object {
        const val CODE_LENGTH = 6
        const val BOX_GAP_DP = 8
        const val BOX_RADIUS_DP = 6
        val BOX_COLOR = Color.parseColor("#FFD0D0D0")
        val ACTIVE_BOX_COLOR = Color.parseColor("#FF3B7CFF")
    }
}
