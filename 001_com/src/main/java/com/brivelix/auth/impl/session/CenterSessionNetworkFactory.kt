package com.brivelix.auth.impl.session

import retrofit2.Retrofit

/**
 * 为中心域认证请求创建 Retrofit 实例。
 */
interface CenterSessionNetworkFactory {

  /**
   * 创建中心域 Retrofit 实例。
   *
   * @return 中心域 Retrofit 实例。
   */
  fun createRetrofit(): Retrofit
}
