/*
 * Plays one bundled audio clip for each scale cue and keeps at most one MediaPlayer alive in a
 * field shared by all callers. Each play call first stops and releases the previous clip, then
 * creates a player from the cue's raw resource and starts it. Completion or an error releases that
 * player through releasePlayer.
 */
package com.brivelix.iot.scale.impl.ui

import android.content.Context
import android.media.MediaPlayer
import com.brivelix.iot.scale.impl.R

object ScaleVoicePlayer {

    enum class Cue {
        BIND_PREPARE,
        BIND_SCANNING,
        BIND_FOUND,
        BIND_CONNECTING,
        BIND_SUCCESS,
        BIND_FAIL,
        STEP_ON,
        ELECTRODE,
        MEASURING,
        COMPLETE,
    }

    private var mediaPlayer: MediaPlayer? = null

    fun play(context: Context, cue: Cue) {
        play(context, cue, enabled = true)
    }

    /**
     * When enabled is false nothing happens, and a clip that is already playing keeps playing. If
     * create returns null, the old clip is already stopped and nothing new plays.
     */
    fun play(context: Context, cue: Cue, enabled: Boolean) {
        if (!enabled) return
        stop()
        val player = MediaPlayer.create(context.applicationContext, rawResId(cue)) ?: return
        mediaPlayer = player
        player.setOnCompletionListener {
            releasePlayer(player)
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { _, _, _ ->
            releasePlayer(player)
            true
        }
        player.start()
    }

    fun stop() {
        mediaPlayer?.let { player ->
            runCatching {
                if (player.isPlaying) player.stop()
            }
            releasePlayer(player)
        }
    }

    private fun releasePlayer(player: MediaPlayer) {
        // A late callback from an older player must not clear the field that now holds the newer
        // player.
        if (mediaPlayer === player) {
            mediaPlayer = null
        }
        player.setOnCompletionListener(null)
        player.setOnErrorListener(null)
        player.release()
    }

    private fun rawResId(cue: Cue): Int {
        return when (cue) {
            Cue.BIND_PREPARE -> R.raw.iot_scale_voice_bind_prepare
            Cue.BIND_SCANNING -> R.raw.iot_scale_voice_bind_scanning
            Cue.BIND_FOUND -> R.raw.iot_scale_voice_bind_found
            Cue.BIND_CONNECTING -> R.raw.iot_scale_voice_bind_connecting
            Cue.BIND_SUCCESS -> R.raw.iot_scale_voice_bind_success
            Cue.BIND_FAIL -> R.raw.iot_scale_voice_bind_fail
            Cue.STEP_ON -> R.raw.iot_scale_voice_step_on
            Cue.ELECTRODE -> R.raw.iot_scale_voice_electrode
            Cue.MEASURING -> R.raw.iot_scale_voice_measuring
            Cue.COMPLETE -> R.raw.iot_scale_voice_complete
        }
    }
}
