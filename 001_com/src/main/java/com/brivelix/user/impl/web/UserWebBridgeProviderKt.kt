/*
 * Supplies the default coroutine scope for bridge calls and converts a UserInfoBean into the JSON
 * payload returned to the web page. JvmName fixes the generated class name for Java callers.
 */
@file:JvmName("UserWebBridgeProviderKt")

package com.brivelix.user.impl.web

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.web.bridge.WebBridgeContext
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * These keys are the field names the web page reads, so changing one changes the payload contract.
 */
private const val KEY_ID = "id"
private const val KEY_AVATAR_URL = "avatarUrl"
private const val KEY_NICKNAME = "nickname"
private const val KEY_MOBILE = "mobile"
private const val KEY_POINTS = "points"
private const val KEY_WELFARE_COUNT = "welfareCount"
private const val KEY_USER_TYPE = "userType"
private const val KEY_STORE_ID = "storeId"
private const val KEY_REGISTER_TIME = "registerTime"
private const val KEY_CREATE_TIME = "createTime"
private const val KEY_MEMBER_DISPLAY_NAME = "memberDisplayName"

/**
 * lifecycleScope is cancelled when the activity's lifecycle is destroyed, which also cancels any
 * load still running.
 */
internal fun defaultCoroutineScope(context: WebBridgeContext): CoroutineScope? {
    return (context.activity as? LifecycleOwner)?.lifecycleScope
}

/**
 * Every nullable field is written as an explicit JSON null, so all eleven keys are always present.
 * points and welfareCount use plain put.
 */
fun UserInfoBean.toCenterUserInfoBridgeJson(): JSONObject {
    return JSONObject()
        .putNullable(KEY_ID, id)
        .putNullable(KEY_AVATAR_URL, avatarUrl)
        .putNullable(KEY_NICKNAME, nickname)
        .putNullable(KEY_MOBILE, mobile)
        .put(KEY_POINTS, points)
        .put(KEY_WELFARE_COUNT, welfareCount)
        .putNullable(KEY_USER_TYPE, userType)
        .putNullable(KEY_STORE_ID, storeId)
        .putNullable(KEY_REGISTER_TIME, registerTime)
        .putNullable(KEY_CREATE_TIME, createTime)
        .putNullable(KEY_MEMBER_DISPLAY_NAME, memberDisplayName)
}

/**
 * On Android, org.json's put with a null value removes the key. Using JSONObject.NULL keeps it, so
 * a null nickname becomes "nickname": null.
 */
private fun JSONObject.putNullable(name: String, value: Any?): JSONObject {
    return put(name, value ?: JSONObject.NULL)
}
