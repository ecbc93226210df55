/*
 * Drives an ArchitectureUiComponent bound to two ArchitectureUiState objects through a hand-made
 * lifecycle under Robolectric, recording what reaches its two callbacks. Counts arrive as the sum
 * over both states, and a UI message is held while the owner is below STARTED and delivered once
 * it reaches STARTED or above. Every state change is followed by idling the main looper, so
 * anything the component posted has run before the assertions.
 */
package com.brivelix.architecture

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.brivelix.architecture.ui.component.ArchitectureUiComponent
import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.message.UiMessageImportance
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.architecture.ui.state.ArchitectureUiState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bound component sees the summed task count and each message, only while its owner is started. */
@RunWith(RobolectricTestRunner::class)
class ArchitectureUiComponentTest {

    private val counts = mutableListOf<Int>()
    private val messages = mutableListOf<CharSequence>()
    private val component = object : ArchitectureUiComponent(RuntimeEnvironment.getApplication()) {
        override fun onPendingTaskCountChanged(count: Int) { counts += count }
        override fun handleUiMessage(message: UiMessage) { messages += message.message }
    }
    private val owner = object : LifecycleOwner {
        // The registry is exposed so moveTo can set the owner's state directly instead of going
        // through an activity.
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    private fun moveTo(state: Lifecycle.State) {
        owner.registry.currentState = state
        // Runs the tasks queued on the paused main looper, so deliveries caused by the state
        // change land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun message(text: String) = UiMessage(text, UiMessageImportance.LOW, UiMessageTone.INFO)

    @Test
    fun countsAreSummedAndMessagesWaitUntilStarted() {
        val first = ArchitectureUiState()
        val second = ArchitectureUiState()
        // Sent before bind, so the state must keep the message until a started owner collects it.
        first.sendUiMessage(message("queued"))
        component.bind(listOf(first, second), owner)
        moveTo(Lifecycle.State.CREATED)
        // CREATED is below STARTED, so the queued message is still held back.
        assertEquals(emptyList<CharSequence>(), messages)

        moveTo(Lifecycle.State.STARTED)
        listOf(first::increasePendingTaskCount, second::increasePendingTaskCount, second::decreasePendingTaskCount,
            second::decreasePendingTaskCount, first::decreasePendingTaskCount).forEach { change ->
            change() // the second decrease of `second` is one too many and is ignored
            shadowOf(Looper.getMainLooper()).idle()
        }
        // 0 is the sum of two fresh states; then 1 and 2 after the increases, 1 after the first
        // decrease of second, no entry for its rejected extra decrease, and 0 after the decrease
        // of first.
        assertEquals(listOf(0, 1, 2, 1, 0), counts)
        assertEquals(listOf<CharSequence>("queued"), messages)

        moveTo(Lifecycle.State.CREATED)
        second.sendUiMessage(message("while stopped"))
        shadowOf(Looper.getMainLooper()).idle()
        // The owner is back at CREATED, so the new message stays undelivered.
        assertEquals(1, messages.size)
        // RESUMED is past STARTED, so the held message now arrives, after "queued".
        moveTo(Lifecycle.State.RESUMED)
        assertEquals(listOf<CharSequence>("queued", "while stopped"), messages)
    }
}
