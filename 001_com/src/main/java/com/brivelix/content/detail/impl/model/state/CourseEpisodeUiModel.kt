/*
 * Immutable episode value for the UI; progress and duration are in milliseconds and default to
 * zero, and sort stays null unless given.
 */
package com.brivelix.content.detail.impl.model.state

data class CourseEpisodeUiModel(
    val episodeId: Long,
    val title: String,
    val author: String,
    val publishTime: String,
    val coverUrl: String,
    val summary: String,
    val durationText: String,
    val mediaUrl: String,
    val progressMs: Long = 0,
    val durationMs: Long = 0,
    val sort: Int? = null,
)
