/*
 * Fragment counterpart of the activity base class. An observer registered in the constructor binds
 * the chosen UI states to the component when the fragment's lifecycle dispatches ON_CREATE, with
 * the fragment itself as owner. Collection therefore follows the fragment's lifecycle, not the
 * lifecycle of its view.
 */
package com.brivelix.architecture.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.brivelix.architecture.ui.component.ArchitectureUiComponent
import com.brivelix.architecture.ui.state.ArchitectureUiState
import com.brivelix.architecture.viewmodel.ArchitectureViewModel

/**
 * 在 onCreate 之后（已 attach）把 [boundArchitectureUiStates] 绑定到 [getArchitectureUiComponent]，
 * 因此 viewModel 与组件可以在 onCreate 中才创建。
 */
abstract class ArchitectureFragment<VM : ArchitectureViewModel> : Fragment() {

    abstract val viewModel: VM

    abstract fun getArchitectureUiComponent(): ArchitectureUiComponent

    /**
     * Defaults to the view model's single state; override to add states whose counts and messages
     * are combined.
     */
    open fun boundArchitectureUiStates(): Iterable<ArchitectureUiState> =
        listOf(viewModel.architectureUiState)

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                getArchitectureUiComponent().bind(boundArchitectureUiStates(), owner)
            }
        })
    }
}
