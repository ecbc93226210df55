package com.brivelix.kit.function

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

/** 整段文字使用 [px] 像素字号，保留已有 span，可链式调用。 */
fun CharSequence.absoluteSize(px: Int): CharSequence = withSpan(AbsoluteSizeSpan(px))

/** 整段文字使用 [colorInt] 颜色。 */
fun CharSequence.color(colorInt: Int): CharSequence = withSpan(ForegroundColorSpan(colorInt))

/** 整段文字使用 [style]（如 Typeface.BOLD）。 */
fun CharSequence.textStyle(style: Int): CharSequence = withSpan(StyleSpan(style))

/**
 * 整段文字可点击（TextView 需设置 LinkMovementMethod）。保留已设置的颜色，[underline] 决定是否加下划线。
 */
fun CharSequence.onClick(underline: Boolean = false, action: () -> Unit): CharSequence =
    withSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = action()

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = underline
        }
    })

private fun CharSequence.withSpan(span: Any): CharSequence =
    SpannableString(this).apply { setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
