/*
 * Loads the current tenant's common system URL config and caches one result in memory, keyed by
 * tenant id. Loading and refreshing both read the tenant id from the tenant capability and then
 * call the remote data source. The response must carry business code 0 and a non-blank
 * configValue, which is parsed as JSON. Only a successfully parsed config is stored in the two
 * cache fields. Every failure is logged and returned as null rather than thrown.
 */
package com.brivelix.user.impl.repository

import com.brivelix.aster.runtime.Aster
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.api.model.CommonSystemUrlConfig
import com.brivelix.user.impl.data.remote.UserSystemConfigRemoteDataSource
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import retrofit2.HttpException

/**
 * 负责当前租户下常用系统链接配置的远端读取、业务码校验、配置值解析与内存缓存。
 */
internal class UserSystemConfigRepository(
    private val remoteDataSource: UserSystemConfigRemoteDataSource = UserSystemConfigRemoteDataSource(),
    private val gson: Gson = Gson()
) {

    private companion object {
        private const val TAG = "UserSystemConfigRepository"
        /**
         * Limits how many characters of an HTTP error body go into one log line.
         */
        private const val MAX_HTTP_ERROR_BODY_LOG_LENGTH = 500
    }

    /**
     * The cached config is served only while this id equals the current tenant id, so switching
     * tenants forces a new request.
     */
    @Volatile
    private var cachedTenantId: String? = null

    @Volatile
    private var cachedConfig: CommonSystemUrlConfig? = null

    /**
     * 加载当前租户的常用系统链接配置。
     */
    suspend fun loadCommonSystemUrlConfig(): CommonSystemUrlConfig? {
        // With no tenant or a blank id, the method returns null without a request and leaves the
        // cache unchanged.
        val tenantId = currentTenant()
            ?.readTenantId()
            ?.takeIf(String::isNotBlank)
            ?: return null
        cachedConfig?.takeIf { cachedTenantId == tenantId }?.let { return it }
        return requestCommonSystemUrlConfig(tenantId)
    }

    /**
     * 清理当前进程内的常用系统链接内存缓存。
     */
    fun clearCommonSystemUrlConfigCache() {
        cachedTenantId = null
        cachedConfig = null
    }

    /**
     * 显式刷新当前租户的常用系统链接配置。
     */
    suspend fun refreshCommonSystemUrlConfig(): CommonSystemUrlConfig? {
        // Because the cache is cleared before the request, a failed refresh leaves nothing cached,
        // and the next load requests again.
        clearCommonSystemUrlConfigCache()
        val tenantId = currentTenant()
            ?.readTenantId()
            ?.takeIf(String::isNotBlank)
            ?: return null
        return requestCommonSystemUrlConfig(tenantId)
    }

    private suspend fun requestCommonSystemUrlConfig(tenantId: String): CommonSystemUrlConfig? {
        // Any throwable from the remote call is logged with its HTTP summary and ends as null.
        val respResult = runCatching {
            remoteDataSource.getCommonSystemUrlConfig(tenantId = tenantId)
        }
        respResult.onFailure { error ->
            Quill.error(TAG, error) {
                "Load common system url config failed. ${error.httpSummary()}"
            }
        }

        val resp = respResult.getOrNull()
        if (resp == null) {
            return null
        }

        // Any non-zero code is a business failure and logs the server message, or a fallback text
        // if there is none.
        if (resp.code != 0) {
            Quill.warn(TAG) {
                resp.message ?: "Load common system url config business failed."
            }
            return null
        }

        val configValue = resp.data
            ?.configValue
            ?.takeIf(String::isNotBlank)
            ?: return null
        // Only a non-null parse result is cached. Failed responses and failed parses never
        // overwrite or fill the cache.
        return parseCommonSystemUrlConfig(configValue)?.also { config ->
            cachedTenantId = tenantId
            cachedConfig = config
        }
    }

    private fun currentTenant(): ITenantOverview? {
        return runCatching {
            // If resolution throws or finds no capability, the result is treated as no tenant.
            Aster.resolve(TenantCapability::class.java)?.currentTenant()
        }.getOrNull()
    }

    private fun parseCommonSystemUrlConfig(configValue: String): CommonSystemUrlConfig? {
        return runCatching {
            gson.fromJson(configValue, CommonSystemUrlConfig::class.java)
        }.onFailure { error ->
            when (error) {
                is JsonSyntaxException -> {
                    Quill.error(TAG, error, "Common system url config json is invalid.")
                }

                else -> {
                    Quill.error(TAG, error, "Parse common system url config failed.")
                }
            }
        }.getOrNull()
    }

    private fun Throwable.httpSummary(): String {
        // Exceptions that are not HTTP errors are summarized by their message alone.
        val httpException = this as? HttpException ?: return message.orEmpty()
        val path = httpException.response()?.raw()?.request?.url?.encodedPath.orEmpty()
        // Multi-line bodies are trimmed line by line, joined with spaces and cut to 500
        // characters. A body that cannot be read becomes empty.
        val errorBody = runCatching {
            httpException.response()?.errorBody()?.string().orEmpty()
        }.getOrDefault("")
            .lineSequence()
            .joinToString(" ") { it.trim() }
            .take(MAX_HTTP_ERROR_BODY_LOG_LENGTH)
        return "code=${httpException.code()} path=$path body=$errorBody"
    }
}
