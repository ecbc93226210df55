/*
 * Caches a tenant user profile response as JSON in its own local key-value space, keyed by tenant
 * id, and records the time of each save under a parallel key. Both restore and save trim the
 * tenant id before building keys, so padded and unpadded ids reach the same entry.
 * restoreTenantUser decodes the stored JSON with Gson and returns null when the entry is absent,
 * blank or fails to decode. saveTenantUser writes the encoded profile and the current time. Errors
 * are reported through Quill only when an error writer is selected.
 */
package com.brivelix.user.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class UserMineTenantUserLocalDataSource(
    private val gson: Gson = Gson(),
) {
    suspend fun restoreTenantUser(tenantId: String): UserMineProfileResp? {
        // Trimming here matches the trim in saveTenantUser, so " t1 " and "t1" read the same
        // entry.
        val rawJson = store().readString(tenantUserKey(tenantId.trim()))
        if (rawJson.isNullOrBlank()) return null
        // Any decode failure yields null rather than propagating, so callers treat a corrupt cache
        // the same as an empty one.
        return runCatching { gson.fromJson(rawJson, UserMineProfileResp::class.java) }
            .onFailure { throwable ->
                val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                if (writers.isNotEmpty()) {
                    val message = if (throwable is JsonSyntaxException) {
                        "Cached tenant user json is invalid."
                    } else {
                        "Read cached tenant user failed."
                    }
                    Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, message)
                }
            }
            .getOrNull()
    }

    suspend fun saveTenantUser(tenantId: String, profile: UserMineProfileResp) {
        // An id that is empty after trimming writes nothing and returns without logging.
        val normalizedTenantId = tenantId.trim().takeIf { it.isNotEmpty() } ?: return
        // Encoding and storage failures are caught and logged rather than thrown, so the caller
        // cannot tell that a save failed.
        runCatching {
            val storage = store()
            // The updated-at timestamp is written on the space returned by writeString.
            storage.writeString(tenantUserKey(normalizedTenantId), gson.toJson(profile))
                .writeLong(
                    key = tenantUserUpdatedAtKey(normalizedTenantId),
                    value = System.currentTimeMillis(),
                )
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, QuillLevel.ERROR, TAG, throwable, "Save tenant user cache failed.")
            }
        }
    }

    private fun store(): LocalStoreSpace {
        return LocalStore.space(LOCAL_STORE_SPACE_USER_TENANT)
    }

    private fun tenantUserKey(tenantId: String): String {
        // For example, tenant "t1" gives "tenant_user_json_t1". The timestamp key differs only in
        // its prefix.
        return "${KEY_TENANT_USER_JSON_PREFIX}_$tenantId"
    }

    private fun tenantUserUpdatedAtKey(tenantId: String): String {
        return "${KEY_TENANT_USER_UPDATED_AT_PREFIX}_$tenantId"
    }

    private companion object {
        const val LOCAL_STORE_SPACE_USER_TENANT = "user.tenant"
        const val KEY_TENANT_USER_JSON_PREFIX = "tenant_user_json"
        const val KEY_TENANT_USER_UPDATED_AT_PREFIX = "tenant_user_updated_at"
        const val TAG = "UserMineTenantUserLocalDataSource"
    }
}
