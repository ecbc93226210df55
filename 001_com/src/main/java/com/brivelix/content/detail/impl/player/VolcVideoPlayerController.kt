/*
 * Wraps one TTVideoEngine for the content detail screen and reports its events through Listener.
 * setMediaUrl normalizes the URL, creates the engine on demand (which triggers the SDK init), then
 * sets a direct URL source and prepares it. The engine callback marks the media as prepared and
 * starts playback when pendingAutoPlay is set. The SurfaceHolder callback binds or clears the
 * display surface and resumes playback when a new surface appears. The flags prepared,
 * pendingAutoPlay and released are shared by all of these paths. After release, every call is
 * ignored until setMediaUrl is called again.
 */
package com.brivelix.content.detail.impl.player

import android.content.Context
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.ss.ttvideoengine.TTVideoEngine
import com.ss.ttvideoengine.VideoEngineCallback
import com.ss.ttvideoengine.source.DirectUrlSource

/**
 * Content Detail video player controller based on Volcengine TTSDK.
 */
internal class VolcVideoPlayerController(
    context: Context,
    private val listener: Listener
) {
    /**
     * onReadyForDisplay has a no-op default, so implementers may leave it out.
     */
    interface Listener {
        fun onPrepared(durationMs: Long)
        fun onReadyForDisplay() = Unit
        fun onPlaying()
        fun onPaused(positionMs: Long, durationMs: Long)
        fun onCompleted(durationMs: Long)
        fun onBuffering(buffering: Boolean)
        fun onError(reason: String)
    }

    private val appContext = context.applicationContext
    private var engine: TTVideoEngine? = null
    private var surfaceView: SurfaceView? = null
    /**
     * Holds the normalized form of the URL, so a repeated raw URL with different spacing or
     * encoding still matches in setMediaUrl. It is cleared on release.
     */
    private var currentUrl: String = ""
    private var prepared = false
    /**
     * Records whether playback is wanted. It is set by setMediaUrl, play and pause, and read when
     * the engine reports prepared or a surface becomes available, so a play request made too early
     * still takes effect.
     */
    private var pendingAutoPlay = false
    /**
     * Set by release and cleared only by setMediaUrl. It guards the public controls and every
     * engine callback.
     */
    private var released = false

    /**
     * The identity check avoids registering the callback twice on the same view. If the new
     * surface is already valid, it is bound at once, because surfaceCreated has already fired for
     * it and will not fire again.
     */
    fun attachSurface(newSurfaceView: SurfaceView?) {
        if (surfaceView === newSurfaceView) return
        surfaceView?.holder?.removeCallback(surfaceCallback)
        surfaceView = newSurfaceView
        newSurfaceView?.holder?.let { holder ->
            holder.addCallback(surfaceCallback)
            if (holder.surface?.isValid == true) {
                bindSurface(holder.surface)
                if (prepared && pendingAutoPlay) {
                    play()
                }
            }
        }
    }

    /**
     * pendingAutoPlay is stored before validation, so even a blank URL overwrites the earlier play
     * intent. Passing the same URL while prepared only seeks and toggles play or pause. Any other
     * URL resets prepared and prepares again, and playback then starts from onPrepared.
     */
    fun setMediaUrl(url: String, autoPlay: Boolean, startPositionMs: Long) {
        released = false
        pendingAutoPlay = autoPlay
        if (url.isBlank()) {
            listener.onError(MEDIA_URL_EMPTY)
            return
        }
        val normalizedUrl = normalizeMediaUrlForPlayer(url)
        if (normalizedUrl == currentUrl && prepared) {
            seekTo(startPositionMs)
            if (autoPlay) play() else pause()
            return
        }

        currentUrl = normalizedUrl
        prepared = false

        val currentEngine = ensureEngine()
        if (currentEngine == null) {
            listener.onError(PLAYER_INIT_ERROR)
            return
        }

        currentEngine.stop()
        // A negative start position is clamped, so -500 becomes 0.
        currentEngine.setStartTime(startPositionMs.coerceAtLeast(0L).toInt())
        // The cache key is the MD5 of the normalized URL, so the same address always maps to the
        // same key.
        currentEngine.setStrategySource(
            DirectUrlSource.Builder()
            .addItem(
                DirectUrlSource.UrlItem.Builder()
                    .setUrl(normalizedUrl)
                    .setCacheKey(TTVideoEngine.computeMD5(normalizedUrl))
                    .build()
            )
                .build()
        )
        currentEngine.prepare()
    }

    fun play() {
        if (released) return
        // Set even when no engine exists yet, so onPrepared or surfaceCreated will start playback
        // later.
        pendingAutoPlay = true
        // Engine failures are logged and never rethrown to the caller.
        runCatching { engine?.play() }
            .onFailure { error ->
                val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Play video failed.")
                }
            }
    }

    fun pause() {
        if (released) return
        // Cleared so that a later onPrepared or surfaceCreated does not resume playback.
        pendingAutoPlay = false
        runCatching { engine?.pause() }
            .onFailure { error ->
                val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Pause video failed.")
                }
            }
    }

    fun seekTo(positionMs: Long) {
        if (released) return
        runCatching { engine?.seekTo(positionMs.coerceAtLeast(0L).toInt(), null) }
            .onFailure { error ->
                val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Seek video failed.")
                }
            }
    }

    fun currentPositionMs(): Long {
        if (released) return 0L
        // Returns 0 when released, when no engine exists, or when the engine reports a negative
        // time.
        return engine?.currentPlaybackTime?.toLong()?.coerceAtLeast(0L) ?: 0L
    }

    fun currentDurationMs(): Long {
        if (released) return 0L
        return engine?.duration?.toLong()?.coerceAtLeast(0L) ?: 0L
    }

    fun release() {
        // State is cleared before the engine is torn down, so callbacks that arrive during
        // teardown stop at the released check.
        released = true
        pendingAutoPlay = false
        prepared = false
        currentUrl = ""
        surfaceView?.holder?.removeCallback(surfaceCallback)
        surfaceView = null
        val currentEngine = engine ?: return
        // The field is cleared before teardown, so even if a step below throws, no later call
        // reaches this engine.
        engine = null
        runCatching {
            currentEngine.setSurface(null)
            currentEngine.stop()
            currentEngine.removeVideoEngineCallback(videoEngineCallback)
            currentEngine.release()
        }.onFailure { error ->
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Release video player failed.")
            }
        }
    }

    /**
     * An existing engine is reused unless it reports itself released. Null means the SDK init
     * failed, which setMediaUrl reports as player_init_error. A new engine gets the callback and,
     * when attachSurface came first, the current view and its surface if valid.
     */
    private fun ensureEngine(): TTVideoEngine? {
        val current = engine
        if (current != null && !current.isReleased) return current
        if (!ContentDetailTtsdkManager.ensureInit(appContext)) return null

        val newEngine = TTVideoEngine(appContext, 0)
        newEngine.addVideoEngineCallback(videoEngineCallback)
        surfaceView?.let { view ->
            newEngine.setDisplayMode(view, 0)
            view.holder?.surface?.takeIf { it.isValid }?.let { newEngine.setSurface(view.holder.surface) }
        }
        engine = newEngine
        return newEngine
    }

    /**
     * Does nothing for a missing or invalid surface, or before an engine exists. In that case
     * ensureEngine later picks up the view's surface.
     */
    private fun bindSurface(surface: Surface?) {
        if (surface == null || !surface.isValid) return
        val currentEngine = engine ?: return
        currentEngine.setSurface(surface)
        surfaceView?.let { view ->
            currentEngine.setDisplayMode(view, 0)
        }
    }

    /**
     * Each handler except onError checks both released and the engine's own isReleased flag, so
     * events from a torn-down engine never reach the listener.
     */
    private val videoEngineCallback = object : VideoEngineCallback {
        override fun onPrepared(engine: TTVideoEngine?) {
            if (released || engine?.isReleased == true) return
            prepared = true
            listener.onPrepared(engine?.duration?.toLong() ?: 0L)
            if (pendingAutoPlay) {
                play()
            }
        }

        override fun onPlaybackStateChanged(engine: TTVideoEngine?, playbackState: Int) {
            if (released || engine?.isReleased == true) return
            // 1 = playing, 2 = paused, 3 = error
            when (playbackState) {
                1 -> listener.onPlaying()
                2 -> {
                    listener.onPaused(engine?.currentPlaybackTime?.toLong() ?: 0L, engine?.duration?.toLong() ?: 0L)
                }
                // States other than 1, 2 and 3 are ignored.
                3 -> listener.onError(PLAYBACK_ERROR)
            }
        }

        override fun onCompletion(engine: TTVideoEngine?) {
            if (released || engine?.isReleased == true) return
            listener.onCompleted(engine?.duration?.toLong() ?: 0L)
        }

        override fun onError(error: com.ss.ttvideoengine.utils.Error?) {
            if (released) return
            // The reason has the form on_error:code:domain. A null error yields
            // on_error:null:null.
            listener.onError("on_error:${error?.code}:${error?.domain}")
        }

        override fun onReadyForDisplay(engine: TTVideoEngine?) {
            if (released || engine?.isReleased == true) return
            listener.onReadyForDisplay()
        }

        override fun onLoadStateChanged(engine: TTVideoEngine?, loadState: Int) {
            if (released || engine?.isReleased == true) return
            // 1 = playable, 2 = stalled, 3 = error
            when (loadState) {
                1 -> listener.onBuffering(false)
                2 -> listener.onBuffering(true)
                // Load states other than 1, 2 and 3 are ignored.
                3 -> listener.onError(LOAD_ERROR)
            }
        }
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            bindSurface(holder.surface)
            // This resumes playback after a surface is recreated, for example when the view
            // returns from the background, as long as the media was prepared and play was still
            // wanted.
            if (prepared && pendingAutoPlay) {
                play()
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        // Calls engine.pause directly instead of pause(), so pendingAutoPlay keeps its value and
        // surfaceCreated can resume playback later.
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            runCatching {
                engine?.pause()
                engine?.setSurface(null)
            }.onFailure { error ->
                val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Clear player surface failed.")
                }
            }
        }
    }

    private fun normalizeMediaUrlForPlayer(rawUrl: String): String {
        val trimmedUrl = rawUrl.trim()
        return runCatching {
            val uri = Uri.parse(trimmedUrl)
            val scheme = uri.scheme ?: return@runCatching trimmedUrl
            val authority = uri.encodedAuthority ?: return@runCatching trimmedUrl
            val encodedPath = uri.pathSegments.joinToString(prefix = "/", separator = "/") { segment ->
                Uri.encode(segment)
            }
            Uri.Builder()
                .scheme(scheme)
                .encodedAuthority(authority)
                .encodedPath(encodedPath)
                .encodedQuery(uri.encodedQuery)
                .encodedFragment(uri.encodedFragment)
                .build()
                .toString()
        }.getOrElse { error ->
            val writers: List<QuillWriter> = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, error, "Normalize media url failed.")
            }
            trimmedUrl
        }
    }

    private companion object {
        private const val TAG = "VolcVideoPlayer"
        private const val MEDIA_URL_EMPTY = "media_url_empty"
        private const val PLAYER_INIT_ERROR = "player_init_error"
        private const val PLAYBACK_ERROR = "playback_state_error"
        private const val LOAD_ERROR = "load_state_error"
    }
}
