/*
 * Holds one system config record as Gson deserializes it through the serialized names. It converts
 * the record back into an org.json JSONObject carrying the same ten keys. Null fields are written
 * as JSONObject.NULL, so every key appears in the output whether or not it has a value.
 */
package com.brivelix.web.config

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

data class CenterPubSystemConfigResp(
    @SerializedName("createTime")
    val createTime: String?,
    @SerializedName("updateTime")
    val updateTime: String?,
    @SerializedName("creator")
    val creator: String?,
    @SerializedName("updater")
    val updater: String?,
    @SerializedName("deleted")
    val deleted: Boolean?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("configKey")
    val configKey: String?,
    @SerializedName("configValue")
    val configValue: String?,
    @SerializedName("status")
    val status: Long?,
    @SerializedName("configDesc")
    val configDesc: String?
) {
    /**
     * For example, a record whose configValue is null produces "configValue":null rather than
     * omitting the key.
     */
    fun toLegacyJson(): JSONObject = JSONObject()
        .putNullable(KEY_CREATE_TIME, createTime)
        .putNullable(KEY_UPDATE_TIME, updateTime)
        .putNullable(KEY_CREATOR, creator)
        .putNullable(KEY_UPDATER, updater)
        .putNullable(KEY_DELETED, deleted)
        .putNullable(KEY_ID, id)
        .putNullable(KEY_CONFIG_KEY, configKey)
        .putNullable(KEY_CONFIG_VALUE, configValue)
        .putNullable(KEY_STATUS, status)
        .putNullable(KEY_CONFIG_DESC, configDesc)

    /**
     * org.json's put removes the key when the value is null. Substituting JSONObject.NULL keeps
     * the key present.
     */
    private fun JSONObject.putNullable(
        name: String,
        value: Any?
    ): JSONObject = put(name, value ?: JSONObject.NULL)

    private companion object {
        const val KEY_CREATE_TIME = "createTime"
        const val KEY_UPDATE_TIME = "updateTime"
        const val KEY_CREATOR = "creator"
        const val KEY_UPDATER = "updater"
        const val KEY_DELETED = "deleted"
        const val KEY_ID = "id"
        const val KEY_CONFIG_KEY = "configKey"
        const val KEY_CONFIG_VALUE = "configValue"
        const val KEY_STATUS = "status"
        const val KEY_CONFIG_DESC = "configDesc"
    }
}
