/*
 * Registers four web bridge methods: share a link to WeChat, open a mini program, pay through a
 * mini program, and refresh the user's profile after WeChat authorization. Each handler parses
 * JSON arguments and reports argument and setup errors at once. Otherwise it launches work on a
 * coroutine scope taken from the page's activity and returns null, so the result reaches the page
 * later through resultCompleter. Mini program launch and auth subscribe to the gateway's result
 * flows before sending their request. They match replies by a per-call transaction or state
 * string.
 */
package com.brivelix.yuehome.web

import android.app.Activity
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.config.AppConfigManager
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.user.api.capability.UserCapability
import com.brivelix.user.api.model.UserInfoBean
import com.brivelix.web.bridge.WebBridgeCallback
import com.brivelix.web.bridge.WebBridgeContext
import com.brivelix.web.bridge.WebBridgeProvider
import com.brivelix.web.bridge.WebBridgeRegistry
import com.brivelix.web.bridge.WebBridgeResult
import com.brivelix.yuehome.R
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.firstOrNull
import org.json.JSONObject
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

/**
 * Only an activity that is a LifecycleOwner yields a scope. A null here makes every handler answer
 * "web lifecycle unavailable".
 */
private fun WebBridgeContext.defaultScope(): CoroutineScope? =
    (activity as? LifecycleOwner)?.lifecycleScope

/**
 * The constructor parameters default to the production wiring. Every result delivered to a
 * callback goes through resultCompleter.
 */
class BrivelixWechatWebBridgeProvider(
    private val gateway: WechatBridgeGateway = CommonWechatBridgeGateway,
    private val scopeFactory: (WebBridgeContext) -> CoroutineScope? = WebBridgeContext::defaultScope,
    private val userCapabilityProvider: () -> UserCapability? = {
        Aster.resolve(UserCapability::class.java)
    },
    private val resultCompleter: (WebBridgeCallback, WebBridgeResult) -> Unit = { callback, result ->
        callback.complete(result)
    },
) : WebBridgeProvider {
    // Set by compareAndSet before launch and cleared in that coroutine's finally, so a second call
    // during a refresh gets 5011 at once.
    private val refreshUserInfoInFlight = AtomicBoolean(false)

    // Only openWeChatMiniProgram is registered with a version; the other three pass none.
    override fun register(registry: WebBridgeRegistry) {
        registry.register(
            method = METHOD_SHARE_LINK_TO_WECHAT,
        ) { context, args, callback ->
            shareLinkToWechat(context, args, callback)
        }
        registry.register(
            method = METHOD_OPEN_WECHAT_MINI_PROGRAM,
            version = VERSION_OPEN_WECHAT_MINI_PROGRAM,
        ) { context, args, callback ->
            openWeChatMiniProgram(context, args, callback)
        }
        registry.register(
            method = METHOD_PAY,
        ) { context, args, callback ->
            pay(context, args, callback)
        }
        registry.register(
            method = METHOD_REFRESH_USER_INFO,
        ) { context, _, callback ->
            refreshUserInfo(context, callback)
        }
    }

    // Argument, link and scope failures are returned as the direct result instead of through the
    // callback. Once the share is launched, null is returned and the outcome goes to the callback.
    // A missing imageUrl becomes "", which the thumbnail loader turns into the brand logo.
    private fun shareLinkToWechat(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        val json = parseBridgeJsonArgs(args)
            ?: return invalidArgument("invalid arguments")
        val request = json.parseShareRequest(context.activity)
            ?: return invalidArgument("invalid share link")
        val scope = scopeFactory(context)
            ?: return WebBridgeResult.error(message = "web lifecycle unavailable")
        val imageUrl = json.firstNotBlankString(KEY_IMAGE_URL)

        scope.launch {
            val result = try {
                val thumbData = BrivelixWechatShareThumbnailLoader.load(
                    context = context.activity.applicationContext,
                    imageUrl = imageUrl,
                )
                // The thumbnail loads before sharing. A false from the gateway and any exception
                // from loading or sharing both end as error 5001.
                if (gateway.shareWebpage(request.copy(thumbData = thumbData))) {
                    WebBridgeResult.success(true, MSG_OK)
                } else {
                    WebBridgeResult.error(CODE_WECHAT_UNAVAILABLE, "wechat share failed")
                }
            } catch (cancellationException: CancellationException) {
                throw cancellationException
            } catch (throwable: Exception) {
                val level = QuillLevel.WARN
                val writers = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    // A failing message builder is reported instead of the message itself.
                    val message = try {
                        "Wechat webpage share failed: ${throwable.javaClass.simpleName}."
                    } catch (messageFailure: Throwable) {
                        Quill.publish(
                            writers,
                            level,
                            TAG,
                            Quill.preserveOriginalThrowable(messageFailure, null),
                            Quill.messageSupplierFailureMessage(null),
                        )
                        null
                    }
                    if (message != null) {
                        Quill.publish(writers, level, TAG, null, message)
                    }
                }
                WebBridgeResult.error(CODE_WECHAT_UNAVAILABLE, "wechat share failed")
            }
            // Reached for success and for every non-cancellation failure, so each launched share
            // completes the callback once.
            resultCompleter(callback, result)
        }
        return null
    }

    // Each call gets a fresh transaction so the later result can be matched to this launch. Both
    // parse errors complete the callback with 4001.
    private fun openWeChatMiniProgram(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        val json = parseBridgeJsonArgs(args)
            ?: return complete(callback, invalidArgument("invalid arguments"))
        val request = json.parseMiniProgramRequest(newTransaction())
            ?: return complete(callback, invalidArgument("invalid miniProgram"))
        return launchMiniProgramAsync(
            context = context,
            request = request,
            callback = callback,
        )
    }

    private fun pay(
        context: WebBridgeContext,
        args: String?,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        val json = parseBridgeJsonArgs(args)
            ?: return complete(callback, invalidArgument("invalid arguments"))
        // A missing payType reads as "" and fails this check, giving 4002. The comparison ignores
        // case, so "wechat_mp" passes.
        if (!json.firstNotBlankString(KEY_PAY_TYPE).equals(PAY_TYPE_WECHAT_MP, ignoreCase = true)) {
            return complete(callback, WebBridgeResult.error(CODE_UNSUPPORTED_PAY_TYPE, "unsupported pay type"))
        }
        // The mini program fields are read from payInfo, not from the top level of the arguments.
        val payInfo = json.parsePayInfo()
            ?: return complete(callback, invalidArgument("invalid payInfo"))
        val request = payInfo.parseMiniProgramRequest(newTransaction())
            ?: return complete(callback, invalidArgument("invalid miniProgram"))
        return launchMiniProgramAsync(
            context = context,
            request = request,
            callback = callback,
        )
    }

    // Checks run in this order: scope, user capability, in-flight flag. The flag is therefore
    // taken only when the coroutine will be launched. A capability provider that throws counts as
    // unavailable (5010). The unique state string is what identifies this request's auth reply.
    private fun refreshUserInfo(
        context: WebBridgeContext,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        val scope = scopeFactory(context)
            ?: return complete(callback, WebBridgeResult.error(message = "web lifecycle unavailable"))
        val userCapability = runCatching { userCapabilityProvider() }.getOrNull()
            ?: return complete(callback, WebBridgeResult.error(CODE_USER_CAPABILITY_UNAVAILABLE, "user capability unavailable"))
        if (!refreshUserInfoInFlight.compareAndSet(false, true)) {
            return complete(callback, WebBridgeResult.error(CODE_WECHAT_AUTH_IN_PROGRESS, "refresh user info in progress"))
        }
        val authState = newWechatAuthState()

        // UNDISPATCHED runs the body at once on the calling thread up to its first suspension.
        // This is what lets the inner async subscribe to authResults before requestAuth sends
        // anything.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                // Listen for the auth callback before requesting auth so it cannot be missed.
                val authResultDeferred = async(start = CoroutineStart.UNDISPATCHED) {
                    // Waits up to 60000 ms for the first result carrying this call's state. A
                    // timeout, or the flow ending without a match, gives null and then code 5009.
                    withTimeoutOrNull(WECHAT_AUTH_CALLBACK_TIMEOUT_MS) {
                        gateway.authResults.firstOrNull { result ->
                            result.state == authState
                        }
                    }
                }
                val authResult = if (gateway.requestAuth(authState)) {
                    authResultDeferred.await()
                } else {
                    // The pending listener is cancelled so it does not outlive a request that was
                    // never sent.
                    authResultDeferred.cancel()
                    resultCompleter(callback, WebBridgeResult.error(CODE_WECHAT_UNAVAILABLE, "wechat auth unavailable"))
                    return@launch
                }

                // Cancelled is checked before success, so a cancelled reply maps to 5006 whatever
                // its success flag says. A failure without errStr gets a generic message, and a
                // success with a null code passes "" to the refresh.
                val result = when {
                    authResult == null -> WebBridgeResult.error(CODE_WECHAT_AUTH_TIMEOUT, "wechat auth callback timeout")
                    authResult.cancelled -> WebBridgeResult.error(CODE_WECHAT_AUTH_CANCELLED, "wechat auth cancelled")
                    !authResult.success -> WebBridgeResult.error(CODE_WECHAT_AUTH_FAILED, authResult.errStr ?: "wechat auth failed")
                    else -> refreshUserInfoWithWechatCode(
                        userCapability,
                        authResult.code.orEmpty(),
                    )
                }
                resultCompleter(callback, result)
            } catch (cancellationException: CancellationException) {
                throw cancellationException
            } catch (throwable: Throwable) {
                val level = QuillLevel.WARN
                val writers = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    Quill.publish(writers, level, TAG, throwable, "Refresh user info bridge failed.")
                }
                resultCompleter(callback, WebBridgeResult.error(CODE_USER_INFO_REFRESH_FAILED, "refresh user info failed"))
            } finally {
                refreshUserInfoInFlight.set(false)
            }
        }
        return null
    }

    // Shared by openWeChatMiniProgram and pay, and it uses the same listen-first order as
    // refreshUserInfo. It waits until a matching result arrives, the result flow completes (null,
    // which gives 5004), or the scope is cancelled.
    private fun launchMiniProgramAsync(
        context: WebBridgeContext,
        request: CommonWechat.MiniProgramRequest,
        callback: WebBridgeCallback,
    ): WebBridgeResult? {
        val scope = scopeFactory(context)
            ?: return complete(callback, WebBridgeResult.error(message = "web lifecycle unavailable"))
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Listen for the mini program result before launching so it cannot be missed.
            val resultDeferred = async(start = CoroutineStart.UNDISPATCHED) {
                // The SDK hands WeChat no transaction for a launch, so WeChat's answer may carry none.
                gateway.miniProgramResults.firstOrNull { result ->
                    result.transaction == null || result.transaction == request.transaction
                }
            }
            // Any status other than SUCCESS is mapped by toBridgeResult and ends the call without
            // waiting for a reply.
            val launchResult = gateway.launchMiniProgram(request)
            if (launchResult != CommonWechat.LaunchMiniProgramResult.SUCCESS) {
                resultDeferred.cancel()
                resultCompleter(callback, launchResult.toBridgeResult())
                return@launch
            }
            val miniProgramResult = resultDeferred.await()
            when {
                miniProgramResult == null -> resultCompleter(
                    callback,
                    WebBridgeResult.error(CODE_WECHAT_LAUNCH_FAILED, "miniProgram result unavailable"),
                )
                // A cancelled mini program is reported as success, with extra set to its extMsg,
                // or to "status=cancel" when that is blank. A result that is neither cancelled nor
                // successful becomes 5004 with its errStr.
                miniProgramResult.cancelled -> resultCompleter(
                    callback,
                    WebBridgeResult.success(
                        JSONObject().put(
                            KEY_EXTRA,
                            miniProgramResult.extMsg.orEmpty().ifBlank { MINI_PROGRAM_STATUS_CANCEL },
                        ),
                        MSG_OK,
                    ),
                )
                miniProgramResult.success -> resultCompleter(
                    callback,
                    WebBridgeResult.success(
                        JSONObject().put(KEY_EXTRA, miniProgramResult.extMsg.orEmpty()),
                        MSG_OK,
                    ),
                )
                else -> resultCompleter(
                    callback,
                    WebBridgeResult.error(CODE_WECHAT_LAUNCH_FAILED, miniProgramResult.errStr ?: "miniProgram launch failed"),
                )
            }
        }
        return null
    }

    // The link comes from link, url or href in that order, then from the configured share link.
    // With neither, null makes the caller answer "invalid share link". A blank title falls back to
    // the app name, and a blank description is sent as null.
    private fun JSONObject.parseShareRequest(activity: Activity): CommonWechat.WebpageShareRequest? {
        val explicitLink = firstNotBlankString(KEY_LINK, KEY_URL, KEY_HREF)
        val url = explicitLink.ifBlank { buildConfiguredShareUrl() }
        if (url.isBlank()) return null
        val title = firstNotBlankString(KEY_TITLE).ifBlank { activity.getString(R.string.app_name) }
        val description = firstNotBlankString(KEY_DESCRIPTION, KEY_DESC).ifBlank { null }
        val scene = parseShareScene(opt(KEY_SCENE))
        return CommonWechat.WebpageShareRequest(
            url = url,
            title = title,
            description = description,
            scene = scene,
        )
    }

    // Builds a link only when type is OPEN_APP (any case) or queryParams is set, and the app
    // config has a share link. The two are joined with no separator, so queryParams "?id=7" on
    // share link S gives "S?id=7", and OPEN_APP with no queryParams gives S.
    private fun JSONObject.buildConfiguredShareUrl(): String {
        val type = optString(KEY_TYPE, "").trim()
        val queryParams = optString(KEY_QUERY_PARAMS, "").trim()
        if (!type.equals(TYPE_OPEN_APP, ignoreCase = true) && queryParams.isBlank()) {
            return ""
        }
        val shareLink = AppConfigManager.currentConfig().shareLink.orEmpty().trim()
        if (shareLink.isBlank()) {
            return ""
        }
        return shareLink + queryParams
    }

    // userName wins over appId, and a request without either is rejected. miniProgramType is read
    // only when envVersion is absent.
    private fun JSONObject.parseMiniProgramRequest(transaction: String): CommonWechat.MiniProgramRequest? {
        val userName = firstNotBlankString(KEY_USER_NAME, KEY_APP_ID)
        if (userName.isBlank()) return null
        return CommonWechat.MiniProgramRequest(
            userName = userName,
            path = optionalString(KEY_PATH),
            extraData = optionalJsonString(KEY_EXTRA_DATA),
            type = parseMiniProgramType(opt(KEY_ENV_VERSION) ?: opt(KEY_MINI_PROGRAM_TYPE)),
            transaction = transaction,
        )
    }

    // Missing or blank args give an empty object, so handlers see every field as absent. Text not
    // starting with '{', or not valid JSON, gives null. A non-null "args" entry replaces the root,
    // either as a nested object or as a string holding JSON, so {"args":"{\"appId\":\"x\"}"}
    // yields {"appId":"x"}. An args string that does not parse falls back to the root.
    private fun parseBridgeJsonArgs(args: String?): JSONObject? {
        val trimmed = args?.trim().orEmpty()
        if (trimmed.isBlank()) return JSONObject()
        if (!trimmed.startsWith("{")) return null
        val root = runCatching { JSONObject(trimmed) }.getOrNull() ?: return null
        if (!root.has(KEY_ARGS) || root.isNull(KEY_ARGS)) return root
        val wrapped = root.opt(KEY_ARGS) ?: return root
        return when (wrapped) {
            is JSONObject -> wrapped
            else -> wrapped.toString().trim()
                .takeIf { it.isNotBlank() && it != "null" }
                ?.let { runCatching { JSONObject(it) }.getOrNull() }
                ?: root
        }
    }

    // Unlike the args unwrapping, a payInfo string that is not a JSON object gives null rather
    // than falling back. The caller reports that as "invalid payInfo".
    private fun JSONObject.parsePayInfo(): JSONObject? {
        if (!has(KEY_PAY_INFO) || isNull(KEY_PAY_INFO)) return null
        val payInfo = opt(KEY_PAY_INFO) ?: return null
        return when (payInfo) {
            is JSONObject -> payInfo
            else -> {
                val text = payInfo.toString().trim()
                if (!text.startsWith("{")) {
                    null
                } else {
                    runCatching { JSONObject(text) }.getOrNull()
                }
            }
        }
    }

    // Accepts the scene's SDK number as text, or a name in any case, with "moments" as an alias
    // for TIMELINE. Anything else, including a missing scene, gives SESSION.
    private fun parseShareScene(raw: Any?): CommonWechat.ShareScene {
        val text = raw?.toString()?.trim().orEmpty()
        return when {
            text == CommonWechat.ShareScene.TIMELINE.sdkValue.toString() ||
                text.equals("timeline", ignoreCase = true) ||
                text.equals("moments", ignoreCase = true) -> CommonWechat.ShareScene.TIMELINE
            text == CommonWechat.ShareScene.FAVORITE.sdkValue.toString() ||
                text.equals("favorite", ignoreCase = true) -> CommonWechat.ShareScene.FAVORITE
            else -> CommonWechat.ShareScene.SESSION
        }
    }

    // Names are accepted too: "trial" maps to TEST and "develop" to PREVIEW. Unknown or missing
    // values give RELEASE.
    private fun parseMiniProgramType(raw: Any?): CommonWechat.MiniProgramType {
        val text = raw?.toString()?.trim().orEmpty()
        return when {
            text == CommonWechat.MiniProgramType.TEST.sdkValue.toString() ||
                text.equals("test", ignoreCase = true) ||
                text.equals("trial", ignoreCase = true) -> CommonWechat.MiniProgramType.TEST
            text == CommonWechat.MiniProgramType.PREVIEW.sdkValue.toString() ||
                text.equals("preview", ignoreCase = true) ||
                text.equals("develop", ignoreCase = true) -> CommonWechat.MiniProgramType.PREVIEW
            else -> CommonWechat.MiniProgramType.RELEASE
        }
    }

    // optString turns non-string values into text, so a numeric appId such as 123 reads as "123".
    // The literal text "null" counts as missing, and the first key with a usable value wins.
    private fun JSONObject.firstNotBlankString(vararg keys: String): String {
        keys.forEach { key ->
            val value = optString(key, "").trim()
            if (value.isNotBlank() && value != "null") {
                return value
            }
        }
        return ""
    }

    private fun JSONObject.optionalString(key: String): String? =
        firstNotBlankString(key).takeIf(String::isNotBlank)

    // Returns the value's text form, so an extraData object becomes its JSON string. An empty
    // object "{}" is treated as absent.
    private fun JSONObject.optionalJsonString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        val value = opt(key) ?: return null
        val text = value.toString().trim()
        return text.takeIf { it.isNotBlank() && it != "null" && it != "{}" }
    }

    private fun invalidArgument(message: String): WebBridgeResult {
        return WebBridgeResult.error(CODE_INVALID_ARGUMENT, message)
    }

    // Completing through the callback and returning null gives these handlers no direct result.
    private fun complete(callback: WebBridgeCallback, result: WebBridgeResult): WebBridgeResult? {
        resultCompleter(callback, result)
        return null
    }

    // INVALID_USER_NAME is reported as an argument error (4001), not as a WeChat failure.
    private fun CommonWechat.LaunchMiniProgramResult.toBridgeResult(): WebBridgeResult =
        when (this) {
            CommonWechat.LaunchMiniProgramResult.SUCCESS -> WebBridgeResult.success(true, MSG_OK)
            CommonWechat.LaunchMiniProgramResult.NOT_INITIALIZED ->
                WebBridgeResult.error(CODE_WECHAT_UNAVAILABLE, "wechat sdk unavailable")
            CommonWechat.LaunchMiniProgramResult.NOT_INSTALLED ->
                WebBridgeResult.error(CODE_WECHAT_NOT_INSTALLED, "wechat not installed")
            CommonWechat.LaunchMiniProgramResult.VERSION_TOO_LOW ->
                WebBridgeResult.error(CODE_WECHAT_VERSION_TOO_LOW, "wechat version too low")
            CommonWechat.LaunchMiniProgramResult.INVALID_USER_NAME ->
                invalidArgument("invalid miniProgram")
            CommonWechat.LaunchMiniProgramResult.SEND_FAILED ->
                WebBridgeResult.error(CODE_WECHAT_LAUNCH_FAILED, "miniProgram launch failed")
        }

    // Both identifiers append a random UUID to a fixed prefix, so each request gets its own value
    // to match replies against.
    private fun newTransaction(): String =
        "$TRANSACTION_PREFIX${UUID.randomUUID()}"

    private fun newWechatAuthState(): String =
        "$WECHAT_AUTH_STATE_PREFIX${UUID.randomUUID()}"

    // The user capability call runs on the IO dispatcher. A null user info maps to 5008.
    private suspend fun refreshUserInfoWithWechatCode(
        userCapability: UserCapability,
        code: String,
    ): WebBridgeResult {
        val userInfo = withContext(Dispatchers.IO) {
            userCapability.refreshUserInfoWithWechatCode(code)
        }
        return if (userInfo != null) {
            WebBridgeResult.success(userInfo.toBridgeJson(), MSG_OK)
        } else {
            WebBridgeResult.error(CODE_USER_INFO_REFRESH_FAILED, "refresh user info failed")
        }
    }

    // Every key is written: nullable fields become JSON null through putNullable, while points and
    // welfareCount are put as they are.
    private fun UserInfoBean.toBridgeJson(): JSONObject =
        JSONObject()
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

    // org.json removes a key when put is given null, so JSONObject.NULL is used to keep the key
    // present.
    private fun JSONObject.putNullable(name: String, value: Any?): JSONObject =
        put(name, value ?: JSONObject.NULL)

    private companion object {
        private const val TAG = "BrivelixWechatBridge"
        private const val METHOD_SHARE_LINK_TO_WECHAT = "shareLinkToWechat"
        private const val METHOD_OPEN_WECHAT_MINI_PROGRAM = "openWeChatMiniProgram"
        private const val METHOD_PAY = "pay"
        private const val METHOD_REFRESH_USER_INFO = "refreshUserInfo"
        private const val VERSION_OPEN_WECHAT_MINI_PROGRAM = "1.2.0"
        private const val PAY_TYPE_WECHAT_MP = "WECHAT_MP"
        private const val TYPE_OPEN_APP = "OPEN_APP"
        private const val KEY_ARGS = "args"
        private const val KEY_TITLE = "title"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_DESC = "desc"
        private const val KEY_LINK = "link"
        private const val KEY_URL = "url"
        private const val KEY_HREF = "href"
        private const val KEY_IMAGE_URL = "imageUrl"
        private const val KEY_TYPE = "type"
        private const val KEY_QUERY_PARAMS = "queryParams"
        private const val KEY_SCENE = "scene"
        private const val KEY_USER_NAME = "userName"
        private const val KEY_APP_ID = "appId"
        private const val KEY_PATH = "path"
        private const val KEY_PAY_TYPE = "payType"
        private const val KEY_PAY_INFO = "payInfo"
        private const val KEY_EXTRA_DATA = "extraData"
        private const val KEY_ENV_VERSION = "envVersion"
        private const val KEY_MINI_PROGRAM_TYPE = "miniProgramType"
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
        private const val KEY_EXTRA = "extra"
        private const val MSG_OK = "ok"
        private const val TRANSACTION_PREFIX = "miniProgram"
        private const val WECHAT_AUTH_STATE_PREFIX = "profile_h5_"
        private const val MINI_PROGRAM_STATUS_CANCEL = "status=cancel"
        private const val WECHAT_AUTH_CALLBACK_TIMEOUT_MS = 60_000L
        // Codes in the 4000s mark bad input from the page. Those in the 5000s mark WeChat or user
        // refresh failures.
        private const val CODE_INVALID_ARGUMENT = 4001
        private const val CODE_UNSUPPORTED_PAY_TYPE = 4002
        private const val CODE_WECHAT_UNAVAILABLE = 5001
        private const val CODE_WECHAT_NOT_INSTALLED = 5002
        private const val CODE_WECHAT_VERSION_TOO_LOW = 5003
        private const val CODE_WECHAT_LAUNCH_FAILED = 5004
        private const val CODE_WECHAT_AUTH_CANCELLED = 5006
        private const val CODE_WECHAT_AUTH_FAILED = 5007
        private const val CODE_USER_INFO_REFRESH_FAILED = 5008
        private const val CODE_WECHAT_AUTH_TIMEOUT = 5009
        private const val CODE_USER_CAPABILITY_UNAVAILABLE = 5010
        private const val CODE_WECHAT_AUTH_IN_PROGRESS = 5011
    }
}
