package com.brivelix.auth.impl.session

import retrofit2.Retrofit

/**
 * 为租户认证请求创建 Retrofit 实例。
 */
interface TenantSessionNetworkFactory {

  /**
   * 创建租户 Retrofit 实例。
   *
   * @return 租户 Retrofit 实例。
   */
  fun createRetrofit(): Retrofit
}
