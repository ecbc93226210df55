/*
 * Connects an activity's UI states to its UI component. An observer registered while the activity
 * is constructed calls bind when the lifecycle dispatches ON_CREATE, passing the activity as
 * lifecycle owner. Because of this, a subclass needs no extra call to start collection.
 */
package com.brivelix.architecture.ui.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.brivelix.architecture.ui.component.ArchitectureUiComponent
import com.brivelix.architecture.ui.state.ArchitectureUiState
import com.brivelix.architecture.viewmodel.ArchitectureViewModel

/**
 * 在 onCreate 之后把 [boundArchitectureUiStates] 绑定到 [getArchitectureUiComponent]，
 * 因此子类可以在自己的 onCreate 中准备 viewModel。
 */
abstract class ArchitectureActivity<VM : ArchitectureViewModel> : AppCompatActivity() {

    abstract val viewModel: VM

    abstract fun getArchitectureUiComponent(): ArchitectureUiComponent

    /**
     * Override to bind more than one state; the component sums their task counts and merges their
     * messages.
     */
    open fun boundArchitectureUiStates(): Iterable<ArchitectureUiState> =
        listOf(viewModel.architectureUiState)

    /**
     * Registering in init needs no cooperation from subclasses. viewModel and the component are
     * read only when the callback fires, not during construction.
     */
    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                getArchitectureUiComponent().bind(boundArchitectureUiStates(), owner)
            }
        })
    }
}
