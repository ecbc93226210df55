package com.brivelix.auth.impl.session

import com.brivelix.auth.impl.model.domain.CenterTokenSession

/**
 * 定义认证中心会话加密持久化能力。
 */
interface CenterSessionPersistence {
  /**
   * 从持久化存储读取当前中心会话。
   *
   * @return 当前持久化存储中的中心会话；不存在时返回 `null`。
   */
  fun read(): CenterTokenSession?

  /**
   * 覆盖写入或删除当前中心会话。
   *
   * @param session 需要写入持久化存储的中心会话；传入 `null` 表示删除当前持久化内容。
   * @return 写入或删除完成后无返回值。
   */
  fun write(session: CenterTokenSession?)
}
