package com.brivelix.architecture.viewmodel

import androidx.lifecycle.ViewModel
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.architecture.business.processor.BusinessErrorProcessor
import com.brivelix.architecture.business.processor.BusinessProgressProcessor
import kotlinx.coroutines.flow.Flow

/**
 * 架构 ViewModel 基类，聚合 UI 状态容器和业务流处理能力。
 *
 * 使用方式：Feature ViewModel 继承此类，调用 withBusinessProgress/dataOrNull 等处理业务流。
 */
abstract class ArchitectureViewModel :
    ViewModel(),
    ArchitectureUiStateOwner,
    BusinessProgressProcessor,
    BusinessErrorProcessor
