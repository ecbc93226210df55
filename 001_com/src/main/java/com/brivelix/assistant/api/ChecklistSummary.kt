package com.brivelix.assistant.api

/**
 * 检查单汇总数据。
 *
 * @property id 记录唯一标识
 * @property title 检查单标题
 * @property unfinishedItems 未完成的检查项文本列表
 * @property completedCount 已完成的检查项数量
 * @property totalCount 检查项总数
 */
data class ChecklistSummary(
    val id: String,
    val title: String,
    val unfinishedItems: List<String>,
    val completedCount: Int,
    val totalCount: Int
)
