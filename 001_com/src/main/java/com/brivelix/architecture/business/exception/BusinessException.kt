package com.brivelix.architecture.business.exception

/** 业务失败（接口返回非成功码或业务校验失败），message 可直接展示给用户。 */
class BusinessException(message: String?) : Exception(message)
