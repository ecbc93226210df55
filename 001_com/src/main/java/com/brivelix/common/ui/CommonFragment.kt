/*
 * Base fragment that pairs its view model type with one UI component, built on first request from
 * the fragment's context. Because requireContext is used, that first request has to happen while
 * the fragment is attached.
 */
package com.brivelix.common.ui

import com.brivelix.architecture.ui.component.ArchitectureUiComponent
import com.brivelix.architecture.ui.fragment.ArchitectureFragment
import com.brivelix.common.component.CommonArchitectureUiComponent
import com.brivelix.common.viewmodel.CommonViewModel

abstract class CommonFragment<VM : CommonViewModel> : ArchitectureFragment<VM>() {

    /**
     * Renaming the generated getter avoids a JVM signature clash with the
     * getArchitectureUiComponent override below.
     */
    @get:JvmName("lazyArchitectureUiComponent")
    private val architectureUiComponent: ArchitectureUiComponent by lazy(mode = LazyThreadSafetyMode.NONE) {
        CommonArchitectureUiComponent(context = requireContext())
    }

    final override fun getArchitectureUiComponent(): ArchitectureUiComponent =
        architectureUiComponent
}
