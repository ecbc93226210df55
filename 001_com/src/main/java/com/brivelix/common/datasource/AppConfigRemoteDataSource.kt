package com.brivelix.common.datasource

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.api.AppConfigApi
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.common.model.transmit.req.AppConfigReq
import com.brivelix.common.model.transmit.resp.AppConfigResp

/**
 * 中间 App Config RemoteDataSource 数据源（远程）
 * 说明：负责远程请求调用。
 */
internal class AppConfigRemoteDataSource {

    /**
     * The API is created on the first request and then reused by this instance.
     */
    private val appConfigApi: AppConfigApi by lazy {
        ApiFactory.create(AppConfigApi::class)
    }

    /**
     * 请求 App 远程配置。
     * 调用参数：无。
     * 处理逻辑：
     * 1) 通过 ApiFactory 创建 AppConfigApi。
     * 2) 委托给 AppConfigApi 发起请求。
     * 3) 直接返回远程基础响应包装对象 ApiResponse<AppConfigResp>。
     * 返回参数：[ApiResponse]，表示远程接口原始响应结果。
     */
    suspend fun appConfig(): ApiResponse<AppConfigResp> {
        // Exceptions from the call are not caught here; they reach the caller, such as
        // callAsBusinessOutcomeFlow.
        return appConfigApi.appConfig(AppConfigReq())
    }
}
