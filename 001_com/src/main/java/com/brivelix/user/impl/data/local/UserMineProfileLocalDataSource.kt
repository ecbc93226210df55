/*
 * Caches the profile response as Gson JSON in the "user.profile" LocalStore space, together with
 * the time it was saved. restoreProfile parses the stored string and returns null when it is
 * missing, blank or cannot be parsed. saveProfile and clearProfile write both keys in one chain.
 * Parse, save and clear failures are logged at ERROR through Quill and then swallowed, so callers
 * see null or no effect instead of an exception.
 */
package com.brivelix.user.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.impl.model.transmit.resp.UserMineProfileResp
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * 个人页资料缓存本地数据源。
 */
internal class UserMineProfileLocalDataSource(
    private val gson: Gson = Gson(),
) {

    suspend fun restoreProfile(): UserMineProfileResp? {
        val rawProfileJson = store().readString(KEY_PROFILE_JSON)
        // A missing or blank entry means nothing usable is cached, so null is returned without
        // logging.
        if (rawProfileJson.isNullOrBlank()) {
            return null
        }
        return runCatching {
            gson.fromJson(rawProfileJson, UserMineProfileResp::class.java)
        }.getOrElse { throwable ->
            when (throwable) {
                is JsonSyntaxException -> {
                    // Writers are selected first, so publish is skipped when no writer takes ERROR
                    // for this tag.
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(
                            writers,
                            QuillLevel.ERROR,
                            TAG,
                            throwable,
                            "Cached user profile json is invalid."
                        )
                    }
                }

                else -> {
                    val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
                    if (writers.isNotEmpty()) {
                        Quill.publish(
                            writers,
                            QuillLevel.ERROR,
                            TAG,
                            throwable,
                            "Read cached user profile failed."
                        )
                    }
                }
            }
            // Every parse failure ends here, so callers treat a bad cache the same as no cache.
            null
        }
    }

    suspend fun saveProfile(profile: UserMineProfileResp) {
        runCatching {
            val storage = store()
            // writeLong is chained on the space returned by writeString
            storage.writeString(KEY_PROFILE_JSON, gson.toJson(profile))
                .writeLong(KEY_PROFILE_UPDATED_AT, System.currentTimeMillis())
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.ERROR,
                    TAG,
                    throwable,
                    "Save user profile cache failed."
                )
            }
        }
    }

    suspend fun clearProfile() {
        runCatching {
            val storage = store()
            // Both keys are reset with null through the same chained writes that saveProfile uses.
            storage.writeString(KEY_PROFILE_JSON, null)
                .writeLong(KEY_PROFILE_UPDATED_AT, null)
        }.onFailure { throwable ->
            val writers = Quill.selectWriters(QuillLevel.ERROR, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(
                    writers,
                    QuillLevel.ERROR,
                    TAG,
                    throwable,
                    "Clear user profile cache failed."
                )
            }
        }
    }

    /**
     * The space is looked up again on each call rather than kept in a field.
     */
    private fun store() = LocalStore.space(LOCAL_STORE_SPACE_USER_PROFILE)

    private companion object {
        private const val TAG = "UserMineProfileLocalDataSource"
        private const val LOCAL_STORE_SPACE_USER_PROFILE = "user.profile"
        private const val KEY_PROFILE_JSON = "profile_json"
        private const val KEY_PROFILE_UPDATED_AT = "profile_updated_at"
    }
}
