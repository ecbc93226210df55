/*
 * Stores a remote app config as Gson JSON in one named LocalStore space and reads it back, with
 * null meaning there is no usable cache. restoreConfig and saveConfig each fetch the same space
 * through store(), so a read sees what the last save wrote under the same key. Parse and save
 * failures are caught and only reported through Quill, and saveConfig also writes a timestamp that
 * restoreConfig does not read.
 */
package com.brivelix.common.datasource

import com.brivelix.common.model.domain.config.AppConfig
import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * 中间 App Config LocalDataSource 数据源（本地）
 * 说明：负责远程配置结果的本地持久化与读取。
 */
internal class AppConfigLocalDataSource {

    private val gson = Gson()

    /**
     * 读取本地缓存的远程配置。
     * 处理逻辑：
     * 1) 从 LocalStore 读取 JSON。
     * 2) JSON 解析失败时通过 Quill 记录日志并返回空值。
     * 3) 其他解析异常同样记录日志并返回空值。
     * 返回参数：[AppConfig]，读取成功返回配置；无缓存或失败返回 null。
     */
    suspend fun restoreConfig(): AppConfig? {
        val rawJson = store().readString(KEY_CONFIG_JSON)
        // A missing or blank value returns null before Gson runs, so an empty cache is never
        // logged as an error.
        if (rawJson.isNullOrBlank()) {
            return null
        }
        // runCatching turns any parse failure into null through getOrNull, so callers treat a
        // corrupt cache the same as no cache.
        return runCatching {
            gson.fromJson(rawJson, AppConfig::class.java)
        }.onFailure { throwable ->
            if (throwable is JsonSyntaxException) {
                // Writers are looked up first, so publish is skipped when no writer takes ERROR
                // for this tag.
                val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(
                        writers,
                        QuillLevel.ERROR,
                        TAG,
                        throwable,
                        "Cached app config json is invalid."
                    )
                }
            } else {
                // Failures other than malformed JSON are logged at the same level with their own
                // message, so the two causes stay apart in the logs.
                val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(
                        writers,
                        QuillLevel.ERROR,
                        TAG,
                        throwable,
                        "Read cached app config failed."
                    )
                }
            }
            // 解析失败直接返回 null
        }.getOrNull()
    }

    /**
     * 保存远程配置到本地缓存。
     * 调用参数：[config]，需要持久化的业务配置对象。
     * 处理逻辑：
     * 1) 使用 Gson 序列化配置对象。
     * 2) 写入 LocalStore，并记录更新时间。
     * 3) 失败仅通过 Quill 记录日志，不向外抛出。
     * 返回参数：无。
     */
    suspend fun saveConfig(config: AppConfig) {
        runCatching {
            val space = store()
            // The JSON and the save time are written in one chained call; if serialization or
            // either write throws, the error is only logged and the caller is not told.
            space.writeString(KEY_CONFIG_JSON, gson.toJson(config))
                .writeLong(KEY_CONFIG_UPDATED_AT, System.currentTimeMillis())
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.ERROR,
                    TAG,
                    throwable,
                    "Save app config cache failed."
                )
            }
        }
    }

    // 获取 App Config 本地存储空间。
    private fun store(): LocalStoreSpace = LocalStore.space(LOCAL_STORE_SPACE_APP_CONFIG)

    /**
     * Renaming the space or either key leaves configs saved under the old names unreadable, and
     * restoreConfig then returns null.
     */
    private companion object {
        private const val TAG = "AppConfigLocalDataSource"
        private const val LOCAL_STORE_SPACE_APP_CONFIG = "app.config"
        private const val KEY_CONFIG_JSON = "remote_config_json"
        private const val KEY_CONFIG_UPDATED_AT = "remote_config_updated_at"
    }
}
