/*
 * Receives the Error outcomes that consumeError removes from a business flow.
 */
package com.brivelix.architecture.business.processor

import com.brivelix.architecture.business.model.ArchitectureBusiness

/** 处理业务流中的失败结果。 */
interface BusinessErrorProcessor {
    fun onBusinessError(error: ArchitectureBusiness.Error<*, *>)
}
