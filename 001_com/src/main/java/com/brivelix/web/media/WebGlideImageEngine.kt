/*
 * Provides the image picker's image loading through Glide. Each call starts one Glide request
 * bound to the given context, and the pause and resume hooks let the picker stop and restart every
 * request of that context, for example while a list scrolls. Album covers and grid cells are
 * loaded at fixed square sizes.
 */
package com.brivelix.web.media

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/**
 * Loads the picker's thumbnails and previews with Glide.
 */
class WebGlideImageEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Sizes the decode to the picker's requested bounds instead of the view's size.
     */
    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        // Album covers load as a bitmap and are center-cropped to a square.
        Glide.with(context).asBitmap().load(url).override(ALBUM_COVER_SIZE).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(GRID_SIZE).centerCrop().into(imageView)
    }

    override fun pauseRequests(context: Context) {
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        Glide.with(context).resumeRequests()
    }

    companion object {
        private const val ALBUM_COVER_SIZE = 180
        private const val GRID_SIZE = 200

        fun create(): WebGlideImageEngine = WebGlideImageEngine()
    }
}
