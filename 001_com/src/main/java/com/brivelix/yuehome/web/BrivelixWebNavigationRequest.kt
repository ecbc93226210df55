/*
 * Lists the possible navigation requests as a closed sealed set, so a when over
 * BrivelixWebNavigationRequest can be exhaustive without an else branch.
 */
package com.brivelix.yuehome.web

sealed class BrivelixWebNavigationRequest {
    data class MainTab(val tab: BrivelixMainTab) : BrivelixWebNavigationRequest()

    data object Login : BrivelixWebNavigationRequest()

    data class AppPage(val kind: AppPageKind) : BrivelixWebNavigationRequest()

    data class Content(
        val kind: ContentRequestKind,
        val contentId: Long,
    ) : BrivelixWebNavigationRequest()

    data class FeedbackDetail(
        val feedbackId: Long,
        val evaluate: Boolean,
    ) : BrivelixWebNavigationRequest()

    data object Back : BrivelixWebNavigationRequest()

    data object Close : BrivelixWebNavigationRequest()

    data object QrScan : BrivelixWebNavigationRequest()

    /**
     * Unsupported keeps only the path, whereas Invalid also carries a message, so a handler can
     * tell the two apart.
     */
    data class Unsupported(val path: String) : BrivelixWebNavigationRequest()

    data class Invalid(
        val path: String,
        val message: String,
    ) : BrivelixWebNavigationRequest()
}
