package com.brivelix.user.impl.ui.fragment

internal suspend fun UserMineFragment.collectUserDataRequestCompletion() {
    // If handledMineAdRequestVersion is 3, versions 3 and below are skipped.
    viewModel.userDataRequestCompletionVersion.collect { completionVersion ->
        // Reload the ad only for completion versions newer than the last handled one.
        if (completionVersion > handledMineAdRequestVersion) {
            reloadMineAd(completionVersion)
        }
    }
}
