/*
 * Loads a checklist summary from the AssistantCapability resolved through Aster and exposes it as
 * a StateFlow with loading and failed flags, plus one-shot navigation effects on a channel.
 * refresh() fetches on the IO dispatcher and replaces the state. open() acts only once a load has
 * finished: after a failure it retries, otherwise it checks that the summary id still exists and
 * emits Open, or emits Deleted and reloads.
 */
package com.brivelix.home.impl.viewmodel

import androidx.lifecycle.viewModelScope
import com.brivelix.assistant.api.AssistantCapability
import com.brivelix.assistant.api.ChecklistSummary
import com.brivelix.aster.runtime.Aster
import com.brivelix.aster.runtime.Capability
import com.brivelix.common.viewmodel.CommonViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

internal class NeighborhoodChecklistViewModel : CommonViewModel() {
    data class State(
        val summary: ChecklistSummary? = null,
        val loading: Boolean = true,
        val failed: Boolean = false,
    )

    sealed interface Effect {
        data class Open(val id: String?) : Effect

        data object Deleted : Effect
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * A buffered channel delivers each effect to one collector, and send suspends only once the
     * buffer is full.
     */
    private val effects = Channel<Effect>(Channel.BUFFERED)
    val effect: Flow<Effect> = effects.receiveAsFlow()

    private var refreshJob: Job? = null
    /**
     * Drops repeated open() calls while an existence check is still running.
     */
    private var opening = false

    fun refresh() {
        // Cancels any earlier load so that its late result cannot overwrite a newer one.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            mutableState.value = mutableState.value.copy(loading = true, failed = false)
            try {
                val summary = withContext(Dispatchers.IO) {
                    capability().checklistSummary()
                }
                mutableState.value = State(summary = summary, loading = false, failed = false)
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
                mutableState.value = State(loading = false, failed = true)
            }
        }
    }

    fun open() {
        val current = state.value
        if (current.loading || opening) return
        if (current.failed) {
            refresh()
            return
        }
        opening = true
        viewModelScope.launch {
            try {
                val id = current.summary?.id
                // A null id opens without a check, for example when no summary was loaded.
                if (id == null || withContext(Dispatchers.IO) { capability().checklistExists(id) }) {
                    effects.send(Effect.Open(id))
                } else {
                    effects.send(Effect.Deleted)
                    refresh()
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (_: Exception) {
                mutableState.value = State(loading = false, failed = true)
            } finally {
                opening = false
            }
        }
    }

    private fun capability(): AssistantCapability {
        val capability: Capability? = Aster.resolve(AssistantCapability::class.java)
        // Throws when the capability is not resolved or is not an AssistantCapability, and callers
        // turn this into the failed state.
        return checkNotNull(capability) as AssistantCapability
    }
}
