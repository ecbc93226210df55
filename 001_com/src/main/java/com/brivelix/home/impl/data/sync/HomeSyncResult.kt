package com.brivelix.home.impl.data.sync

import com.brivelix.home.impl.model.state.HomeSectionError

/** Outcome of a home sync: per-section errors, if any. */
data class HomeSyncResult(val errors: List<HomeSectionError>) {
    /**
     * Any single section error makes the whole sync count as unsuccessful.
     */
    val isSuccess: Boolean get() = errors.isEmpty()

    companion object {
        val SUCCESS = HomeSyncResult(emptyList())
    }
}
