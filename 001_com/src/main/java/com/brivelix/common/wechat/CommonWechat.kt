/*
 * Wraps the WeChat open SDK behind one singleton. initialize creates and registers an IWXAPI and
 * stores it with its app id and registration flag. The auth, pay, share and mini program methods
 * check that stored state and then call sendReq. Their boolean or enum result only says whether
 * the request was handed to the SDK. Responses become result objects only when passed to
 * dispatchResp, which sorts them by command type into four SharedFlows for callers to collect.
 */
package com.brivelix.common.wechat

import android.content.Context
import android.content.Intent
import com.brivelix.quill.Quill
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

// 微信 SDK 统一封装：初始化、事件分发、各业务结果
object CommonWechat {
    /**
     * Each constant carries the SDK scene code that shareWebpage and shareImage copy into
     * SendMessageToWX.Req.scene.
     */
    enum class ShareScene(val sdkValue: Int) {
        SESSION(SendMessageToWX.Req.WXSceneSession),
        TIMELINE(SendMessageToWX.Req.WXSceneTimeline),
        FAVORITE(SendMessageToWX.Req.WXSceneFavorite),
    }

    /**
     * sdkValue is copied into WXLaunchMiniProgram.Req.miniprogramType. MiniProgramRequest defaults
     * to RELEASE.
     */
    enum class MiniProgramType(val sdkValue: Int) {
        RELEASE(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE),
        TEST(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST),
        PREVIEW(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW),
    }

    /**
     * launchMiniProgram returns this so a caller can tell which check failed. NOT_INITIALIZED
     * covers both a missing api and a failed registration. SUCCESS only means sendReq accepted the
     * request; the user's outcome arrives later on miniProgramResults.
     */
    enum class LaunchMiniProgramResult {
        SUCCESS,
        NOT_INITIALIZED,
        NOT_INSTALLED,
        VERSION_TOO_LOW,
        INVALID_USER_NAME,
        SEND_FAILED,
    }

    /**
     * Built by dispatchAuthResp. code and state are null when the response object is not a
     * SendAuth.Resp.
     */
    data class AuthResult(
        val code: String?,
        val state: String?,
        val errCode: Int,
        val errStr: String?,
    ) {
        /**
         * Both conditions must hold, so errCode ERR_OK with code "" gives success false and
         * cancelled false: a third outcome that is neither success nor cancellation.
         */
        val success: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_OK && !code.isNullOrBlank()

        val cancelled: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_USER_CANCEL
    }

    data class PayResult(
        val errCode: Int,
        val errStr: String?,
    ) {
        val success: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_OK

        val cancelled: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_USER_CANCEL
    }

    /**
     * transaction is copied from resp.transaction, so it can be compared with the transaction set
     * on the share request to match result to call.
     */
    data class ShareResult(
        val transaction: String?,
        val errCode: Int,
        val errStr: String?,
    ) {
        val success: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_OK

        val cancelled: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_USER_CANCEL
    }

    data class MiniProgramResult(
        val transaction: String?,
        val extMsg: String?,
        val errCode: Int,
        val errStr: String?,
    ) {
        val success: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_OK

        val cancelled: Boolean
            get() = errCode == BaseResp.ErrCode.ERR_USER_CANCEL
    }

    /**
     * Fields are copied one-to-one into PayReq by pay. A null or blank appId makes pay fall back
     * to the app id given to initialize.
     */
    data class PayRequest(
        val partnerId: String,
        val prepayId: String,
        val nonceStr: String,
        val timeStamp: String,
        val sign: String,
        val packageValue: String = "Sign=WXPay",
        val appId: String? = null,
        val extData: String? = null,
    )

    /**
     * url is trimmed and must be non-blank. A null transaction is replaced by a generated
     * "webpage"-prefixed id. As with any data class holding a ByteArray, equals and hashCode
     * compare thumbData by reference.
     */
    data class WebpageShareRequest(
        val url: String,
        val title: String? = null,
        val description: String? = null,
        val thumbData: ByteArray? = null,
        val scene: ShareScene = ShareScene.SESSION,
        val transaction: String? = null,
    )

    /**
     * shareImage needs a non-empty imageData or an imagePath that is non-blank after trimming.
     * When both are given, both are passed to WXImageObject.
     */
    data class ImageShareRequest(
        val imageData: ByteArray? = null,
        val imagePath: String? = null,
        val thumbData: ByteArray? = null,
        val scene: ShareScene = ShareScene.SESSION,
        val transaction: String? = null,
    )

    /**
     * userName is trimmed and must be non-blank. Blank path or extraData are sent as null.
     */
    data class MiniProgramRequest(
        val userName: String,
        val path: String? = null,
        val extraData: String? = null,
        val type: MiniProgramType = MiniProgramType.RELEASE,
        val transaction: String? = null,
    )

    private const val TAG = "CommonWechat"
    /**
     * Scope requestAuth sends when the caller passes none.
     */
    private const val DEFAULT_AUTH_SCOPE = "snsapi_userinfo"

    private val lock = Any()
    /**
     * Each flow has no replay and 8 extra buffer slots. A result emitted while nothing collects is
     * not kept. If collectors fall 8 results behind, tryEmit returns false and that result is
     * dropped.
     */
    private val _authResults = MutableSharedFlow<AuthResult>(extraBufferCapacity = 8)
    private val _payResults = MutableSharedFlow<PayResult>(extraBufferCapacity = 8)
    private val _shareResults = MutableSharedFlow<ShareResult>(extraBufferCapacity = 8)
    private val _miniProgramResults = MutableSharedFlow<MiniProgramResult>(extraBufferCapacity = 8)

    /**
     * Holds the trimmed app id. It is reset to "" by a blank id and stays set even when
     * registerApp fails. pay and isConfigured read it.
     */
    @Volatile
    private var configuredAppId: String = ""

    /**
     * 授权登录结果流。
     * */
    val authResults: SharedFlow<AuthResult> = _authResults.asSharedFlow()
    /**
     * 支付结果流。
     * */
    val payResults: SharedFlow<PayResult> = _payResults.asSharedFlow()
    /**
     * 分享结果流。
     * */
    val shareResults: SharedFlow<ShareResult> = _shareResults.asSharedFlow()
    /**
     * 小程序返回结果流。
     * */
    val miniProgramResults: SharedFlow<MiniProgramResult> = _miniProgramResults.asSharedFlow()

    /**
     * Non-null after any initialize call with a non-blank id, including one whose registration
     * failed.
     */
    @Volatile
    private var api: IWXAPI? = null

    /**
     * Holds the last registerApp result. readyApiOrNull and launchMiniProgram refuse to send while
     * it is false.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Each call replaces all stored state, so calling again with another id switches apps. The SDK
     * object is given the application context rather than the caller's context.
     */
    fun initialize(
        context: Context,
        appId: String,
        checkSignature: Boolean = false,
    ): Boolean {
        // For example, " wx123 " becomes "wx123", and that trimmed value is used for createWXAPI,
        // registerApp and configuredAppId alike.
        val normalizedAppId = appId.trim()
        if (normalizedAppId.isBlank()) {
            synchronized(lock) {
                configuredAppId = ""
                api = null
                initialized = false
            }
            Quill.warn(TAG, "Wechat appId is empty.")
            return false
        }

        val wxApi = WXAPIFactory.createWXAPI(
            context.applicationContext,
            normalizedAppId,
            checkSignature,
        )
        val registered = wxApi.registerApp(normalizedAppId)
        synchronized(lock) {
            configuredAppId = normalizedAppId
            api = wxApi
            initialized = registered
        }
        if (!registered) {
            Quill.warn(TAG, "Register wechat app failed.")
        }
        return registered
    }

    /**
     * Also true after a failed registration, so it does not mean requests can be sent;
     * isInitialized reports that.
     */
    fun isConfigured(): Boolean = configuredAppId.isNotBlank()

    fun isInitialized(): Boolean = initialized

    fun isInstalled(): Boolean = api?.isWXAppInstalled == true

    /**
     * Returns 0 before a successful initialize. launchMiniProgram compares the SDK value against
     * its minimum.
     */
    fun supportedApiVersion(): Int = api?.wxAppSupportAPI ?: 0

    /**
     * Returns the stored api even when registration failed.
     */
    fun apiOrNull(): IWXAPI? = api

    /**
     * Needs only a stored api, not a successful registration. Returns false for a null api or null
     * intent; otherwise it returns the SDK's handleIntent result.
     */
    fun handleIntent(
        intent: Intent?,
        handler: IWXAPIEventHandler,
    ): Boolean {
        val wxApi = api
        if (wxApi == null) {
            Quill.warn(TAG, "Wechat handle intent skipped because sdk is not initialized.")
            return false
        }
        if (intent == null) {
            Quill.warn(TAG, "Wechat handle intent skipped because intent is null.")
            return false
        }
        return wxApi.handleIntent(intent, handler)
    }

    /**
     * state is sent unchanged and comes back in AuthResult.state. The return value only reports
     * sending; the login outcome arrives on authResults.
     */
    fun requestAuth(
        state: String,
        scope: String = DEFAULT_AUTH_SCOPE,
    ): Boolean {
        val wxApi = readyApiOrNull() ?: return false
        return wxApi.sendReq(
            SendAuth.Req().apply {
                this.scope = scope
                this.state = state
            },
        )
    }

    fun pay(request: PayRequest): Boolean {
        val wxApi = readyApiOrNull() ?: return false
        // A request appId of "  " trims to empty, so configuredAppId is used. A request appId of "
        // wxA " is used as "wxA".
        val appId = request.appId?.trim()?.takeIf { it.isNotEmpty() } ?: configuredAppId
        if (appId.isBlank()) {
            Quill.warn(TAG, "Wechat pay skipped because appId is empty.")
            return false
        }
        val payReq = PayReq().apply {
            this.appId = appId
            partnerId = request.partnerId
            prepayId = request.prepayId
            nonceStr = request.nonceStr
            timeStamp = request.timeStamp
            packageValue = request.packageValue
            sign = request.sign
            extData = request.extData
        }
        return wxApi.sendReq(payReq)
    }

    fun shareWebpage(request: WebpageShareRequest): Boolean {
        val wxApi = readyApiOrNull() ?: return false
        val normalizedUrl = request.url.trim()
        if (normalizedUrl.isBlank()) {
            Quill.warn(TAG, "Wechat webpage share skipped because url is empty.")
            return false
        }
        val webpage = WXWebpageObject().apply {
            webpageUrl = normalizedUrl
        }
        val message = WXMediaMessage(webpage).apply {
            title = request.title
            description = request.description
            thumbData = request.thumbData
        }
        val req = SendMessageToWX.Req().apply {
            // When the caller gives no transaction, a fresh id is generated for each call.
            transaction = request.transaction ?: newTransaction("webpage")
            this.message = message
            scene = request.scene.sdkValue
        }
        return wxApi.sendReq(req)
    }

    fun shareImage(request: ImageShareRequest): Boolean {
        val wxApi = readyApiOrNull() ?: return false
        // An empty array counts as absent, so a zero-length imageData with a blank path fails the
        // check below.
        val normalizedData = request.imageData?.takeIf { it.isNotEmpty() }
        val normalizedPath = request.imagePath?.trim()?.takeIf { it.isNotEmpty() }
        if (normalizedData == null && normalizedPath == null) {
            Quill.warn(
                TAG,
                "Wechat image share skipped because image data and path are both empty.",
            )
            return false
        }
        val image = WXImageObject().apply {
            imageData = normalizedData
            imagePath = normalizedPath
        }
        val message = WXMediaMessage().apply {
            mediaObject = image
            thumbData = request.thumbData
        }
        val req = SendMessageToWX.Req().apply {
            transaction = request.transaction ?: newTransaction("image")
            this.message = message
            scene = request.scene.sdkValue
        }
        return wxApi.sendReq(req)
    }

    /**
     * Performs the same checks as readyApiOrNull in the same order, but returns a distinct reason
     * for each. The version and userName checks come after the device checks, so a blank userName
     * on a device without WeChat reports NOT_INSTALLED.
     */
    fun launchMiniProgram(request: MiniProgramRequest): LaunchMiniProgramResult {
        val wxApi = api
        if (wxApi == null) {
            Quill.warn(
                TAG,
                "Wechat mini program launch skipped because sdk is not initialized.",
            )
            return LaunchMiniProgramResult.NOT_INITIALIZED
        }
        if (!initialized) {
            Quill.warn(
                TAG,
                "Wechat mini program launch skipped because app is not registered.",
            )
            return LaunchMiniProgramResult.NOT_INITIALIZED
        }
        if (!wxApi.isWXAppInstalled) {
            Quill.warn(
                TAG,
                "Wechat mini program launch skipped because wechat is not installed.",
            )
            return LaunchMiniProgramResult.NOT_INSTALLED
        }
        // 最低支持拉起小程序的微信 API 版本
        if (wxApi.wxAppSupportAPI < 620757000) {
            Quill.warn(
                TAG,
                "Wechat mini program launch skipped because wechat version is too low.",
            )
            return LaunchMiniProgramResult.VERSION_TOO_LOW
        }
        val normalizedUserName = request.userName.trim()
        if (normalizedUserName.isBlank()) {
            Quill.warn(
                TAG,
                "Wechat mini program launch skipped because userName is empty.",
            )
            return LaunchMiniProgramResult.INVALID_USER_NAME
        }
        val req = WXLaunchMiniProgram.Req().apply {
            transaction = request.transaction ?: newTransaction("miniProgram")
            userName = normalizedUserName
            // Trimming applies only to the test; the stored path is the trimmed value, or null if
            // nothing remains.
            path = request.path?.trim()?.takeIf { it.isNotEmpty() }
            extData = request.extraData?.trim()?.takeIf { it.isNotEmpty() }
            miniprogramType = request.type.sdkValue
        }
        if (wxApi.sendReq(req)) {
            return LaunchMiniProgramResult.SUCCESS
        }
        Quill.warn(TAG, "Wechat mini program send request failed.")
        return LaunchMiniProgramResult.SEND_FAILED
    }

    /**
     * return@run leaves the run block, so a null response is only logged. Response types outside
     * the four handled commands are logged at info level and reach no flow.
     */
    fun dispatchResp(resp: BaseResp?): Unit = run {
        if (resp == null) {
            Quill.warn(TAG, "Wechat response is null.")
            return@run
        }
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> dispatchAuthResp(resp)
            ConstantsAPI.COMMAND_PAY_BY_WX -> dispatchPayResp(resp)
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> dispatchShareResp(resp)
            ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> dispatchMiniProgramResp(resp)
            else -> Quill.info(TAG) {
                "Unhandled wechat response type=${resp.type}, errCode=${resp.errCode}."
            }
        }
    }

    private fun dispatchAuthResp(resp: BaseResp) {
        // The safe cast yields null if the object is not a SendAuth.Resp. Then code is null and
        // AuthResult.success is false whatever errCode says.
        val authResp = resp as? SendAuth.Resp
        _authResults.tryEmit(
            AuthResult(
                code = authResp?.code,
                state = authResp?.state,
                errCode = resp.errCode,
                errStr = resp.errStr,
            ),
        )
    }

    private fun dispatchPayResp(resp: BaseResp) {
        _payResults.tryEmit(
            PayResult(
                errCode = resp.errCode,
                errStr = resp.errStr,
            ),
        )
    }

    private fun dispatchShareResp(resp: BaseResp) {
        _shareResults.tryEmit(
            ShareResult(
                transaction = resp.transaction,
                errCode = resp.errCode,
                errStr = resp.errStr,
            ),
        )
    }

    private fun dispatchMiniProgramResp(resp: BaseResp) {
        // extMsg is null when the response is not a WXLaunchMiniProgram.Resp; the other fields
        // still come from BaseResp.
        val miniResp = resp as? WXLaunchMiniProgram.Resp
        _miniProgramResults.tryEmit(
            MiniProgramResult(
                transaction = resp.transaction,
                extMsg = miniResp?.extMsg,
                errCode = resp.errCode,
                errStr = resp.errStr,
            ),
        )
    }

    /**
     * Checks run in order: stored api, registration, WeChat installed. Each failure logs its own
     * message and returns null, which the request methods turn into false.
     */
    private fun readyApiOrNull(): IWXAPI? {
        val wxApi = api
        if (wxApi == null) {
            Quill.warn(TAG, "Wechat sdk is not initialized.")
            return null
        }
        if (!initialized) {
            Quill.warn(TAG, "Wechat app is not registered.")
            return null
        }
        if (!wxApi.isWXAppInstalled) {
            Quill.warn(TAG, "Wechat app is not installed.")
            return null
        }
        return wxApi
    }

    /**
     * No separator is added: newTransaction("image") gives "image" followed by the 36-character
     * UUID text, 41 characters in all.
     */
    private fun newTransaction(prefix: String): String = prefix + UUID.randomUUID().toString()
}
