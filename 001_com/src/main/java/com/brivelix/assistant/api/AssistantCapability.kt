package com.brivelix.assistant.api

import com.brivelix.aster.runtime.Capability

/** 本地助手能力接口，暴露检查单数据能力。 */
interface AssistantCapability : Capability {
    /** 检查指定检查单是否存在。 */
    suspend fun checklistExists(id: String): Boolean

    /** 获取检查单汇总信息。 */
    suspend fun checklistSummary(): ChecklistSummary?
}
