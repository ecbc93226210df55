/*
 * Loads a cover model into an ImageView, optionally at a target size.
 */
package com.brivelix.kit.view.feed

import android.widget.ImageView

/** 加载封面图；目标尺寸未知时为 null。 */
fun interface KitContentFeedImageLoader {
    fun load(imageView: ImageView, model: Any?, targetWidth: Int?, targetHeight: Int?)
}
