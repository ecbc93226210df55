/*
 * One-off course detail signals: quick comments to show, a failed quick-comment load, comment
 * success, and failed like, favorite or comment syncs.
 */
package com.brivelix.content.detail.impl.viewmodel

import com.brivelix.content.detail.impl.model.transmit.resp.QuickCommentResp

/**
 * 课程详情页副作用状态。
 */
sealed interface CourseDetailEffect {
    data class ShowQuickComments(val comments: List<QuickCommentResp>) : CourseDetailEffect
    data object ShowQuickCommentLoadFailed : CourseDetailEffect
    data object ShowCommentSuccess : CourseDetailEffect
    data object ShowLikeSyncFailed : CourseDetailEffect
    data object ShowFavoriteSyncFailed : CourseDetailEffect
    data object ShowCommentSyncFailed : CourseDetailEffect
}
