/*
 * The same set of signals for the video play screen: quick comments to show, a failed
 * quick-comment load, comment success, and failed like, favorite or comment syncs.
 */
package com.brivelix.content.detail.impl.viewmodel

import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp

/**
 * 视频播放页副作用。
 */
sealed interface VideoPlayEffect {
    data class ShowQuickComments(val comments: List<QuickCommentResp>) : VideoPlayEffect
    data object ShowQuickCommentLoadFailed : VideoPlayEffect
    data object ShowCommentSuccess : VideoPlayEffect
    data object ShowLikeSyncFailed : VideoPlayEffect
    data object ShowFavoriteSyncFailed : VideoPlayEffect
    data object ShowCommentSyncFailed : VideoPlayEffect
}
