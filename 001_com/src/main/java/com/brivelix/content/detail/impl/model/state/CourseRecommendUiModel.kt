/*
 * Immutable UI value for one listed course: id, title, cover URL and publish time as a string.
 */
package com.brivelix.content.detail.impl.model.state

data class CourseRecommendUiModel(
    val courseId: Long,
    val title: String,
    val coverUrl: String,
    val publishTime: String,
)
