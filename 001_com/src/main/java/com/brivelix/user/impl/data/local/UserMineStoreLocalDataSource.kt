/*
 * Caches a store info response as JSON in a local key-value space, keyed by tenant id and store
 * id, and records the time of each save under a parallel key. restoreStoreInfo reads the JSON back
 * and decodes it with Gson. It returns null when nothing usable is stored or decoding throws.
 * saveStoreInfo encodes the response and writes it together with the current time in milliseconds.
 * Both methods build keys through the same helpers, so a restore sees a save only for the same
 * tenant and store pair. Failures are caught and reported through Quill only when an error writer
 * is selected.
 */
package com.brivelix.user.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class UserMineStoreLocalDataSource(
    private val gson: Gson = Gson(),
) {
    suspend fun restoreStoreInfo(tenantId: String, storeId: Long): UserMineStoreInfoResp? {
        val rawJson = store().readString(storeInfoKey(tenantId, storeId))
        // A missing or blank entry counts as no cache, so the method returns null without trying
        // to parse.
        if (rawJson.isNullOrBlank()) return null
        return runCatching { gson.fromJson(rawJson, UserMineStoreInfoResp::class.java) }
            .onFailure { throwable ->
                val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    // JsonSyntaxException marks malformed stored JSON, and any other throwable
                    // gets the generic read message.
                    val message = if (throwable is JsonSyntaxException) {
                        "Cached store info json is invalid."
                    } else {
                        "Read cached store info failed."
                    }
                    Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, message)
                }
            }
            .getOrNull()
    }

    suspend fun saveStoreInfo(tenantId: String, storeInfo: UserMineStoreInfoResp) {
        // A null or non-positive id writes nothing and logs nothing, because no key can be built
        // for that store.
        val storeId = storeInfo.id?.takeIf { it > 0L } ?: return
        runCatching {
            val storage = store()
            // The updated-at timestamp is written on the space returned by writeString.
            storage.writeString(storeInfoKey(tenantId, storeId), gson.toJson(storeInfo))
                .writeLong(storeInfoUpdatedAtKey(tenantId, storeId), System.currentTimeMillis())
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Save store info cache failed.")
            }
        }
    }

    private fun store(): LocalStoreSpace {
        return LocalStore.space(LOCAL_STORE_SPACE_USER_STORE)
    }

    private fun storeInfoKey(tenantId: String, storeId: Long): String {
        // For example, tenant "t1" and store 42 give "store_info_json_t1_42". The tenant id is
        // used untrimmed, unlike in the tenant user cache.
        return "${KEY_STORE_INFO_JSON_PREFIX}_${tenantId}_$storeId"
    }

    private fun storeInfoUpdatedAtKey(tenantId: String, storeId: Long): String {
        return "${KEY_STORE_INFO_UPDATED_AT_PREFIX}_${tenantId}_$storeId"
    }

    private companion object {
        const val LOCAL_STORE_SPACE_USER_STORE = "user.store"
        const val KEY_STORE_INFO_JSON_PREFIX = "store_info_json"
        const val KEY_STORE_INFO_UPDATED_AT_PREFIX = "store_info_updated_at"
        const val TAG = "UserMineStoreLocalDataSource"
    }
}
