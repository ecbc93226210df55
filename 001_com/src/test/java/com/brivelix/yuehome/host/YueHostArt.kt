package com.brivelix.yuehome.host

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

/**
 * What a person sees of an image view's art: "png #RRGGBB" for an image file (the colour at its centre), "shape #RRGGBB"
 * for an XML shape, "color #RRGGBB" for a plain colour (#AARRGGBB when not opaque), the view's tint when it has one; null
 * when it shows nothing.
 */
fun ImageView.artText(): String? {
    val art = drawable?.current ?: return null
    val colour = imageTintList?.getColorForState(drawableState, 0) ?: colourOf(art) ?: return null
    val kind = when (art) { is BitmapDrawable -> "png"; is ColorDrawable -> "color"; else -> "shape" }
    return if (colour ushr 24 == 0xFF) "$kind #%06X".format(colour and 0xFFFFFF) else "$kind #%08X".format(colour)
}

private fun colourOf(art: Drawable): Int? = when (art) {
    is BitmapDrawable -> art.bitmap?.takeIf { it.width > 0 && it.height > 0 }?.let { it.getPixel(it.width / 2, it.height / 2) }
    is GradientDrawable -> art.color?.defaultColor
    is ColorDrawable -> art.color
    else -> null
}
