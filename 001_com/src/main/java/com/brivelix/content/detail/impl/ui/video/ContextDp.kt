package com.brivelix.content.detail.impl.ui.video

import android.content.Context
import kotlin.math.roundToInt

/** Converts dp to whole pixels for this context's display density. */
internal fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
